/*
 * Anko DSL builder that creates a RadioButtonGroupView with the given options and callbacks, adds
 * it to this ViewManager and applies init.
 */
package com.elbedor.fi.view

import android.view.ViewManager

import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.radioButtonGroupView(
    options: List<Any>,
    noinline beforeSelect: ((Int) -> Boolean)?,
    noinline onSelect: ((Int) -> Unit)?,
    theme: Int = 0,
    init: RadioButtonGroupView.() -> Unit = {}
): RadioButtonGroupView {
    return ankoView({ RadioButtonGroupView(it, options, beforeSelect, onSelect) }, theme, init)
}
