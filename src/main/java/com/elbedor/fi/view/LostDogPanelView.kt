/*
 * Shows the lost-dog-mode status panel: a fixed heading, three status lines, a battery indicator
 * and a red exit button, all laid out with Anko in the init block. Setting device, ongoingActivity
 * or petState re-renders through updateStatus, which changes nothing until both ongoingActivity
 * and petState are set. The collar state derived from petState chooses the text of each status
 * line. When the activity is certain and the pet is not offline, a coroutine rewrites the bottom
 * line every second with a countdown to a deadline 60 seconds after a new report is first seen.
 * That coroutine is cancelled on every re-render and on detach.
 */
package com.elbedor.fi.view

import android.content.Context
import android.content.res.ColorStateList
import android.widget.ImageButton
import android.widget.TextView

import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.formattedDurationUntilNow
import com.elbedor.fi.extensions.ovalDrawable
import com.elbedor.fi.model.DeviceModel
import com.elbedor.fi.model.OngoingActivityModel
import com.elbedor.fi.model.PetModel
import com.elbedor.fi.model.PetStateModel

import java.util.Calendar
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.alignParentEnd
import org.jetbrains.anko.alignParentStart
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.leftOf
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.wrapContent

class LostDogPanelView(context: Context) : _LinearLayout(context) {

    private lateinit var superStatusTextView: TextView
    private lateinit var statusTextView: TextView
    private lateinit var subStatusTextView: TextView
    private lateinit var exitButton: ImageButton
    private lateinit var batteryLevelView: BatteryLevelView

    /**
     * The report timestamp seen on the last countdown render; a differing value means a new
     * report, which resets the countdown deadline.
     */
    private var lastReportTimestamp: Date? = null
    /**
     * Always assigned before the countdown reads it, because the first pass through the countdown
     * branch finds lastReportTimestamp null and sets the deadline.
     */
    private lateinit var nextUpdateTimestamp: Date
    /**
     * At most one countdown runs at a time, because updateStatus cancels this job before it may
     * start a new one.
     */
    private var nextUpdateCountdownJob: Job? = null

    lateinit var pet: PetModel
    var device: DeviceModel? = null
        set(value) {
            field = value
            // Setting the device to null still re-renders the text but leaves the battery view
            // showing its previous values.
            updateStatus()
            value?.let {
                batteryLevelView.batteryPercent = it.batteryPercent
                batteryLevelView.isCharging = it.isCharging
            }
        }
    var ongoingActivity: OngoingActivityModel? = null
        set(value) {
            field = value
            updateStatus()
        }
    var petState: PetStateModel? = null
        set(value) {
            field = value
            updateStatus()
        }

    init {
        isClickable = true
        orientation = VERTICAL
        backgroundColor = context.getColor(R.color.white)

        relativeLayout {
            padding = dip(12)

            verticalLayout {
                textView {
                    singleLine = true
                    setAllCaps(true)
                    dinNarrowDemi(12f, R.color.red)
                    text = "Lost Dog Mode"
                }.lparams(width = wrapContent, height = wrapContent) {
                    verticalMargin = dip(4)
                }

                superStatusTextView = textView {
                    dinNarrowRegular(16f, R.color.black50)
                    singleLine = true
                }.lparams(width = wrapContent, height = wrapContent) {
                    bottomMargin = dip(4)
                }

                statusTextView = textView {
                    dinNarrowDemi(22f)
                    singleLine = true
                }.lparams(width = wrapContent, height = wrapContent) {
                    bottomMargin = dip(4)
                }

                subStatusTextView = textView {
                    dinNarrowRegular(16f, R.color.black50)
                    singleLine = true
                }
            }.lparams(width = wrapContent, height = wrapContent) {
                alignParentStart()
                // The text column and the battery view both anchor to the exit button through
                // R.id.button, which is assigned further down; RelativeLayout resolves these ids
                // at layout time, so declaration order does not matter.
                leftOf(R.id.button)
            }

            // The battery view is created with false as its second argument and has no extra
            // configuration.
            batteryLevelView = ankoView({ BatteryLevelView(it, false) }, theme = 0) {
            }.lparams {
                leftOf(R.id.button)
                topMargin = dip(4)
            }

            exitButton = imageButton {
                id = R.id.button
                padding = dip(8)
                imageTintList = ColorStateList.valueOf(context.getColor(R.color.red))
                background = ovalDrawable(strokeColor = context.getColor(R.color.red))
                setImageResource(R.drawable.ic_x)
            }.lparams(width = dip(40), height = dip(40)) {
                alignParentEnd()
                leftMargin = dip(18)
            }
        }
    }

