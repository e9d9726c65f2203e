/*
 * Lets Anko layout DSLs add a LabeledSwitchView as a child and configure it through init.
 */
@file:JvmName("LabeledSwitchViewKt")

package com.elbedor.fi.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

fun ViewManager.labeledSwitchView(init: LabeledSwitchView.() -> Unit = {}): LabeledSwitchView {
  return ankoView({ LabeledSwitchView(it)}, 0, init)
}
