/*
 * Anko DSL builder that creates a LostDogPanelView, runs init on it and adds it to this parent.
 */
package com.elbedor.fi.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.lostDogPanelView(init: LostDogPanelView.() -> Unit): LostDogPanelView {
    return ankoView({ LostDogPanelView(it) }, theme = 0, init = init)
}
