/*
 * Builds a small bordered card that summarizes a device for a named pet, stacked vertically as a
 * labelled text section, a 1dp divider and a footer row. The footer shows the battery level at its
 * start and a connection-state badge at its end. Everything is built once in init from the
 * constructor arguments, and the class exposes no setters, so showing changed data means building
 * a new instance.
 */
package com.elbedor.fi.view

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.widget.ImageView

import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.gradientDrawable
import com.elbedor.fi.extensions.ovalDrawable
import com.elbedor.fi.model.AccountModel
import com.elbedor.fi.model.DeviceConnectionStateModel
import com.elbedor.fi.model.DeviceModel

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * The constructor parameters are read only inside init and are not kept as properties.
 */
class ConnectionStatusAnnotationView(
    context: Context,
    petName: String,
    pairedUser: AccountModel?,
    device: DeviceModel
) : _LinearLayout(context) {
    init {
        orientation = VERTICAL
        // Keeps the card at least 140dp wide even when the pet name and user name are short.
        minimumWidth = dip(140)
        background = gradientDrawable(
            fillColor = context.getColor(R.color.white),
            strokeColor = context.getColor(R.color.gray),
            cornerRadius = dip(4)
        )

        verticalLayout {
            padding = dip(8)
            textView {
                text = "DOG"
                dinNarrowDemi(12F, R.color.black50)
            }
            textView {
                text = petName
                dinNarrowDemi(16F)
                singleLine = true
                ellipsize = TextUtils.TruncateAt.END
            }
            // The label and the name below it appear only with a paired user; inside this block
            // Kotlin smart-casts pairedUser to non-null, so firstName needs no null check.
            if (pairedUser != null) {
                textView {
                    text = "WITH"
                    dinNarrowDemi(12F, R.color.black50)
                }.lparams {
                    topMargin = dip(6)
                }
                textView {
                    // For PAIRED_SELF the line reads "You"; every other state shows the paired
                    // user's first name.
                    text = if (device.connectionState.stateType == DeviceConnectionStateModel.StateType.PAIRED_SELF) "You" else pairedUser.firstName
                    dinNarrowRegular(16F)
                    singleLine = true
                    ellipsize = TextUtils.TruncateAt.END
                }
            }
        }
        // A full-width 1dp gray line separates the text section from the footer.
        view {
            backgroundColorResource = R.color.gray
        }.lparams(matchParent, dip(1))
        // A FrameLayout stacks its children, so the battery view and the badge share one row and
        // are placed only by their gravity, start and end.
        frameLayout {
            padding = dip(8)
            ankoView({ BatteryLevelView(it, false) }, theme = 0) {
                batteryPercent = device.batteryPercent
            }.lparams(wrapContent, wrapContent) {
                gravity = Gravity.CENTER_VERTICAL
            }
            // Used as a statement, so each branch adds at most one child, always pinned to the end
            // of the row.
            when (device.connectionState.stateType) {
                // BASE, WIFI and CELLULAR differ only in the drawable and show a 16dp icon,
                // smaller than the 18dp letter badges.
                DeviceConnectionStateModel.StateType.BASE -> imageView {
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    setImageResource(R.drawable.ic_base)
                }.lparams(dip(16), dip(16)) {
                    gravity = Gravity.END or Gravity.CENTER_VERTICAL
                }
                DeviceConnectionStateModel.StateType.WIFI -> imageView {
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    setImageResource(R.drawable.ic_wifi)
                }.lparams(dip(16), dip(16)) {
                    gravity = Gravity.END or Gravity.CENTER_VERTICAL
                }
                DeviceConnectionStateModel.StateType.CELLULAR -> imageView {
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    setImageResource(R.drawable.ic_cell)
                }.lparams(dip(16), dip(16)) {
                    gravity = Gravity.END or Gravity.CENTER_VERTICAL
                }
                // With no paired user this branch adds nothing, leaving the end of the row empty;
                // otherwise it shows the uppercased first letter, e.g. "maria" becomes "M", on an
                // outlined blue circle.
                DeviceConnectionStateModel.StateType.PAIRED ->
                    if (pairedUser != null) textView {
                        text = pairedUser.firstName.first().toString().uppercase()
                        dinNarrowRegular(10F, R.color.blue)
                        gravity = Gravity.CENTER
                        background = ovalDrawable(strokeColor = context.getColor(R.color.blue))
                    }.lparams(dip(18), dip(18)) {
                        gravity = Gravity.END or Gravity.CENTER_VERTICAL
                    }
                // Same initial as PAIRED, but white on a filled blue circle instead of blue on an
                // outline.
                DeviceConnectionStateModel.StateType.PAIRED_SELF ->
                    if (pairedUser != null) textView {
                        text = pairedUser.firstName.first().toString().uppercase()
                        dinNarrowRegular(10F, R.color.white)
                        gravity = Gravity.CENTER
                        background = ovalDrawable(context.getColor(R.color.blue))
                    }.lparams(dip(18), dip(18)) {
                        gravity = Gravity.END or Gravity.CENTER_VERTICAL
                    }
                // Always adds a "?" badge, whether or not a user is paired.
                DeviceConnectionStateModel.StateType.UNKNOWN -> textView {
                    text = "?"
                    dinNarrowRegular(10F, R.color.blue)
                    gravity = Gravity.CENTER
                    background = ovalDrawable(strokeColor = context.getColor(R.color.blue))
                }.lparams(dip(18), dip(18)) {
                    gravity = Gravity.END or Gravity.CENTER_VERTICAL
                }
            }
        }.lparams(matchParent, wrapContent)
    }
}
