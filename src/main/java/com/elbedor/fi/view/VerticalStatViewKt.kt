/*
 * Anko DSL builder that adds a VerticalStatView to the receiving ViewManager, with an optional
 * theme and init block.
 */
@file:JvmName("VerticalStatViewKt")

package com.elbedor.fi.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

fun ViewManager.verticalStatView(theme: Int = 0, init: VerticalStatView.() -> Unit = {}): VerticalStatView {
    return ankoView({ VerticalStatView(it) }, theme, init)
}
