/*
 * Shows the comment list for one photo, optionally opening the keyboard or targeting a given
 * comment. The screen stays open only while the photo comments feature flag is on.
 */
package com.elbedor.fi.activity

import activitystarter.Arg
import activitystarter.MakeActivityStarter

import android.content.Context
import android.view.inputmethod.InputMethodManager

import com.elbedor.fi.fragment.CommentListFragmentStarter
import com.elbedor.fi.manager.FeatureFlagManager
import com.marcinmoskala.activitystarter.argExtra

@MakeActivityStarter
class CommentActivity : FragmentContainerActivity() {

    @Arg val photoId: String by argExtra()
    @Arg val openSoftKeyboard: Boolean by argExtra()
    @Arg val commentId: String by argExtra()

    override var canGoBackFromRootFragment = true
    override val rootFragment get() = CommentListFragmentStarter.newInstance(photoId, openSoftKeyboard, commentId)

    override fun onResume() {
        super.onResume()

        // This check runs on every resume, so if the flag turns off while the screen is in the
        // background, it closes when it comes back.
        if (!FeatureFlagManager.instance.photoCommentsEnabled) {
            finish()
        }
    }

    /**
     * super is not called. Back always closes the whole activity, even when fragments have been
     * pushed, and the keyboard is hidden first for the focused view.
     */
    override fun onBackPressed() {
        // Hide the keyboard, if required
        currentFocus?.let { view ->
            (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.
                hideSoftInputFromWindow(view.windowToken, 0)
        }

        finish()
    }
}
