/*
 * Looks up system bar heights in the platform's dimension resources, and resolves a theme
 * attribute to a drawable.
 */
package com.elbedor.fi.extensions

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.ViewConfiguration

fun Context.navigationBarHeight(): Int {
    // A device with a permanent menu key is treated as having no navigation bar. Both this case
    // and a missing resource return 0.
    val hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey()
    val id = resources.getIdentifier("navigation_bar_height", "dimen", "android")
    return if (id > 0 && !hasMenuKey) {
        resources.getDimensionPixelSize(id)
    } else 0
}

fun Context.statusBarHeight(): Int {
    val id = resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (id > 0) {
        resources.getDimensionPixelSize(id)
    } else 0
}

fun Context.getDrawableFromAttrRes(attrRes: Int): Drawable? {
    val attributes = obtainStyledAttributes(intArrayOf(attrRes))
    val drawable = attributes.getDrawable(0)
    // The typed array must be recycled, so the drawable is read out before that.
    attributes.recycle()
    return drawable
}
