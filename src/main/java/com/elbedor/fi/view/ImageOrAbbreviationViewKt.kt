/*
 * Anko DSL builder that creates an ImageOrAbbreviationView, adds it to the enclosing layout and
 * applies the given init block to it.
 */
@file:JvmName("ImageOrAbbreviationViewKt")

package com.elbedor.fi.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

fun ViewManager.imageOrAbbreviationView(init: ImageOrAbbreviationView.() -> Unit = {}): ImageOrAbbreviationView {
    return ankoView({ ImageOrAbbreviationView(it) }, theme = 0) { init() }
}