    /**
     * Each call replaces any earlier listener, so only the most recent action runs on click.
     */
    fun onExit(action: () -> Unit) {
        exitButton.setOnClickListener { action() }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Re-rendering here restarts the countdown that was cancelled on detach.
        updateStatus()
    }

    override fun onDetachedFromWindow() {
        // The job runs in GlobalScope, which is not tied to this view, so it must be cancelled
        // here or it would keep writing to a detached view.
        nextUpdateCountdownJob?.cancel()
        super.onDetachedFromWindow()
    }

    private fun updateStatus() {
        // Both values are required, so the lines keep their previous text until each has been set
        // at least once.
        val ongoingActivity = ongoingActivity ?: return
        val petState = petState ?: return
        val ownerName = ongoingActivity.presentUser?.firstName
        val locationName = ongoingActivity.locationName ?: "Unknown location"

        val collarState = CollarState.forState(petState)

        superStatusTextView.text = when (collarState) {
            CollarState.CONNECTED_TO_USER -> "Collar is connected to ${ownerName ?: "owner"}'s phone"
            CollarState.CONNECTED_TO_BASE -> "Collar is connected to base"
            CollarState.CONNECTED_TO_WIFI -> "Collar is connected to WiFi"
            CollarState.ONLINE -> "Collar is connected to network"
            CollarState.OFFLINE -> "Collar searching for network..."
            CollarState.OUT_OF_BATTERY -> "Collar is out of battery"
        }

        statusTextView.text = when (collarState) {
            CollarState.CONNECTED_TO_USER -> "Within 50ft of ${ownerName ?: "owner"}"
            CollarState.CONNECTED_TO_BASE, CollarState.CONNECTED_TO_WIFI -> "At $locationName"
            CollarState.ONLINE -> if (ongoingActivity.isUncertain) "Acquiring GPS from satellite" else locationName
            // A blank duration falls back to "moments", giving "Last online moments ago".
            CollarState.OFFLINE, CollarState.OUT_OF_BATTERY -> "Last online ${ongoingActivity.lastReportTimestamp.formattedDurationUntilNow().ifBlank { null } ?: "moments"} ago"
        }

        // Produces "Last seen at Unknown location" when there is no location or owner, and appends
        // " w/ " plus the owner's first name when one is present.
        val lastTimeTogetherText = "Last seen at $locationName${ownerName?.let { " w/ $it" } ?: ""}"
        subStatusTextView.text = when (collarState) {
            CollarState.CONNECTED_TO_USER -> ""
            CollarState.CONNECTED_TO_BASE, CollarState.CONNECTED_TO_WIFI -> ""
            CollarState.ONLINE -> {
                if (ongoingActivity.isUncertain) {
                    lastTimeTogetherText
                } else {
                    ""
                }
            }
            CollarState.OFFLINE, CollarState.OUT_OF_BATTERY -> lastTimeTogetherText
        }

        // When the condition below fails, no new job starts and the bottom line keeps the text set
        // above.
        nextUpdateCountdownJob?.cancel()
        if (!ongoingActivity.isUncertain && !petState.isOffline) {
            // Only a new report resets the deadline, so later re-renders for the same report
            // continue the existing countdown instead of restarting it.
            if (lastReportTimestamp == null || ongoingActivity.lastReportTimestamp != lastReportTimestamp) {
                lastReportTimestamp = ongoingActivity.lastReportTimestamp
                nextUpdateTimestamp = Calendar.getInstance().run {
                    add(Calendar.SECOND, 60)
                    time
                }
            }
            // Refresh the countdown to the next expected report once per second
            nextUpdateCountdownJob = GlobalScope.launch {
                while (true) {
                    // Integer division truncates the value: 65 seconds left gives minutes 1 and
                    // seconds 5, shown as "1:05". Because the deadline is set 60 seconds ahead,
                    // this line starts at "1:00" or less.
                    val secs = (nextUpdateTimestamp.time - Date().time) / 1000
                    val minutes = secs / 60
                    val seconds = secs % 60
                    val nextUpdateTime = "$minutes:${if (seconds < 10) "0" else ""}$seconds"
                    withContext(Dispatchers.Main) {
                        // Once the deadline passes, the line switches to the acquiring message,
                        // and the loop keeps running until the job is cancelled.
                        subStatusTextView.text = if (secs > 0) "Next update in $nextUpdateTime" else "Acquiring GPS from satellite"
                    }
                    delay(1000)
                }
            }
        }

    }
}
