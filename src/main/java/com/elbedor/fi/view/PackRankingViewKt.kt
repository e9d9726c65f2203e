/*
 * Anko DSL builder that creates a PackRankingView, runs the optional init on it and adds it to
 * this parent.
 */
package com.elbedor.fi.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.packRankingView(init: PackRankingView.() -> Unit = {}): PackRankingView {
    return ankoView({ PackRankingView(it) }, theme = 0, init = init)
}
