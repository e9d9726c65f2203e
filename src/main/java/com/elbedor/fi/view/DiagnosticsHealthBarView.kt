/*
 * Draws a horizontal bar with one weighted column per device connection mode, each a colored
 * section above a text label. The constructor builds the columns and records each one in
 * sectionViews. applyDiagnosticDetails later uses that map to fill in each section's duration text
 * and widen columns by their percentage. A pass posted after layout hides labels and clears
 * section text that no longer fit. Until applyDiagnosticDetails runs, every column has equal
 * weight.
 */
package com.elbedor.fi.view

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.LinearLayout
import android.widget.TextView
import com.elbedor.fi.R
import com.elbedor.fi.extensions.connectionRatioFor
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.shortDurationText
import com.elbedor.fi.graphql.fragment.DeviceDiagnosticDetails
import com.elbedor.fi.graphql.type.DeviceConnectionMode
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class DiagnosticsHealthBarView(context: Context, includeWifi: Boolean) : _LinearLayout(context) {
    /**
     * A hash map, so its iteration order is not the on-screen order, which is fixed by the order
     * in which the columns are added.
     */
    private val sectionViews = hashMapOf<DeviceConnectionMode, ViewGroup>()
    init {
        // listOfNotNull drops the WiFi slot when includeWifi is false, leaving four columns
        // instead of five.
        val connectionModeOrder = listOfNotNull(
                DeviceConnectionMode.BASE,
                DeviceConnectionMode.MOBILE,
                DeviceConnectionMode.GPS,
                if (includeWifi) DeviceConnectionMode.WIFI else null,
                DeviceConnectionMode.OFFLINE)

        connectionModeOrder.forEach { mode ->
            verticalLayout {
                textView {
                    // The same ids repeat in every column, so lookups must be scoped to one
                    // column's ViewGroup, as applyDiagnosticDetails does.
                    id = R.id.healthBarSection
                    horizontalPadding = dip(2)
                    // The else branch gives OFFLINE and any other mode a black section.
                    backgroundColor = when (mode) {
                        DeviceConnectionMode.BASE -> context.getColor(R.color.green)
                        DeviceConnectionMode.MOBILE -> context.getColor(R.color.dark_green)
                        DeviceConnectionMode.WIFI -> context.getColor(R.color.blue)
                        DeviceConnectionMode.GPS -> context.getColor(R.color.dark_red)
                        else -> context.getColor(R.color.black)
                    }

                    gravity = Gravity.CENTER
                    dinNarrowRegular(16.0f, color = R.color.white)
                    ellipsize = TextUtils.TruncateAt.END
                    minWidth = dip(16)
                    isSingleLine = true
                }.lparams(width = matchParent, height = dip(44)) {
                    bottomMargin = dip(4)
                }

                textView {
                    id = R.id.healthBarSectionLabel
                    horizontalPadding = dip(2)
                    gravity = Gravity.CENTER
                    ellipsize = TextUtils.TruncateAt.END
                    dinNarrowDemi(size = 14.0f)
                    isSingleLine = true
                    text = when (mode) {
                        DeviceConnectionMode.BASE -> "Base"
                        DeviceConnectionMode.MOBILE -> "Mobile"
                        DeviceConnectionMode.WIFI -> "WiFi"
                        DeviceConnectionMode.GPS -> "GPS"
                        else -> "Off"
                    }
                }
                // Here this is the column's vertical layout, the ViewGroup later searched and
                // reweighted.
                sectionViews[mode] = this
            }.lparams(width = 0, height = wrapContent) {
                rightMargin = dip(1)
                weight = 1.0f
            }
        }
    }

    fun applyDiagnosticDetails(details: DeviceDiagnosticDetails) {
        // A mode with no ratio in details is skipped and keeps its earlier text and weight.
        sectionViews.forEach { (mode, view: ViewGroup) ->
            val connectionRatio = details.connectionRatioFor(mode) ?: return@forEach

            val sectionView = view.findViewById<TextView>(R.id.healthBarSection)!!
            sectionView.text = connectionRatio.shortDurationText()

            val sectionLp = view.layoutParams as LinearLayout.LayoutParams
            // Each column keeps a base weight of 1 plus its share of the remaining 100 - n. For
            // example, with 5 columns and 40 percent: 1 + 40 * 95 / 100 = 39. If the percentages
            // total 100, the weights total 100.
            sectionLp.weight = 1 + connectionRatio.percent.toFloat() * (100 - sectionViews.size) / 100
            // Assigning the params back requests a new layout, so the changed weight takes effect.
            view.layoutParams = sectionLp
        }

        // Posted so the checks run after the relayout caused by the new weights, when each
        // TextView's layout reflects its new width.
        post {
            sectionViews.values.forEach { view ->
                val labelView = view.findViewById<TextView>(R.id.healthBarSectionLabel)!!
                // INVISIBLE rather than GONE keeps the label row's height, so the bar does not
                // shift vertically.
                labelView.visibility =
                        if (labelView.layout.getEllipsisCount(0) > 0) View.INVISIBLE else View.VISIBLE

                val sectionView = view.findViewById<TextView>(R.id.healthBarSection)!!
                // The colored block stays, and only text that would be truncated is removed.
                if (sectionView.layout.getEllipsisCount(0) > 0) {
                    sectionView.text = ""
                }
            }
        }
    }
}

/**
 * Anko DSL builder that passes includeWifi through to the constructor, then runs init.
 */
inline fun ViewManager.diagnosticsHealthBarView(includeWifi: Boolean, init: DiagnosticsHealthBarView.() -> Unit) = ankoView({ DiagnosticsHealthBarView(it, includeWifi) }, theme = 0) { init() }
