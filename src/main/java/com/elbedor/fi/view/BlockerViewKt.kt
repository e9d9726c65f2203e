/*
 * Anko DSL builder that adds a BlockerView to this parent and applies init.
 */
package com.elbedor.fi.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.blockerView(init: BlockerView.() -> Unit) = ankoView(::BlockerView, 0) { init() }
