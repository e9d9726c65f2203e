/*
 * Anko DSL builder that creates a MultiBarView, runs init on it and adds it to this parent;
 * createBarView is noinline because the view stores it.
 */
package com.elbedor.fi.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun <T : IBarView<*>> ViewManager.multiBarView(noinline createBarView: () -> T, init: MultiBarView<T>.() -> Unit = {}): MultiBarView<T> {
    return ankoView({ MultiBarView<T>(it, createBarView) }, 0, init)
}
