/*
 * Builds a relative-layout panel from three child views: a "LOST" button pinned to the end, an
 * activity card to its left and a message banner below them that starts hidden. Assigning `state`
 * rewrites the card's title and its three icon/value/unit views, and only shows the second and
 * third views for a walk. `showMessage` and `hideMessage` toggle the banner, and
 * `onLostDogClicked` wires the button. The init block creates every child view and assigns the
 * `lateinit` fields, so the `state` setter only works after construction. After the first layout
 * pass, the card and the button are given the same height.
 */
package com.elbedor.fi.view

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.core.view.updateLayoutParams

import com.elbedor.fi.R
import com.elbedor.fi.extensions.commaSeparated
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.formattedDurationUntilNow
import com.elbedor.fi.extensions.gradientDrawable
import com.elbedor.fi.extensions.rippleDrawable

import java.text.DecimalFormat
import java.util.Date

import org.jetbrains.anko.alignParentEnd
import org.jetbrains.anko.alignParentTop
import org.jetbrains.anko.below
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftOf
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko._RelativeLayout

class LiveActivityPanelView(context: Context) : _RelativeLayout(context) {

    /**
     * Assigned once in init. Kept so click listeners can be attached later.
     */
    private val lostDogButton: View
    /**
     * These `lateinit` fields are assigned inside the layout lambdas in init. Reading them before
     * that throws UninitializedPropertyAccessException.
     */
    private lateinit var titleTextView: TextView
    private lateinit var iconValueUnitView1: IconValueUnitView
    private lateinit var iconValueUnitView2: IconValueUnitView
    private lateinit var iconValueUnitView3: IconValueUnitView
    private val activityView: View
    private lateinit var messageTextView: TextView
    private val messageView: View

    /**
     * Shows at most two fractional digits and drops trailing zeros, e.g. 1.5f gives "1.5", 2.0f
     * gives "2" and 1.234f gives "1.23".
     */
    private val distanceFormatter = DecimalFormat("0.##")

    /**
     * Because the class is sealed, the `when` at 98 can cover all three cases without an `else`.
     */
    sealed class State {
        object Loading : State()
        data class Walk(
            val steps: Int,
            val durationMinutes: Int,
            val distanceMiles: Float
        ) : State()
        data class Location(
            val locationName: String,
            val isOutOfBattery: Boolean,
            val lastOnline: Date?
        ) : State()
    }

    /**
     * The initializer does not run the setter, so the card's texts stay empty until `state` is
     * first assigned.
     */
    var state: State = State.Loading
        set(value) {
            field = value

            // For a location with a known `lastOnline`, a blank duration falls back to "moments",
            // e.g. "Collar is out of battery • Last online moments ago". A null `lastOnline` shows
            // just "Location".
            titleTextView.text = when (value) {
                is State.Loading -> "Just a moment"
                is State.Walk -> "Walk"
                is State.Location -> value.lastOnline?.let { lastOnlineDate ->
                    val lastOnline =
                        lastOnlineDate.formattedDurationUntilNow().takeIf { it.isNotBlank() }
                            ?: "moments"
                    val connectionPrefix = if (value.isOutOfBattery) {
                        "Collar is out of battery"
                    } else {
                        "Searching for network"
                    }
                    "$connectionPrefix • Last online $lastOnline ago"
                } ?: "Location"
            }

            // Passing null gives the loading state no icon.
            iconValueUnitView1.setIcon(
                when (value) {
                    is State.Walk -> R.drawable.ic_paw
                    is State.Location -> R.drawable.ic_pin
                    else -> null
                }
            )
            iconValueUnitView1.value = when (value) {
                is State.Loading -> "Loading latest activity"
                is State.Walk -> value.steps.commaSeparated()
                is State.Location -> value.locationName
            }
            // Only walks carry a unit. The other states clear it with null.
            iconValueUnitView1.unit = when (value) {
                is State.Walk -> "steps"
                else -> null
            }

            // For example, durationMinutes 42 and distanceMiles 1.5 show "42 min" and "1.5 mi".
            if (value is State.Walk) {
                iconValueUnitView2.value = value.durationMinutes.toString()
                iconValueUnitView2.unit = "min"

                iconValueUnitView3.value = distanceFormatter.format(value.distanceMiles)
                iconValueUnitView3.unit = "mi"

                iconValueUnitView2.visibility = View.VISIBLE
                iconValueUnitView3.visibility = View.VISIBLE
            } else {
                // Hiding leaves the last walk's values in place. They are overwritten the next
                // time a walk state is set.
                iconValueUnitView2.visibility = View.GONE
                iconValueUnitView3.visibility = View.GONE
            }
        }

    /**
     * Each call replaces the button's previous listener.
     */
    fun onLostDogClicked(action: () -> Unit) = lostDogButton.setOnClickListener { action() }

    /**
     * Each call replaces the banner's text and its click listener.
     */
    fun showMessage(message: String, action: () -> Unit) {
        messageView.visibility = View.VISIBLE
        messageView.setOnClickListener { action() }
        messageTextView.text = message
    }

    /**
     * The text and listener are left as they are. The next `showMessage` overwrites both.
     */
    fun hideMessage() {
        messageView.visibility = View.GONE
    }

