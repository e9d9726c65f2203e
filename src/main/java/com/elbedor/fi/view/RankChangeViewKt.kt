/*
 * Anko DSL builder that adds a RankChangeView to this ViewManager and applies init.
 */
package com.elbedor.fi.view

import android.view.ViewManager

import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.rankChangeView(init: RankChangeView.() -> Unit = {}): RankChangeView {
    return ankoView({ RankChangeView(it) }, 0, init)
}
