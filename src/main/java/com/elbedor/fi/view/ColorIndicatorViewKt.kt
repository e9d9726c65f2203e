/*
 * Anko DSL builder that creates a ColorIndicatorView for the given colors, adds it to this
 * ViewManager and runs init on it.
 */
@file:JvmName("ColorIndicatorViewKt")

package com.elbedor.fi.view

import android.view.ViewManager

import com.elbedor.fi.model.ColorModel

import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.colorIndicatorView(
    colors: List<ColorModel>,
    theme: Int = 0,
    init: ColorIndicatorView.() -> Unit
) = ankoView({ ColorIndicatorView(it, colors) }, theme, init)