    init {
        lostDogButton = verticalLayout {
            // The card and the banner refer to this id through the RelativeLayout rules at 201 and
            // 229.
            id = R.id.lostDogButton

            verticalPadding = dip(8)
            horizontalPadding = dip(12)
            gravity = Gravity.CENTER
            elevation = dip(6).toFloat()
            background = rippleDrawable(
                rippleColor = context.getColor(R.color.white),
                cornerRadius = dip(4)
            )

            imageView(R.drawable.ic_dog) {
                scaleType = ImageView.ScaleType.FIT_CENTER
                imageTintList = ColorStateList.valueOf(context.getColor(R.color.red))
            }.lparams(width = dip(20), height = dip(20)) {
                bottomMargin = dip(2)
            }

            textView("LOST") {
                dinNarrowDemi(size = 12f, color = R.color.red)
                gravity = Gravity.CENTER
            }.lparams(width = wrapContent, height = wrapContent)
        }.lparams(width = wrapContent, height = wrapContent) {
            leftMargin = dip(4)
            rightMargin = dip(12)
            verticalMargin = dip(12)
            // Pinned to the parent's end edge, which is where the card's `leftOf` rule anchors.
            alignParentEnd()
        }

        // Matches the parent's width but is bounded on its right by the button, so it fills the
        // space to the button's left.
        activityView = verticalLayout {
            elevation = dip(1).toFloat()
            horizontalPadding = dip(8)
            gravity = Gravity.CENTER_VERTICAL
            // A clickable view consumes touches, so taps on the card do not reach views behind it.
            isClickable = true
            background = gradientDrawable(fillColor = context.getColor(R.color.white), cornerRadius = dip(4))

            titleTextView = textView {
                dinNarrowDemi(size = 12f, color = R.color.black50)
                singleLine = true
                isAllCaps = true
            }

            // The LinearLayout's default horizontal orientation puts the three views in a row.
            linearLayout {
                iconValueUnitView1 = iconValueUnitView {
                    unitPadding = dip(4)
                }

                // Starts hidden, which matches every state except a walk.
                iconValueUnitView2 = iconValueUnitView {
                    visibility = View.GONE
                }.lparams {
                    leftMargin = dip(8)
                }

                iconValueUnitView3 = iconValueUnitView {
                    visibility = View.GONE
                }.lparams {
                    leftMargin = dip(8)
                }
            }
        }.lparams(width = matchParent, height = wrapContent) {
            rightMargin = dip(4)
            leftMargin = dip(12)
            verticalMargin = dip(12)
            alignParentTop()
            leftOf(R.id.lostDogButton)
        }

        // Placed below the button and spanning the width minus its horizontal margins. It stays
        // GONE until `showMessage` is called.
        messageView = frameLayout {
            elevation = dip(4).toFloat()
            background = rippleDrawable(
                rippleColor = context.getColor(R.color.fiYellow),
                cornerRadius = dip(4)
            )
            padding = dip(8)
            visibility = View.GONE

            messageTextView = textView {
                gravity = Gravity.CENTER_VERTICAL
                dinNarrowDemi(size = 14f)
            }.lparams(width = wrapContent, height = wrapContent) {
                rightMargin = dip(16)
            }

            imageView(R.drawable.ic_caret) {
                scaleType = ImageView.ScaleType.FIT_CENTER
                imageTintList = ColorStateList.valueOf(context.getColor(R.color.black))
            }.lparams {
                width = dip(14)
                height = dip(14)
                // Inside the FrameLayout, this pins the caret to the end edge, vertically centred,
                // while the text sits at the start.
                gravity = Gravity.END or Gravity.CENTER_VERTICAL
            }
        }.lparams(width = matchParent, height = wrapContent) {
            below(R.id.lostDogButton)
            topMargin = dip(4)
            bottomMargin = dip(12)
            horizontalMargin = dip(12)
        }

        // Give the activity card and the lost dog button the same height once laid out
        when {
            // During construction the panel has not been laid out yet, so this branch only applies
            // if heights are already final. Otherwise the listener below waits for them.
            ViewCompat.isLaidOut(this) && !isLayoutRequested -> {
                // The shorter view is stretched to match the taller one, e.g. a 48px card beside a
                // 60px button becomes 60px tall.
                if (activityView.height < lostDogButton.height) {
                    activityView.updateLayoutParams { height = lostDogButton.height }
                } else {
                    lostDogButton.updateLayoutParams { height = activityView.height }
                }
            }
            else -> {
                addOnLayoutChangeListener(
                    object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(
                            view: View,
                            left: Int,
                            top: Int,
                            right: Int,
                            bottom: Int,
                            oldLeft: Int,
                            oldTop: Int,
                            oldRight: Int,
                            oldBottom: Int
                        ) {
                            // Removed before resizing, because `updateLayoutParams` requests
                            // another layout that would otherwise call this listener again. As a
                            // result the heights are matched only once, and later content changes
                            // are not equalized.
                            view.removeOnLayoutChangeListener(this)
                            // At this point both children have been measured and laid out, so
                            // their heights are real.
                            if (activityView.height < lostDogButton.height) {
                                activityView.updateLayoutParams { height = lostDogButton.height }
                            } else {
                                lostDogButton.updateLayoutParams { height = activityView.height }
                            }
                        }
                    }
                )
            }
        }
    }
}
