/*
 * Lays out an optional icon, a single-line value and a unit side by side, centred vertically. Each
 * of the three nullable properties hides its view when null and otherwise shows the view with the
 * new content, so a row can show just a value, a value and a unit, and so on. The init block reads
 * the defaults of valueFontSize, valueColor and unitPadding when it styles the views, and later
 * sets only restyle views that already exist.
 */
package com.elbedor.fi.view

import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowRegular
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView

class IconValueUnitView(context: Context) : _LinearLayout(context) {
    val iconView: ImageView
    val valueView: TextView
    val unitView: TextView

    /**
     * The setter is renamed for the JVM so it does not clash with the explicit setIcon below,
     * which only delegates; unit, value, valueColor and unitPadding follow the same pattern.
     */
    @set:JvmName("icon")
    var icon: Int? = null
        set(value) {
            field = value
            if (value == null)
                iconView.visibility = View.GONE
            else {
                iconView.visibility = View.VISIBLE
                iconView.imageResource = value
            }
        }
    fun setIcon(icon: Int?) { this.icon = icon }

    @set:JvmName("unit")
    var unit: String? = null
        set(value) {
            field = value
            if (value == null)
                unitView.visibility = View.GONE
            else {
                unitView.visibility = View.VISIBLE
                unitView.text = value
            }
        }
    fun setUnit(unit: String?) { this.unit = unit }

    @set:JvmName("value")
    var value: String? = null
        set(value) {
            field = value
            if (value == null)
                valueView.visibility = View.GONE
            else {
                valueView.visibility = View.VISIBLE
                valueView.text = value
            }
        }
    fun setValue(value: String?) { this.value = value }

    var valueFontSize: Float = 16f
        set(value) {
            field = value
            // TextView.textSize takes scaled pixels, so 16f means 16sp.
            valueView.textSize = value
            valueView.refreshDrawableState()
        }

    @ColorRes
    @set:JvmName("valueColor")
    var valueColor: Int = R.color.black
        set(value) {
            field = value
            valueView.textColorResource = value
            valueView.refreshDrawableState()
        }
    fun setValueColor(valueColor: Int) { this.valueColor = valueColor }

    @set:JvmName("unitPadding")
    var unitPadding: Int = dip(1)
        set(value) {
            field = value
            // The cast holds because lparams gave unitView LinearLayout params, which carry
            // margins, and assigning them again makes the layout apply the new gap.
            unitView.layoutParams = (unitView.layoutParams as MarginLayoutParams).apply { leftMargin = value }
        }
    fun setUnitPadding(unitPadding: Int) { this.unitPadding = unitPadding }

    init {
        gravity = Gravity.CENTER_VERTICAL

        iconView = imageView {
            visibility = View.GONE
            scaleType = ImageView.ScaleType.FIT_CENTER
            imageTintList = ColorStateList.valueOf(context.getColor(R.color.black50))
        }.lparams(dip(14), dip(14)) {
            rightMargin = dip(4)
        }

        valueView = textView {
            visibility = View.GONE
            singleLine = true
            // Long values are cut off with an ellipsis at the end instead of wrapping.
            ellipsize = TextUtils.TruncateAt.END
            dinNarrowRegular(valueFontSize, valueColor)
        }

        unitView = textView {
            visibility = View.GONE
            singleLine = true
            dinNarrowRegular(16f, R.color.black50)
        }.lparams {
            leftMargin = unitPadding
        }
    }
}
