/*
 * Anko DSL builder that creates a GenericItemView, runs init on it and adds it to this parent.
 */
@file:JvmName("GenericItemViewKt")

package com.elbedor.fi.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.genericItemView(theme: Int = 0, init: GenericItemView.() -> Unit): GenericItemView =
    ankoView({ GenericItemView(it) }, theme, init)
