@file:JvmName("SettingsItemViewKt")

package com.elbedor.fi.view

import android.view.ViewManager

import org.jetbrains.anko.custom.ankoView

/**
 * Creates a SettingsItemView for the enclosing Anko layout, applying the optional theme and the
 * init block.
 */
inline fun ViewManager.settingsItem(theme: Int = 0, init: SettingsItemView.() -> Unit) = ankoView({ SettingsItemView(it) }, theme = theme, init = init)
