/*
 * Builds a horizontal row of equal-width tappable text cells, one per option, with thin gray
 * dividers between them, and tracks which cell is selected. A tap calls select, which asks
 * beforeSelect for permission, stores the index and then reports it to onSelect. Each color setter
 * repaints at once: the fill and stroke colors redraw the outer rounded background, and the item
 * colors and selected index recolor every cell's own drawable and text. The init block fills
 * optionViews before calling the two refresh methods, because refreshState iterates that list.
 */
package com.elbedor.fi.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.TextView

import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.gradientDrawable

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.margin
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class RadioButtonGroupView(
    context: Context,
    options: List<Any>,
    private val beforeSelect: ((Int) -> Boolean)?,
    private val onSelect: ((Int) -> Unit)?
) : _LinearLayout(context) {

    /**
     * Null highlights no cell, and an out-of-range index also matches no cell. Assigning this
     * directly skips both beforeSelect and onSelect.
     */
    var selectedOptionIndex: Int? = null
        set(value) { field = value; refreshState() }

    /**
     * Initial values do not run the setters; init applies them through refreshBackground and
     * refreshState.
     */
    var backgroundFillColor: Int = context.getColor(R.color.clear)
        set(value) { field = value; refreshBackground() }

    var backgroundStrokeColor: Int = context.getColor(R.color.black)
        set(value) { field = value; refreshBackground() }

    var selectedItemBackgroundColor: Int = context.getColor(R.color.black)
        set(value) { field = value; refreshState() }

    var selectedItemTextColor: Int = context.getColor(R.color.white)
        set(value) { field = value; refreshState() }

    var itemBackgroundColor: Int = context.getColor(R.color.clear)
        set(value) { field = value; refreshState() }

    var itemTextColor: Int = context.getColor(R.color.black)
        set(value) { field = value; refreshState() }

    private val optionViews: List<TextView>

    init {
        gravity = Gravity.CENTER_VERTICAL

        optionViews = options.mapIndexed { i, option ->
            val optionView = textView {
                elevation = dip(1).toFloat()
                // Each cell gets its own drawable so refreshState can recolor cells one by one,
                // and its cast to GradientDrawable depends on this background.
                background = gradientDrawable().apply { cornerRadius = dip(6).toFloat() }
                dinNarrowRegular(14f)
                gravity = Gravity.CENTER
                isAllCaps = true
                verticalPadding = dip(8)
                text = option.toString()
                // The listener captures the cell's index, so tapping the third option calls
                // select(2).
                setOnClickListener { select(i) }
            }.lparams(width = 0, height = wrapContent) {
                margin = dip(2)
                weight = 1f
            }

            // Dividers go only between cells, so three options get two dividers. They are not kept
            // in optionViews, so refreshState leaves them alone.
            if (i < options.size - 1) {
                view {
                    backgroundColorResource = R.color.gray
                }.lparams(width = dip(1), height = dip(24))
            }

            optionView
        }

        refreshBackground()
        refreshState()
    }

    // beforeSelect may veto the selection by returning false
    fun select(optionIndex: Int) {
        // A null beforeSelect, or one that returns true, allows the change; only an explicit false
        // blocks it. Reselecting the current index still calls onSelect.
        if (beforeSelect?.invoke(optionIndex) != false) {
            // The property setter repaints the cells before onSelect runs.
            selectedOptionIndex = optionIndex
            onSelect?.invoke(optionIndex)
        }
    }

    private fun refreshBackground() {
        background = gradientDrawable(backgroundFillColor, backgroundStrokeColor, cornerRadius = dip(8))
    }

    private fun refreshState() {
        // With index 1 selected among three cells, cell 1 gets the selected colors and cells 0 and
        // 2 get the item colors.
        optionViews.forEachIndexed { i, optionView ->
            (optionView.background as GradientDrawable).setColor(
                if (i == selectedOptionIndex) selectedItemBackgroundColor
                else itemBackgroundColor
            )

            optionView.textColor =
                if (i == selectedOptionIndex) selectedItemTextColor
                else itemTextColor
        }
    }

}
