/*
 * Lets Anko layout blocks declare an ExpandingHeartOverlay, run init on it and add it to the
 * parent.
 */
@file:JvmName("ExpandingHeartOverlayKt")

package com.elbedor.fi.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.expandingHeartOverlay(init: ExpandingHeartOverlay.() -> Unit): ExpandingHeartOverlay {
    return ankoView({ ExpandingHeartOverlay(it) }, theme = 0, init = init)
}
