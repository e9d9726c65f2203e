/*
 * Anko DSL builder that creates an InterruptionCursorGroup with the given cursor direction, adds
 * it to the parent and runs init.
 */
@file:JvmName("InterruptionCursorGroupKt")

package com.elbedor.fi.view

import android.view.ViewManager

import org.jetbrains.anko.custom.ankoView

fun ViewManager.interruptionCursorGroup(
    cursorDirection: InterruptionCursorView.Direction,
    init: InterruptionCursorGroup.() -> Unit = {}
) = ankoView(
    factory = { InterruptionCursorGroup(it, cursorDirection) },
    theme = 0,
    init = init
)
