/*
 * Draws a short text label centred on a red circle background, in small white type. Setting text
 * rebinds the inner TextView.
 */
package com.elbedor.fi.view

import android.content.Context
import android.view.Gravity
import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowRegular
import org.jetbrains.anko._FrameLayout
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class BadgeView(context: Context, text: String? = null): _FrameLayout(context) {
    var text: String? = text
        set(value) {
            // Skips the rebind when the value is unchanged.
            if (value == field) return
            field = value
            bind()
        }

    val badgeText = textView {
        gravity = Gravity.CENTER_HORIZONTAL
        backgroundResource = R.drawable.bg_red_circle_white_stroke
        dinNarrowRegular(10f, R.color.white)
        setText(text)
    }.lparams(width = wrapContent, height = wrapContent)

    /**
     * Runs after badgeText exists, so bind() can write to it safely.
     */
    init {
        bind()
    }

    private fun bind() {
        badgeText.setText(text)
    }
}
