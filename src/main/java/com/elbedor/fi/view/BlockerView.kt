/*
 * Fills its area with white and centres a message label above a small primary-style button. The
 * textView and button fields are exposed so callers can set the text and click handling after
 * building it.
 */
package com.elbedor.fi.view

import android.content.Context
import android.view.Gravity
import android.widget.Button
import android.widget.TextView
import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.extensions.useSmallPrimaryStyle
import org.jetbrains.anko._FrameLayout
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.button
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

class BlockerView(context: Context): _FrameLayout(context) {
    lateinit var textView: TextView
    lateinit var button: Button

    init {
        backgroundColorResource = R.color.white
        verticalPadding = dip(32)
        // Turning off child and padding clipping lets the raised button's shadow draw past the
        // layout bounds.
        clipChildren = false
        clipToPadding = false

        verticalLayout {
            gravity = Gravity.CENTER

            textView = textView {
                gravity = Gravity.CENTER
                dinNarrowLight(18f, R.color.black)
                horizontalPadding = dip(32)
                setLineSpacing(0f, 1.2f)
            }

            button = button {
                elevation = dip(2).toFloat()
                horizontalPadding = dip(8)
                useSmallPrimaryStyle()
            }.lparams(wrapContent, dimen(R.dimen.small_button_height)) {
                topMargin = dip(16)
            }
        }
    }
}
