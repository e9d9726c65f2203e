/*
 * Lets Anko layout code add a LedColorSelectorView for the given colors to a ViewManager, then
 * runs init on it.
 */
package com.elbedor.fi.view

import android.view.ViewManager
import com.elbedor.fi.model.ColorModel
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.ledColorSelectorView(ledColors: List<ColorModel>, init: LedColorSelectorView.() -> Unit = {}): LedColorSelectorView {
    return ankoView({ LedColorSelectorView(it, ledColors) }, theme = 0, init = init)
}
