/*
 * Shows a horizontal row of map-style choices, one column per MapStyleMode, each with a rounded
 * preview image above a label. Tapping an image assigns selectedMode. That setter restyles every
 * column through updateSelection and then notifies the callback registered with onModeChanged. The
 * two maps filled during init let updateSelection find each column's image and label by mode.
 */
package com.elbedor.fi.view

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowRegular
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout

class MapStyleSelectorView(context: Context) : _LinearLayout(context) {

    /**
     * Holds at most one listener; a later onModeChanged call replaces the earlier one.
     */
    private var onModeChangedCallback: ((MapStyleMode) -> Unit)? = null

    private val textViews = mutableMapOf<MapStyleMode, TextView>()
    private val imageViews = mutableMapOf<MapStyleMode, ImageView>()

    /**
     * Defaults to LIGHT without firing the callback, because property initializers bypass the
     * setter. Any later assignment, even of the current value, restyles the columns and notifies
     * the callback.
     */
    var selectedMode: MapStyleMode = MapStyleMode.LIGHT
        set(value) {
            field = value

            updateSelection()
            onModeChangedCallback?.invoke(value)
        }

    init {
        orientation = HORIZONTAL
        setPadding(
            context.dip(24),
            context.dip(24),
            context.dip(24),
            context.dip(24)
        )
        setBackgroundColor(context.getColor(R.color.white))

        MapStyleMode.values().forEach { mode ->
            verticalLayout {
                gravity = Gravity.CENTER

                val image = imageView {
                    // Each imageRes must resolve to a BitmapDrawable, or this cast throws; its
                    // bitmap is what the rounded copy is built from.
                    val drawable = context.getDrawable(mode.imageRes) as BitmapDrawable
                    RoundedBitmapDrawableFactory.create(this.resources, drawable.bitmap).apply {
                        cornerRadius = context.dip(8).toFloat()
                    }.let { roundedBitmapDrawable ->
                        setImageDrawable(roundedBitmapDrawable)
                    }

                    // Assigns the property rather than the field, so a tap runs the setter's
                    // restyle and callback.
                    setOnClickListener {
                        selectedMode = mode
                    }
                }

                image.layoutParams = LinearLayout.LayoutParams(
                    context.dip(72),
                    context.dip(72)
                ).apply {
                    bottomMargin = context.dip(8)
                }

                val text = textView(mode.label) {
                    gravity = Gravity.CENTER
                    dinNarrowRegular(size = 16f, color = R.color.black50)
                }

                imageViews += mode to image
                textViews += mode to text
            }.layoutParams = LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // A zero width with weight 1 makes every column share the row's width equally.
                weight = 1f
            }
        }

        // Applies the default selection's styling once both maps are filled; no callback can be
        // registered yet, so nothing is notified.
        updateSelection()
    }

    fun onModeChanged(callback: (MapStyleMode) -> Unit) {
        this.onModeChangedCallback = callback
    }

    /**
     * Resets every image border to gray and every label to black50, then turns the selected mode's
     * pair green; the reset pass is what clears the previously selected column.
     */
    private fun updateSelection() {
        imageViews.forEach { (_, imageView) ->
            val strokeDrawable = GradientDrawable().apply {
                setStroke(
                    context.dip(2),
                    context.getColor(R.color.gray)
                )
                cornerRadius = context.dip(8).toFloat()
            }

            // The foreground draws over the image, so the 8dp-radius stroke lines up with the
            // image's rounded corners.
            imageView.foreground = strokeDrawable
        }

        imageViews[selectedMode]?.let { imageView ->
            val strokeDrawable = GradientDrawable().apply {
                setStroke(
                    context.dip(2),
                    context.getColor(R.color.green)
                )
                cornerRadius = context.dip(8).toFloat()
            }

            imageView.foreground = strokeDrawable
        }

        textViews.forEach { (_, textView) ->
            textView.setTextColor(context.getColor(R.color.black50))
        }

        textViews[selectedMode]?.setTextColor(context.getColor(R.color.green))
    }

}
