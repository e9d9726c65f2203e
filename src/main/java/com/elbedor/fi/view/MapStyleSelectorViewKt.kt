/*
 * Anko DSL builder that creates a MapStyleSelectorView with the given theme, runs init on it and
 * adds it to this parent.
 */
package com.elbedor.fi.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.mapStyleSelectorView(theme: Int = 0, init: MapStyleSelectorView.() -> Unit): MapStyleSelectorView {
    return ankoView({ MapStyleSelectorView(it) }, theme = theme, init = init)
}
