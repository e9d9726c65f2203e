/*
 * Anko DSL builder that adds a SearchInputView with the default theme to the parent and applies
 * init.
 */
package com.elbedor.fi.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

fun ViewManager.searchInputView(init: SearchInputView.() -> Unit = {}): SearchInputView {
    return ankoView({ SearchInputView(it) }, 0, init)
}
