/*
 * Copies the drawable's shared state before tinting, so other drawables from the same resource
 * keep their colour.
 */
package com.elbedor.fi.extensions

import android.graphics.drawable.Drawable

fun Drawable.tint(color: Int): Drawable = mutate().apply { setTint(color) }
