/*
 * Refreshes the LiveFragment's map padding at the end of the watched animation; the other three
 * animator callbacks are empty.
 */
package com.elbedor.fi.fragment

import android.animation.Animator

class LostDogPanelHeightAnimatorListener(private val fragment: LiveFragment) : Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {}
    override fun onAnimationEnd(animator: Animator) { fragment.updateMapPadding() }
    override fun onAnimationCancel(animator: Animator) {}
    override fun onAnimationRepeat(animator: Animator) {}
}
