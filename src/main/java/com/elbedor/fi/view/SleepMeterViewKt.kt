/*
 * Anko DSL builder that adds a SleepMeterView to a ViewManager with an optional theme.
 */
package com.elbedor.fi.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.sleepMeterView(theme: Int = 0, init: SleepMeterView.() -> Unit = {}): SleepMeterView {
    return ankoView({ SleepMeterView(it) }, theme) { init() }
}
