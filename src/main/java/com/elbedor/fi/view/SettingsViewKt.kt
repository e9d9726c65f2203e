@file:JvmName("SettingsViewKt")

package com.elbedor.fi.view

import android.view.ViewManager

import org.jetbrains.anko.custom.ankoView

/**
 * Creates a SettingsView with the layout's context and adds it through Anko with the optional
 * theme and init block.
 */
inline fun ViewManager.settingsView(theme: Int = 0, init: SettingsView.() -> Unit) = ankoView({ SettingsView(it) }, theme = theme, init = init)
