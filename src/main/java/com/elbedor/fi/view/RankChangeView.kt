/*
 * Shows a signed rank change as an icon next to its magnitude. Assigning amount picks the icon and
 * text color from the sign and prints the absolute value. Null hides the icon and shows "--" in
 * black. Amount starts as null without running its setter, so both child views keep their defaults
 * until a value is assigned.
 */
package com.elbedor.fi.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowLight

import kotlin.math.abs

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.setTextColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class RankChangeView(context: Context) : _LinearLayout(context) {
    val iconView: ImageView
    val valueView: TextView

    /**
     * Renames the generated Java setter to amount, so it does not clash with the explicit
     * setAmount below.
     */
    @set:JvmName("amount")
    var amount: Int? = null
        set(value) {
            field = value
            if (value == null) {
                iconView.visibility = View.GONE
                valueView.setTextColorResource(R.color.black)
                valueView.text = "--"
            }
            else {
                iconView.visibility = View.VISIBLE
                // For example, -3 gives the decrease icon, red text and "3", while 0 gives the
                // no-change icon, black20 text and "0".
                iconView.imageResource =
                    if (value < 0) R.drawable.ic_decrease
                    else if (value > 0) R.drawable.ic_increase
                    else R.drawable.ic_no_change
                valueView.setTextColorResource(
                    if (value < 0) R.color.red
                    else if (value > 0) R.color.green
                    else R.color.black20
                )
                valueView.text = abs(value).toString()
            }
        }
    fun setAmount(amount: Int?) { this.amount = amount }

    init {
        gravity = Gravity.CENTER_VERTICAL

        iconView = imageView {
            scaleType = ImageView.ScaleType.FIT_CENTER
        }.lparams(width = dip(10), height = wrapContent)

        valueView = textView {
            dinNarrowLight(36f)
        }.lparams(width = wrapContent, height = wrapContent)
    }
}
