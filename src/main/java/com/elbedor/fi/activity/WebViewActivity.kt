/*
 * Shows a web view fragment built from the title, url and source extras, and closes itself when
 * either the starting intent or a newly delivered one carries a URI whose host is closeappview.
 */
package com.elbedor.fi.activity

import activitystarter.Arg
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.elbedor.fi.fragment.WebViewFragmentStarter
import com.marcinmoskala.activitystarter.argExtra

class WebViewActivity : FragmentContainerActivity() {
    @Arg
    @get:JvmName("getTitle_2")
    val title: String by argExtra()

    @Arg
    val url: String by argExtra()

    @Arg
    val source: String by argExtra()

    override val canGoBackFromRootFragment = true

    override val rootFragment: Fragment
        get() {
            return WebViewFragmentStarter.newInstance(title, url, source)
        }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        //if we receive the close app view link - close this screen
        if (intent?.data?.host == "closeappview") {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // For deep linked urls
        if (intent?.data?.host == "closeappview") {
            finish()
        }

    }
}
