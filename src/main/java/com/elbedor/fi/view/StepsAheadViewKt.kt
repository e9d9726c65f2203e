/*
 * Anko builder that creates a StepsAheadView, adds it to the receiver and applies init.
 */
@file:JvmName("StepsAheadViewKt")

package com.elbedor.fi.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

internal inline fun ViewManager.stepsAheadView(init: StepsAheadView.() -> Unit = {}): StepsAheadView {
    return ankoView({ StepsAheadView(it) }, 0, init)
}
