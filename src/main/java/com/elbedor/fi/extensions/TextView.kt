/*
 * Styles TextViews with one of the bundled DIN Narrow or Pakt fonts plus a text size and colour,
 * and detects truncated text. Every styling helper repeats the same three steps and differs only
 * in the font resource it loads.
 */
package com.elbedor.fi.extensions

import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.elbedor.fi.R
import org.jetbrains.anko.textColor

/**
 * color is a colour resource id resolved through context.getColor; passing a raw ARGB int instead
 * fails at lookup.
 */
fun TextView.dinNarrowRegular(size: Number, color: Int = R.color.black) {
    // A float text size is read in sp units, so 14 means 14sp.
    textSize = size.toFloat()
    typeface = ResourcesCompat.getFont(context, R.font.din_narrow_regular)
    textColor = context.getColor(color)
}

fun TextView.dinNarrowDemi(size: Number, color: Int = R.color.black) {
    textSize = size.toFloat()
    typeface = ResourcesCompat.getFont(context, R.font.din_narrow_demi)
    textColor = context.getColor(color)
}

fun TextView.dinNarrowBold(size: Number, color: Int = R.color.black) {
    textSize = size.toFloat()
    typeface = ResourcesCompat.getFont(context, R.font.din_narrow_bold)
    textColor = context.getColor(color)
}

fun TextView.dinNarrowExtraBold(size: Number, color: Int = R.color.black) {
    textSize = size.toFloat()
    typeface = ResourcesCompat.getFont(context, R.font.din_narrow_extra_bold)
    textColor = context.getColor(color)
}

fun TextView.dinNarrowLight(size: Number, color: Int = R.color.black) {
    textSize = size.toFloat()
    typeface = ResourcesCompat.getFont(context, R.font.din_narrow_light)
    textColor = context.getColor(color)
}

fun TextView.dinNarrowExtraLight(size: Number, color: Int = R.color.black) {
    textSize = size.toFloat()
    typeface = ResourcesCompat.getFont(context, R.font.din_narrow_extra_light)
    textColor = context.getColor(color)
}

fun TextView.paktExtraBold(size: Number, color: Int = R.color.black) {
    textSize = size.toFloat()
    typeface = ResourcesCompat.getFont(context, R.font.pakt_extra_bold)
    textColor = context.getColor(color)
}

fun TextView.paktRegular(size: Number, color: Int = R.color.black) {
    textSize = size.toFloat()
    typeface = ResourcesCompat.getFont(context, R.font.pakt_regular)
    textColor = context.getColor(color)
}

fun TextView.paktCondensedBlack(size: Number, color: Int = R.color.black) {
    textSize = size.toFloat()
    typeface = ResourcesCompat.getFont(context, R.font.pakt_condensed_black)
    textColor = context.getColor(color)
}

fun TextView.paktCondensedRegular(size: Number, color: Int = R.color.black) {
    textSize = size.toFloat()
    typeface = ResourcesCompat.getFont(context, R.font.pakt_condensed_regular)
    textColor = context.getColor(color)
}

/**
 * Reports whether the last laid-out line carries an ellipsis.
 */
fun TextView.isEllipsized() =
    (layout?.let {
        // Only the final line is checked; the lineCount guard avoids index -1 on an empty layout.
        it.lineCount > 0 && it.getEllipsisCount(it.lineCount - 1) > 0
    } == true)
