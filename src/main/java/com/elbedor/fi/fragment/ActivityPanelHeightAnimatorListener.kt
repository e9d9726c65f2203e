/*
 * Once the animation this listener watches ends, the LiveFragment recomputes its map padding; the
 * start, cancel and repeat callbacks do nothing.
 */
package com.elbedor.fi.fragment

import android.animation.Animator

class ActivityPanelHeightAnimatorListener(private val fragment: LiveFragment) : Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {}
    override fun onAnimationEnd(animator: Animator) { fragment.updateMapPadding() }
    override fun onAnimationCancel(animator: Animator) {}
    override fun onAnimationRepeat(animator: Animator) {}
}
