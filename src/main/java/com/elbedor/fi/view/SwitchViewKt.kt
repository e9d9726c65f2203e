/*
 * Anko DSL builder that adds a SwitchView to any ViewManager.
 */
package com.elbedor.fi.view

import android.view.ViewManager

import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.switchView(init: SwitchView.() -> Unit = {}) = ankoView({ SwitchView(it) }, 0) { init() }
