/*
 * Builds a row with a large value number, followed by a small column that stacks an icon above a
 * unit label. The three views are public so that the caller sets their text and image. The row and
 * the column are both centred vertically.
 */
package com.elbedor.fi.view

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView

import com.elbedor.fi.R
import com.elbedor.fi.extensions.paktRegular
import com.elbedor.fi.extensions.dinNarrowDemi

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class HorizontalStatView(context: Context) : _LinearLayout(context) {

    /**
     * Assigned directly in init, so unlike the other two it needs no lateinit.
     */
    var valueView: TextView
    lateinit var unitView: TextView
    lateinit var iconView: ImageView

    init {

        gravity = Gravity.CENTER_VERTICAL

        valueView = textView {

            paktRegular(
                    size = 36f
            )

        }

        verticalLayout {

            leftPadding = dip(4)

            iconView = imageView {

                // Grey 12dp icon with a 4dp gap below it before the unit label.
                imageTintList = ColorStateList.valueOf(context.getColor(R.color.black50)) }.lparams(dip(12), dip(12)) {

                    bottomMargin = dip(4)

                }

            unitView = textView {

                dinNarrowDemi(
                        size = 14f,
                        color = R.color.black80
                )

            }.lparams(wrapContent, wrapContent)

        }

    }

}
