/*
 * Provides a white translucent overlay with an animated drawable centered in it, gone until asked
 * for. show and hide switch visibility and start or stop the drawable's frame animation together.
 * fadeIn and fadeOut wrap them in a ValueAnimator that drives the view's alpha.
 */
package com.elbedor.fi.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.elbedor.fi.R
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView

class LoadingView(context: Context) : _RelativeLayout(context) {
    private val imageView: ImageView

    init {
        backgroundColor = context.getColor(R.color.white80)
        visibility = View.GONE
        // Clickable so touches on the overlay stop here instead of reaching the views underneath.
        isClickable = true

        imageView = imageView { id = R.id.image
            scaleType = ImageView.ScaleType.FIT_CENTER
            backgroundResource = R.drawable.jumpy_scribble
        }.lparams(width = dip(128), height = dip(64)) {
            addRule(RelativeLayout.CENTER_IN_PARENT)
        }
    }

    fun show() {
        (imageView.background as? AnimationDrawable)?.start()
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
        (imageView.background as? AnimationDrawable)?.stop()
    }

    fun fadeOut(fadeOutDurationMs: Long = 200) {
        // A view that is already gone returns at once, so no animation runs and alpha is left as
        // it is.
        if (visibility == View.GONE)
            return

        ValueAnimator.ofFloat(1f, 0f).apply {
            duration = fadeOutDurationMs
            addUpdateListener {
                alpha = it.animatedValue as Float
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {}

                override fun onAnimationCancel(animator: Animator) {}

                override fun onAnimationRepeat(animator: Animator) {}

                override fun onAnimationEnd(animator: Animator) {
                    // Hiding stops the frame animation, and alpha goes back to 1 so a later show()
                    // is fully opaque.
                    hide()
                    alpha = 1f
                }
            })
        }.start()
    }

    fun fadeIn(fadeInDurationMs: Long = 200) {
        // A view that is already visible returns at once, so calling fadeIn twice does not restart
        // the fade.
        if (visibility == View.VISIBLE)
            return

        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = fadeInDurationMs
            // Made visible first, since a rising alpha would not show on a view that is still
            // gone.
            show()
            addUpdateListener {
                alpha = it.animatedValue as Float
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {}

                override fun onAnimationCancel(animator: Animator) {}

                override fun onAnimationRepeat(animator: Animator) {}

                // Sets alpha to exactly 1 when the animation ends.
                override fun onAnimationEnd(animator: Animator) = Unit.also { alpha = 1f }
            })
        }.start()
    }
}
