/*
 * Anko DSL builder that creates an IconValueUnitView, adds it to this ViewManager and runs init on
 * it.
 */
package com.elbedor.fi.view

import android.content.Context
import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.iconValueUnitView(theme: Int = 0, init: IconValueUnitView.() -> Unit = {}) =
    ankoView({ ctx: Context -> IconValueUnitView(ctx) }, theme = theme, init = init)
