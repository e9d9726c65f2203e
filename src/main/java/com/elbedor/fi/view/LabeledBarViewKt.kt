/*
 * Lets Anko layout DSLs add a LabeledBarView as a child and configure it through init.
 */
@file:JvmName("LabeledBarViewKt")

package com.elbedor.fi.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

fun ViewManager.labeledBarView(init: LabeledBarView.() -> Unit = {}): LabeledBarView {
  return ankoView({ LabeledBarView(it) }, 0, init)
}
