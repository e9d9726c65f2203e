/*
 * Lets Anko layouts add a GenericToolbar with a title, then run its init block.
 */
package com.elbedor.fi.view

import android.view.ViewManager

import org.jetbrains.anko.custom.ankoView

fun ViewManager.genericToolbar(title: String, theme: Int = 0, init: GenericToolbar.() -> Unit = {}): GenericToolbar {
    val view = ankoView({ GenericToolbar(it, title) }, theme, init)
    return view
}
