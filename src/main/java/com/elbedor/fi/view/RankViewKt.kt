/*
 * Anko DSL builder that creates a RankView with an optional title, adds it to the enclosing
 * ViewManager and applies init.
 */
package com.elbedor.fi.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

fun ViewManager.rankView(title: String? = null, theme: Int = 0, init: RankView.() -> Unit = {}): RankView {
    return ankoView({ RankView(it, title = title) }, theme, init)
}
