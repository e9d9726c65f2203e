/*
 * Draws a pill-shaped toggle: an off label, a 24dp state icon and an on label. A click computes
 * the flipped state and asks beforeSwitch first. If the click is not vetoed, it stores the state
 * in isOn and then calls onSwitch. Every styling property and isOn has a setter that calls
 * refreshState, which repaints the background and stroke, shows one label and swaps and tints the
 * icon. Initial values go straight into the backing fields, so no setter runs during construction.
 * Both labels stay hidden until the first setter triggers refreshState.
 */
package com.elbedor.fi.view

import android.animation.LayoutTransition
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowDemi

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.padding
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView

class SwitchView(context: Context) : _LinearLayout(context) {

    /**
     * Returns false to veto the change. The proposed new state is passed in.
     */
    var beforeSwitch: ((Boolean) -> Boolean)? = null
    /**
     * The JvmName renames the generated setter so it doesn't clash on the JVM with the explicit
     * setOnSwitch function below. The same applies to the image setters and isOn.
     */
    @set:JvmName("onSwitch")
    var onSwitch: ((Boolean) -> Unit)? = null
    fun setOnSwitch(onSwitch: ((Boolean) -> Unit)?) { this.onSwitch = onSwitch }

    var offText: String = "Off"
        set(value) {
            field = value
            offStateTextView.text = value
            refreshState()
        }

    var onText: String = "On"
        set(value) {
            field = value
            onStateTextView.text = value
            refreshState()
        }

    @set:JvmName("offImage")
    var offImage: Drawable? = null
        set(value) {
            field = value
            refreshState()
        }
    fun setOffImage(offImage: Drawable?) { this.offImage = offImage }

    @set:JvmName("onImage")
    var onImage: Drawable? = null
        set(value) {
            field = value
            refreshState()
        }
    fun setOnImage(onImage: Drawable?) { this.onImage = onImage }

    var offBackgroundColor: Int = context.getColor(R.color.black)
        set(value) {
            field = value
            refreshState()
        }

    var onBackgroundColor: Int = context.getColor(R.color.fiYellow)
        set(value) {
            field = value
            refreshState()
        }

    var offTintColor: Int = context.getColor(R.color.white80)
        set(value) {
            field = value
            // Text colour is applied here directly, while refreshState only tints the icon.
            offStateTextView.setTextColor(value)
            refreshState()
        }

    var onTintColor: Int = context.getColor(R.color.black)
        set(value) {
            field = value
            onStateTextView.setTextColor(value)
            refreshState()
        }

    @set:JvmName("isOn")
    var isOn = false
        set(value) {
            field = value
            refreshState()
        }
    fun setOn(isOn: Boolean) { this.isOn = isOn }

    private val offStateTextView: TextView
    private val stateImageView: ImageView
    private val onStateTextView: TextView

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        padding = dip(8)
        // Animates the labels appearing and disappearing when the state flips.
        layoutTransition = LayoutTransition()
        background = GradientDrawable().apply {
            // A radius of half the button height gives round ends when the view is that tall.
            cornerRadius = dimen(R.dimen.button_height) / 2f
        }

        offStateTextView = textView(offText){
            visibility = View.GONE
            dinNarrowDemi(size = 14f)
            gravity = Gravity.CENTER
            isAllCaps = true
            textColor = offTintColor
            rightPadding = dip(8)
        }

        stateImageView = imageView {
            scaleType = ImageView.ScaleType.FIT_CENTER
        }.lparams(dip(24), dip(24))

        onStateTextView = textView(onText) {
            visibility = View.GONE
            dinNarrowDemi(size = 14f)
            gravity = Gravity.CENTER
            isAllCaps = true
            textColor = onTintColor
            leftPadding = dip(8)
        }

        setOnClickListener {
            val newState = !isOn
            // A missing beforeSwitch callback allows the switch
            if (beforeSwitch?.invoke(newState) != false) {
                // isOn is set before onSwitch runs, so the callback sees the view already
                // repainted. A veto leaves both unchanged.
                isOn = newState
                onSwitch?.invoke(newState)
            }
        }
    }

    private fun refreshState() {
        // Only a white background gets a visible border
        if (isOn) {
            (background as? GradientDrawable)?.apply {
                setColor(ColorStateList.valueOf(onBackgroundColor))
                setStroke(dip(1), ColorStateList.valueOf(context.getColor(if (onBackgroundColor == context.getColor(R.color.white)) R.color.black20 else R.color.clear)))
            }
            offStateTextView.visibility = View.GONE
            onStateTextView.visibility = View.VISIBLE
            // A null image leaves the 24dp icon slot empty.
            stateImageView.setImageDrawable(onImage)
            stateImageView.imageTintList = ColorStateList.valueOf(onTintColor)
        } else {
            (background as? GradientDrawable)?.apply {
                setColor(ColorStateList.valueOf(offBackgroundColor))
                setStroke(dip(1), ColorStateList.valueOf(context.getColor(if (offBackgroundColor == context.getColor(R.color.white)) R.color.black20 else R.color.clear)))
            }
            offStateTextView.visibility = View.VISIBLE
            onStateTextView.visibility = View.GONE
            stateImageView.setImageDrawable(offImage)
            stateImageView.imageTintList = ColorStateList.valueOf(offTintColor)
        }
    }

}
