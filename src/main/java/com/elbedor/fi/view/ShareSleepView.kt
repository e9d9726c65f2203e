/*
 * Builds a shareable summary card of a pet's average rest from a RestSummaryGroup and the pet's
 * PetModel. The whole view tree is assembled once in the constructor with Anko builders: a date
 * header and title, a 200dp arc with a nap and a sleep percentage label, the pet's circular photo,
 * and a row of three stat columns. The nap and sleep minutes feed every section, so the
 * percentages and hour figures all come from the same nap, sleep and total values. The style
 * chooses only colours and background.
 */
package com.elbedor.fi.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.LinearLayout

import androidx.core.text.bold
import androidx.core.text.buildSpannedString

import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.format
import com.elbedor.fi.model.HourlyRestSummary
import com.elbedor.fi.model.PetModel
import com.elbedor.fi.model.RestSummaryGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import kotlin.math.roundToInt
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.wrapContent

/**
 * The constructor parameters are plain parameters rather than properties, so they are read only
 * while init builds the children and are not kept afterwards.
 */
class ShareSleepView(
    context: Context,
    pet: PetModel,
    rest: RestSummaryGroup,
    style: Style
) : _LinearLayout(context) {
    /**
     * PURPLE gives a dark gradient with white text; WHITE gives a white background with black
     * text.
     */
    enum class Style { PURPLE, WHITE }

    init {
        // Converting to Double makes nap / total a fractional division, and the same values drive
        // the arc ratio and all three hour figures.
        val nap = rest.averageNapMinutes.toDouble()
        val sleep = rest.averageSleepMinutes.toDouble()
        val total = nap + sleep
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        padding = dip(24)
        // Clipping is off here and in the inner frame so the arc labels can still draw, since
        // their negative margins push them past their parents' bounds.
        clipChildren = false

        if (style == Style.PURPLE) {
            // The gradient runs from black at the top to sleep purple at the bottom.
            background = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(
                    context.getColor(R.color.black),
                    context.getColor(R.color.sleep_purple)
                )
            )
        } else {
            backgroundColorResource = R.color.white
        }

        textView(rest.formattedDate) {
            gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            dinNarrowRegular(size = 16f, color = if (style == Style.PURPLE) R.color.white else R.color.black)
            isAllCaps = true
        }

        textView("${pet.name}'s Sleep") {
            gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            dinNarrowRegular(size = 16f, color = if (style == Style.PURPLE) R.color.white50 else R.color.black50)
            isAllCaps = true
        }

        frameLayout {
            clipChildren = false

            // Nap share of the total: 60 nap and 540 sleep minutes give 60 / 600 = 0.1, which is
            // shown as 10% nap and 90% sleep.
            val ratio = (nap / total).toFloat()
            // The arc view is kept in a local so its napArc and sleepArc angles can place the two
            // percentage labels.
            val arc = ankoView({ SleepArcView(it, ratio) }, theme = 0) {}.lparams(dip(200), dip(200)) {
                gravity = Gravity.CENTER
                verticalMargin = dip(40)
            }

            frameLayout {
                // The frame is turned by the end angle of the nap arc, using View.rotation in
                // degrees, which moves its right edge onto that point of the arc.
                rotation = arc.napArc.start + arc.napArc.sweep

                verticalLayout {
                    gravity = Gravity.CENTER

                    // Counter-rotate so the label stays upright at the arc's end
                    rotation = -this@frameLayout.rotation

                    imageView {
                        imageTintList = ColorStateList.valueOf(context.getColor(R.color.white))
                        imageResource = R.drawable.ic_nap
                    }.lparams(dip(12), dip(12))

                    textView("${(ratio * 100f).roundToInt()}%") {
                        dinNarrowRegular(size = 16f, color = R.color.white)
                    }.lparams(wrapContent, wrapContent)
                }.lparams(dip(40), wrapContent) {
                    gravity = Gravity.RIGHT
                    rightMargin = -dip(20)
                }
            }.lparams(dip(200), wrapContent) {
                gravity = Gravity.CENTER
            }

            frameLayout {
                // This repeats the nap label's placement, using the end angle of the sleep arc.
                rotation = arc.sleepArc.start + arc.sleepArc.sweep

                verticalLayout {
                    gravity = Gravity.CENTER

                    // Counter-rotate so the label stays upright at the arc's end
                    rotation = -this@frameLayout.rotation

                    imageView {
                        imageTintList = ColorStateList.valueOf(context.getColor(R.color.white))
                        imageResource = R.drawable.ic_moon
                    }.lparams(dip(12), dip(12))

                    // The sleep share is the remainder of the same ratio, so the two labels are
                    // taken from a single value.
                    textView("${((1 - ratio) * 100f).roundToInt()}%") {
                        dinNarrowRegular(size = 16f, color = R.color.white)
                    }.lparams(wrapContent, wrapContent)
                }.lparams(dip(40), wrapContent) {
                    gravity = Gravity.RIGHT
                    rightMargin = -dip(20)
                }
            }.lparams(dip(200), wrapContent) {
                gravity = Gravity.CENTER
            }

            // Glide loads the photo URL with a circle crop into a 94dp view that is centred inside
            // the arc.
            imageView {
                Glide.with(context)
                    .load(pet.primaryPhoto?.photoUrl)
                    .apply(RequestOptions.circleCropTransform())
                    .into(this)
            }.lparams(dip(94), dip(94)) {
                gravity = Gravity.CENTER
            }
        }

        // The three stat columns each have zero width and weight 1, so they split the row equally.
        linearLayout {
            ankoView({ VerticalStatView(it) }, theme = 0) {
                valueView.textColorResource = if (style == Style.PURPLE) R.color.white else R.color.black
                labelView.textColorResource = if (style == Style.PURPLE) R.color.white50 else R.color.black
                valueView.text = buildSpannedString {
                    // Minutes are converted to hours before formatting; for example, 540 sleep
                    // minutes become 9.0 hours.
                    bold { append(sleep.toDuration(DurationUnit.MINUTES).toDouble(DurationUnit.HOURS).format("0.#")) }
                    append("hr")
                }
                // Hourly summaries show bare labels, and every other summary gets a per-night or
                // per-day suffix.
                labelView.text = if (rest is HourlyRestSummary) "SLEEP" else "SLEEP/NIGHT"
                // Setting the tint to null lets the circle icon keep its own drawable colours.
                iconView.imageTintList = null
                iconView.setImageResource(R.drawable.ic_moon_circle)
            }.lparams(0, wrapContent) {
                weight = 1f
            }

            ankoView({ VerticalStatView(it) }, theme = 0) {
                valueView.textColorResource = if (style == Style.PURPLE) R.color.white else R.color.black
                labelView.textColorResource = if (style == Style.PURPLE) R.color.white50 else R.color.black
                valueView.text = buildSpannedString {
                    bold { append(nap.toDuration(DurationUnit.MINUTES).toDouble(DurationUnit.HOURS).format("0.#")) }
                    append("hr")
                }
                labelView.text = if (rest is HourlyRestSummary) "NAP" else "NAP/DAY"
                iconView.imageTintList = null
                iconView.setImageResource(R.drawable.ic_nap_circle)
            }.lparams(0, wrapContent) {
                weight = 1f
            }

            ankoView({ VerticalStatView(it) }, theme = 0) {
                valueView.textColorResource = if (style == Style.PURPLE) R.color.white else R.color.black
                labelView.textColorResource = if (style == Style.PURPLE) R.color.white50 else R.color.black
                valueView.text = buildSpannedString {
                    bold { append(total.toDuration(DurationUnit.MINUTES).toDouble(DurationUnit.HOURS).format("0.#")) }
                    append("hr")
                }
                labelView.text = if (rest is HourlyRestSummary) "TOTAL" else "TOTAL/DAY"
                // Only the total icon is tinted, using the style's half-opacity colour.
                iconView.setImageResource(R.drawable.ic_dog_rest)
                iconView.imageTintList = ColorStateList.valueOf(
                    context.getColor(if (style == Style.PURPLE) R.color.white50 else R.color.black50)
                )
            }.lparams(0, wrapContent) {
                weight = 1f
            }
        }
    }
}
