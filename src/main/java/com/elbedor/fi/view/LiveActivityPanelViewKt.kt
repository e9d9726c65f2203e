/*
 * Adds a LiveActivityPanelView to a ViewManager in Anko layout code and configures it through
 * init.
 */
package com.elbedor.fi.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

fun ViewManager.liveActivityPanelView(init: LiveActivityPanelView.() -> Unit): LiveActivityPanelView {
    return ankoView({ LiveActivityPanelView(it) }, theme = 0, init = init)
}
