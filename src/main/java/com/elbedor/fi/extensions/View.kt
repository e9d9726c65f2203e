/*
 * Builds shape and ripple backgrounds for views, shows or hides the soft keyboard through the
 * system InputMethodManager, and switches visibility, including an animated fade to gone.
 * rippleDrawable builds both of its layers with gradientDrawable, so the two share the corner
 * radius and stroke defaults. Default sizes come from dip, so they scale with screen density.
 */
package com.elbedor.fi.extensions

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.elbedor.fi.R
import org.jetbrains.anko.dip

/**
 * Focus is requested first so that the implicit show request targets this view.
 */
fun View.showKeyboard() {
    requestFocus()
    context.getSystemService(InputMethodManager::class.java)!!.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * Hiding goes by the window token, so this view does not need to hold focus.
 */
fun View.hideKeyboard() {
    context.getSystemService(InputMethodManager::class.java)!!.hideSoftInputFromWindow(windowToken, 0)
}

fun View.gradientDrawable(fillColor: Int? = null,
                          strokeColor: Int? = null,
                          strokeWidth: Int = dip(1),
                          cornerRadius: Int = 0): GradientDrawable {
    return GradientDrawable().also { drawable ->
        if (fillColor != null) {
            drawable.setColor(fillColor)
        }
        if (strokeColor != null) {
            drawable.setStroke(strokeWidth, strokeColor)
        }
        // The radius is in pixels, and the default 0 gives square corners.
        drawable.cornerRadius = cornerRadius.toFloat()
    }
}

fun View.ovalDrawable(fillColor: Int? = null,
                      strokeColor: Int? = null,
                      strokeWidth: Int = dip(1)): GradientDrawable {
    return GradientDrawable().also { drawable ->
        drawable.shape = GradientDrawable.OVAL
        if (fillColor != null) {
            drawable.setColor(fillColor)
        }
        if (strokeColor != null) {
            drawable.setStroke(strokeWidth, strokeColor)
        }
    }
}

/**
 * RippleDrawable with Material style feedback
 */
fun View.rippleDrawable(
        fillColor: Int? = null,
        strokeColor: Int? = null,
        strokeWidth: Int = dip(1),
        cornerRadius: Int = 0,
        rippleColor: Int = context.getColor(R.color.black20)): RippleDrawable {
    // The content layer carries the caller's colors, and the mask is a solid white shape with the
    // same radius, so the ripple is clipped to the rounded outline even when fillColor is null.
    return RippleDrawable(
            ColorStateList.valueOf(rippleColor),
            gradientDrawable(fillColor, strokeColor, strokeWidth, cornerRadius),
            gradientDrawable(fillColor = context.getColor(R.color.white), strokeColor = null, cornerRadius = cornerRadius)
    )
}

fun View.hideGoogleWatermark() {
    findViewWithTag<View>("GoogleWatermark")?.alpha = 0.01f
}

fun View.fadeOut(durationMillis: Long, onEnd: (() -> Unit)?) {
    // Alpha runs from 1 to 0 over durationMillis, and each frame's value is written to the view.
    val valueAnimator = ValueAnimator.ofFloat(1f, 0f).also { animator ->
        animator.duration = durationMillis
        animator.addUpdateListener { alpha = it.animatedValue as Float }
        animator.addListener(object : Animator.AnimatorListener {
            // The view becomes GONE and its alpha is reset to 1 before onEnd runs, so a later
            // makeVisible shows it fully opaque.
            override fun onAnimationEnd(animator: Animator) {
                visibility = View.GONE
                alpha = 1f
                onEnd?.invoke()
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }
        })
    }
    valueAnimator.start()
}

fun View.makeVisible() {
    visibility = View.VISIBLE
}

fun View.makeGone() {
    visibility = View.GONE
}
