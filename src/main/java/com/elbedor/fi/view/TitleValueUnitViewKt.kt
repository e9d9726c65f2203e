/*
 * Anko DSL builder that adds a TitleValueUnitView to the receiving ViewManager, with content text
 * size 40 by default, then runs init.
 */
@file:JvmName("TitleValueUnitViewKt")

package com.elbedor.fi.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

fun ViewManager.titleValueUnitView(contentTextSize: Float = 40f, init: TitleValueUnitView.() -> Unit = {}): TitleValueUnitView {
    return ankoView({ TitleValueUnitView(it, contentTextSize) }, 0, init)
}
