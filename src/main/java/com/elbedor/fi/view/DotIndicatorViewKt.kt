/*
 * Adds a DotIndicatorView with the given dotCount to an Anko layout.
 */
package com.elbedor.fi.view

import android.view.ViewManager

import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.dotIndicatorView(dotCount: Int, init: DotIndicatorView.() -> Unit) = ankoView({ DotIndicatorView(it, dotCount) }, 0, init)
