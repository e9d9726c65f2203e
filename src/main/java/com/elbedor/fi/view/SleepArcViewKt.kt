/*
 * Anko DSL builder that adds a SleepArcView with the given napRatio to a ViewManager.
 */
package com.elbedor.fi.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.sleepArcView(napRatio: Float, init: SleepArcView.() -> Unit = {}): SleepArcView {
    return ankoView({ SleepArcView(it, napRatio) }, theme = 0) { init() }
}
