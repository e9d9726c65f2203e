@file:JvmName("SelectableImageViewKt")

package com.elbedor.fi.view

import android.view.ViewManager

import org.jetbrains.anko.custom.ankoView

/**
 * Creates a SelectableImageView for the enclosing Anko layout, applies the optional theme and runs
 * init to configure it.
 */
inline fun ViewManager.selectableImageView(theme: Int = 0, init: SelectableImageView.() -> Unit) = ankoView({ SelectableImageView(it) }, theme = theme, init = init)
