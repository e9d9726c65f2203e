/*
 * Anko DSL builder that adds a BatteryLevelView in the chosen warning mode and applies init to it.
 */
package com.elbedor.fi.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.batteryLevelView(withLowBatteryWarning: Boolean = false, init: BatteryLevelView.() -> Unit): BatteryLevelView =
        ankoView({ BatteryLevelView(it, withLowBatteryWarning) }, 0) { init() }
