/*
 * Stacks a 14dp icon, a large value text and a label, centred horizontally in a vertical
 * LinearLayout. The three child views are public, so callers supply the drawable and texts; this
 * class sets only sizes, fonts and tint.
 */
package com.elbedor.fi.view

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.paktRegular
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class VerticalStatView(context: Context): _LinearLayout(context) {
    var iconView: ImageView
    var valueView: TextView
    var labelView: TextView

    init {
        gravity = Gravity.CENTER_HORIZONTAL
        orientation = VERTICAL

        iconView = imageView {
            // The tint comes from imageTintList, so any drawable set on iconView later is drawn in
            // black50.
            imageTintList = ColorStateList.valueOf(context.getColor(R.color.black50))
        }.lparams(context.dip(14), context.dip(14)) {
            bottomPadding = context.dip(4)
        }
        valueView = textView {
            // No colour is passed here, unlike the label, so the value keeps the TextView's
            // default text colour.
            paktRegular(size = 32f)
        }.lparams(wrapContent, wrapContent)
        labelView = textView {
            dinNarrowDemi(size = 14f, color = R.color.black80)
        }.lparams(wrapContent, wrapContent)
    }
}
