/*
 * Fragment whose view is a single LoadingView that starts fading in over 500 milliseconds as it is
 * created.
 */
package com.elbedor.fi.fragment

import android.content.Context
import com.elbedor.fi.view.LoadingView
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView

class LoadingFragment : BaseFragment() {
    override fun createView(ankoContext: AnkoContext<Context>): LoadingView =
            ankoContext.ankoView({ LoadingView(it) }, theme = 0) { fadeIn(500L) }
}
