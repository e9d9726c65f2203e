/*
 * Draws a centered row of small outlined dots, one for each color, and enlarges the dots that
 * match a chosen color. Children are created in the same order as colors, so child i always
 * corresponds to colors[i].
 */
package com.elbedor.fi.view

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout

import com.elbedor.fi.R
import com.elbedor.fi.extensions.ovalDrawable
import com.elbedor.fi.model.ColorModel

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view

class ColorIndicatorView(
    context: Context,
    val colors: List<ColorModel>
) : _LinearLayout(context) {

    init {
        gravity = Gravity.CENTER
        verticalPadding = dip(4)

        for (color in colors) {
            view {
                background = ovalDrawable(
                    color.color,
                    context.getColor(R.color.black20),
                    dip(1)
                )
            }.lparams(dip(8), dip(8)) {
                horizontalMargin = dip(7)
            }
        }
    }

    /**
     * position must be a valid index into colors.
     */
    fun highlightAt(position: Int) {
        highlightColor(colors[position])
    }

    fun highlightColor(color: ColorModel) {
        for (i in 0 until childCount) {
            // Colors are matched by code, so every dot sharing that code is enlarged. A selected
            // dot grows from 8dp to 14dp while its margins shrink from 7dp to 4dp, so each dot
            // still takes 22dp of width.
            val isSelected = colors[i].code == color.code
            val child = getChildAt(i)
            child.layoutParams = (child.layoutParams as LinearLayout.LayoutParams).apply {
                horizontalMargin = child.dip(if (isSelected) 4 else 7)
                height = child.dip(if (isSelected) 14 else 8)
                width = child.dip(if (isSelected) 14 else 8)
            }
        }
    }
}
