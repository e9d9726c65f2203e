/*
 * Lays out a horizontal row with a 16dp check icon and a light-font label. The public properties
 * read and write the inner views directly, so callers change the text, colour and icon tint
 * without reaching into the layout.
 */
package com.elbedor.fi.view

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView

import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowLight

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView

class ChecklistItemView(context: Context) : _LinearLayout(context) {
    private val iconView: ImageView
    private val textView: TextView

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        iconView = imageView {
            scaleType = ImageView.ScaleType.FIT_CENTER
            setImageResource(R.drawable.ic_check)
        }.lparams(dip(16), dip(16)) {
            rightMargin = dip(8)
        }

        textView = textView {
            dinNarrowLight(20.0F)
        }
    }

    /**
     * Reading returns the label's current text converted to a String, including any text set
     * outside this property.
     */
    var text: String
        get() = textView.text.toString()
        set(value) {
            textView.text = value
        }

    /**
     * Reading returns the colour the label currently shows for its present state.
     */
    var textColor: Int
        get() = textView.currentTextColor
        set(value) {
            textView.textColor = value
        }

    /**
     * Assigning null removes the tint, so ic_check shows in its own colours.
     */
    var iconTint: ColorStateList?
        get() = iconView.imageTintList
        set(value) {
            iconView.imageTintList = value
        }
}
