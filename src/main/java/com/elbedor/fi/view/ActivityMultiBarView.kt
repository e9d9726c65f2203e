/*
 * Draws a chart of bars built by the given factory, with a movable cursor column over the bars and
 * a thin page indicator strip at the bottom. A caller places the cursor over a bar with
 * moveCursor, passing a label and optional live text. Live text shows a pulsing Lottie icon driven
 * by an infinite ValueAnimator, tinted red when offline and green otherwise. hideCursor hides the
 * column and stops the animator. Window attach and detach restart or cancel the animator, so it
 * runs only while the view is attached.
 */
package com.elbedor.fi.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.view.isGone

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.gradientDrawable
import com.elbedor.fi.extensions.lottieAnimationView

import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view
import org.jetbrains.anko._FrameLayout

/**
 * createBarView is passed straight to multiBarView in init; this class never calls it itself.
 */
open class ActivityMultiBarView<T: IBarView<*>>(context: Context, private val createBarView: ()->T): _FrameLayout(context) {
    lateinit var cursorTextView: TextView
    lateinit var multiBarView: MultiBarView<T>
    /**
     * Not lateinit, yet assigned in init before any use.
     */
    var cursorView: View
    lateinit var liveTextView: TextView
    lateinit var statusIconView: LottieAnimationView
    private val statusAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        // One cycle lasts 4800 ms; with the 0.3 cutoff the pulse takes 1440 ms and then holds for
        // 3360 ms, so a fraction of 0.15 gives progress 0.5.
        duration = 3200 + 1600
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener {
            // The pulse plays during the first 30% of the cycle, then holds on the last frame
            val fraction = it.animatedValue as Float
            this@ActivityMultiBarView.statusIconView.progress = if (fraction > 0.3f) 1f else fraction / 0.3f
        }
    }
    /**
     * The generated setter would also be setFirst(Boolean) and clash with the method below, so it
     * is renamed for the JVM.
     */
    @set:JvmName("isFirst")
    var isFirst = false
        set(value) {
            // Equal values return early so the drawable and margins are not rewritten.
            if  (field == value) return
            field = value

            (pageIndicator.background as GradientDrawable).apply {
                if (value) {
                    // The eight radii are x/y pairs for top-left, top-right, bottom-right and
                    // bottom-left, so only the right corners round by 2dp.
                    cornerRadii = floatArrayOf(0f, 0f, dip(2).toFloat(), dip(2).toFloat(), dip(2).toFloat(), dip(2).toFloat(), 0f, 0f)
                } else {
                    cornerRadius = 0f
                }
            }
            // Reassigning the params, not just mutating them, makes the view request a new layout.
            pageIndicator.layoutParams = (pageIndicator.layoutParams as ViewGroup.MarginLayoutParams).apply {
                rightMargin = if (value) dip(12) else 0
            }
        }
    fun setFirst(isFirst: Boolean) { this.isFirst = isFirst }
    private lateinit var pageIndicator: View
    init {
        // The column starts hidden; label and live text keep their natural height with weight 0,
        // and the dashed line takes the remaining height with weight 1.
        cursorView = verticalLayout {
            gravity = Gravity.CENTER_HORIZONTAL
            isGone = true
            cursorTextView = textView {
                singleLine = true
                dinNarrowDemi(14f)
            }.lparams(width = wrapContent, height = wrapContent) {
                weight = 0f
            }
            statusIconView = lottieAnimationView(R.raw.anim_status_pulse) {
                clipToOutline = false
                isGone = true
            }.lparams(dip(16), dip(16))
            liveTextView = textView {
                isGone = true
                gravity = Gravity.CENTER
                letterSpacing = 0.1f
                dinNarrowDemi(8f, R.color.green)
            }.lparams(width = wrapContent, height = wrapContent) {
                bottomMargin = dip(4)
                weight = 0f
            }
            verticalDashView(R.color.gray).lparams(width = dip(2), height = matchParent) {
                weight = 1f
            }
        }.lparams(width = wrapContent, height = matchParent)
        // The bars sit 28dp below the top, leaving that strip for the cursor label.
        verticalLayout() {
            multiBarView = multiBarView(createBarView ).lparams(width = matchParent, height = 0) {
                weight = 1f
            }
        }.lparams(width = matchParent, height = matchParent) {
            topMargin = dip(28)
        }
        // The indicator is a 4dp bar inside 8dp vertical padding, pinned to the bottom.
        frameLayout {
            verticalPadding= dip(8)
            pageIndicator = view() {
                background = gradientDrawable(context.getColor(R.color.black10))
            }.lparams(width = matchParent, height = dip(4))
        }.lparams(width = matchParent, height = wrapContent) {
            gravity = Gravity.BOTTOM
        }
    }

    fun hideCursor() {
        cursorView.isGone = true
        statusAnimator.cancel()
    }

    /**
     * Restarts the pulse only when both the cursor and the icon are visible and it is not already
     * running, as after a detach cancelled it.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!cursorView.isGone && !statusIconView.isGone && !statusAnimator.isStarted) statusAnimator.start()
    }

    /**
     * Cancelled before super so the infinite animator stops driving a detached view.
     */
    override fun onDetachedFromWindow() {
        statusAnimator.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * Colour follows liveText and isOffline: no live text gives black, live and offline gives red,
     * live and online gives green; isOffline alone has no effect.
     */
    fun moveCursor(index: Int, text: String, liveText: String? = null, isOffline: Boolean = false) {
        cursorTextView.text = text
        cursorTextView.textColorResource = when {
            liveText != null && isOffline -> R.color.red
            liveText != null && !isOffline -> R.color.green
            else -> R.color.black
        }
        cursorView.isGone = false
        val barView = this.multiBarView.barViewAt(index)
        // A valid layout means the column width is known and the margin can be set now; otherwise
        // a one-shot listener waits for the next layout.
        if (cursorView.isLaidOut && !cursorView.isLayoutRequested) {
            cursorView.layoutParams = (cursorView.layoutParams as ViewGroup.MarginLayoutParams).apply {
                // Centres the column on the bar: a bar at x=100 and 40 wide, with a column 20
                // wide, gives 100 + 20 - 10 = 110.
                this.leftMargin = (barView.x + (barView.width / 2) - (cursorView.width / 2)).toInt()
            }
        } else {
            cursorView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int,
                                            oldRight: Int, oldBottom: Int) {
                    // Removed first so the margin is set only once per call.
                    v.removeOnLayoutChangeListener(this)

                    cursorView.layoutParams = (cursorView.layoutParams as ViewGroup.MarginLayoutParams).apply {
                        this.leftMargin = (barView.x + (barView.width / 2) - (cursorView.width / 2)).toInt()
                    }
                }
            })

        }

        if (liveText == null) {
            statusIconView.isGone = true
            liveTextView.isGone = true
        } else {
            statusIconView.isGone = false
            // Every layer gets a red or green tint, and the callback is added again on each call.
            statusIconView.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER) {
                PorterDuffColorFilter(context.getColor(if (isOffline) R.color.red else R.color.green), PorterDuff.Mode.SRC_ATOP)
            }
            statusAnimator.start()
            liveTextView.isGone = false
            liveTextView.text = liveText
            liveTextView.textColorResource = if (isOffline) R.color.red else R.color.green
        }
    }
}
