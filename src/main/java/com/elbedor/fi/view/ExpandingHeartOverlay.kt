/*
 * Shows a 150 dp heart centered in a frame that stays invisible until expand() is called. expand()
 * grows the heart from zero scale and opacity to full over 300 ms. When that ends it starts
 * fadeOut(), which waits 100 ms and then fades the heart out over 300 ms. It finally collapses the
 * heart's scale to zero, so one tap plays for about 700 ms in all.
 */
package com.elbedor.fi.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.view.Gravity
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import com.elbedor.fi.R
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko._FrameLayout

class ExpandingHeartOverlay(context: Context): _FrameLayout(context) {
    /**
     * The only child of the overlay, and both animators write directly to it.
     */
    private val heartView: ImageView

    init {
        heartView = imageView {
            // The heart starts transparent but at full scale, and the first expand() overwrites
            // the scale with values that start at 0.
            alpha = 0f
            scaleType = ImageView.ScaleType.FIT_CENTER
            setImageResource(R.drawable.ic_heart_fill)
        }.lparams(dip(150), dip(150)) {
            gravity = Gravity.CENTER
        }
    }

    fun expand() {
        val scaleAnimator = ValueAnimator.ofFloat(0f, 1f)
        scaleAnimator.duration = 300
        // Accelerating makes the growth start slowly and finish fast, giving a pop at full size.
        scaleAnimator.interpolator = AccelerateInterpolator()
        scaleAnimator.addUpdateListener {
            heartView.scaleX = it.animatedValue as Float
            heartView.scaleY = it.animatedValue as Float
            // One fraction drives size and opacity together, so at 0.5 the heart is half size and
            // half opaque.
            heartView.alpha = it.animatedValue as Float
        }
        scaleAnimator.addListener(object: Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                // The fade is chained here, so its 100 ms delay counts from the end of the growth
                // rather than from the tap.
                fadeOut()
            }

            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
        })
        scaleAnimator.start()
    }

    private fun fadeOut() {
        val fadeOut = ValueAnimator.ofFloat(1f, 0f)
        // The heart holds at full size and opacity for 100 ms before fading.
        fadeOut.startDelay = 100
        fadeOut.duration = 300
        fadeOut.addUpdateListener { heartView.alpha = it.animatedValue as Float }
        fadeOut.addListener(object: Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                // Scale is also reset to 0, leaving the view in the same collapsed, hidden state
                // the next growth starts from.
                heartView.alpha = 0f
                heartView.scaleX = 0f
                heartView.scaleY = 0f
            }

            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
        })
        fadeOut.start()
    }
}
