/*
 * Applies a bottom-border background, the DIN Narrow regular font and vertical centring to a
 * TextInputLayout, returning it so calls can chain.
 */
package com.elbedor.fi.extensions

import android.view.Gravity
import androidx.core.content.res.ResourcesCompat
import com.elbedor.fi.R
import com.google.android.material.textfield.TextInputLayout

fun TextInputLayout.useDefaultStyle(): TextInputLayout {
    background = context.getDrawable(R.drawable.border_bottom_white_bg)
    typeface = ResourcesCompat.getFont(context, R.font.din_narrow_regular)
    gravity = Gravity.CENTER_VERTICAL
    return this
}
