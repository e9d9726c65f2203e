/*
 * Lets Anko layout code add a GoalMeterView with an optional theme and init block.
 */
package com.elbedor.fi.view

import android.view.ViewManager

import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.goalMeterView(theme: Int = 0, init: GoalMeterView.() -> Unit = {}) =
        ankoView({ GoalMeterView(it) }, theme, init)
