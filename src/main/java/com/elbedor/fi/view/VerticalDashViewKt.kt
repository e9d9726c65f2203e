/*
 * Anko DSL builder that adds a VerticalDashView to the receiving ViewManager, coloured
 * R.color.gray unless another colour resource is passed.
 */
@file:JvmName("VerticalDashViewKt")

package com.elbedor.fi.view

import android.view.ViewManager
import androidx.annotation.ColorRes
import com.elbedor.fi.R
import org.jetbrains.anko.custom.ankoView

fun ViewManager.verticalDashView(@ColorRes colorRes: Int = R.color.gray, init: VerticalDashView.() -> Unit = {}) = ankoView({ VerticalDashView(it, colorRes) }, theme = 0, init = init)
