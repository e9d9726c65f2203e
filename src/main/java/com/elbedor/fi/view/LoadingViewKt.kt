/*
 * Adds a themed LoadingView to a ViewManager in Anko layout code, then runs init.
 */
package com.elbedor.fi.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.loadingView(theme: Int = 0, init: LoadingView.() -> Unit): LoadingView {
    return ankoView({ LoadingView(it) }, theme, init)
}
