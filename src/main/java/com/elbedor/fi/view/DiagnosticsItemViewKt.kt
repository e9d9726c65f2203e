/*
 * Lets Anko layout blocks create a DiagnosticsItemView inline, with an optional theme.
 */
package com.elbedor.fi.view

import android.view.ViewManager

import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.diagnosticsItemView(theme: Int = 0, init: DiagnosticsItemView.() -> Unit) = ankoView({ DiagnosticsItemView(it) }, theme, init)
