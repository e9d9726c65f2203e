/*
 * Anko DSL builder that adds an unthemed GenericTabLayout to this parent after running init.
 */
@file:JvmName("GenericTabLayoutKt")

package com.elbedor.fi.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.genericTabLayout(init: GenericTabLayout.() -> Unit): GenericTabLayout =
    ankoView({ GenericTabLayout(it) }, 0, init)
