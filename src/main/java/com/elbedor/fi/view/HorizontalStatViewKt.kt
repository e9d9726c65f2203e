/*
 * Lets Anko layout code add a HorizontalStatView with a required init block.
 */
package com.elbedor.fi.view

import android.view.ViewManager

import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.horizontalStatView(theme: Int = 0, init: HorizontalStatView.() -> Unit)
        = ankoView({ HorizontalStatView(it) }, theme, init)
