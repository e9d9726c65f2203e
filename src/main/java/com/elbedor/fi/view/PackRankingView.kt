/*
 * Builds a rounded, tappable card for one pack that shows its avatar, its name and a live step
 * counter in the top row, and its rank, its weekly rank change and an optional notice in the
 * bottom row. The whole layout is created once in init with the Anko DSL, and the views that
 * change are kept in lateinit fields for bind to fill from a PackWithRankingModel and three access
 * flags. For the step counter, bind stores a closure that launches a coroutine to refresh the
 * ticker every two seconds. onAttachedToWindow starts that closure, and onDetachedFromWindow
 * cancels it, so the loop runs only while the card is on screen.
 */
package com.elbedor.fi.view

import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.bold
import androidx.core.text.buildSpannedString
import androidx.core.text.color
import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.gradientDrawable
import com.elbedor.fi.extensions.rippleDrawable
import com.elbedor.fi.extensions.startOfDay
import com.elbedor.fi.model.PackWithRankingModel
import com.robinhood.ticker.TickerUtils
import com.robinhood.ticker.TickerView
import java.text.NumberFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.sp
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent
import kotlin.math.roundToInt

class PackRankingView(context: Context) : _LinearLayout(context) {

    /**
     * US locale gives comma grouping, so 1234567 is shown as "1,234,567". It is created on the
     * first refresh.
     */
    internal val numberFormatter by lazy { NumberFormat.getNumberInstance(Locale.US) }
    /**
     * Handle of the running refresh loop. It is set to null on detach so the attach check sees no
     * active job.
     */
    private var stepsAnimJob: Job? = null
    /**
     * Kept after bind so the same loop can be restarted each time the view is reattached.
     */
    private var stepsAnimStart: (() -> Unit)? = null

    internal lateinit var totalStepsTextView: TickerView
    private lateinit var imageOrAbbreviationView: ImageOrAbbreviationView
    private lateinit var nameTextView: TextView
    private lateinit var rankView: RankView
    private lateinit var rankChangeView: RankChangeView
    private lateinit var rankChangeContainer: View
    private lateinit var noticeTextView: TextView

    init {
        padding = context.dip(16)
        orientation = VERTICAL
        // The background and the ripple share a 16dp radius, so the touch feedback follows the
        // rounded corners.
        background = gradientDrawable(context.getColor(R.color.white), cornerRadius = dip(16))
        foreground = rippleDrawable(cornerRadius = dip(16))

        linearLayout {
            // ROW NUMBER 1
            // PACK AVATAR | PACK NAME, TOTAL STEPS
            gravity = Gravity.CENTER_VERTICAL
            imageOrAbbreviationView = ankoView({ ImageOrAbbreviationView(it) }, theme = 0) {
            }.lparams(dip(56), dip(56))
            verticalLayout {
                leftPadding = dip(12)
                nameTextView = textView {
                    singleLine = true
                    ellipsize = TextUtils.TruncateAt.END
                    dinNarrowRegular(24F, R.color.light_blue)
                }.lparams(matchParent, wrapContent)
                linearLayout {
                    gravity = Gravity.CENTER_VERTICAL

                    imageView {
                        imageTintList = ColorStateList.valueOf(context.getColor(R.color.black50))
                        setImageResource(R.drawable.ic_paw)
                    }.lparams(dip(12), dip(12)) {
                        rightMargin = dip(4)
                    }

                    // The number character list lets the ticker roll between digit values when the
                    // text changes, not just swap the text.
                    totalStepsTextView = ankoView({ TickerView(it) }, theme = 0) {
                        val typeface = ResourcesCompat.getFont(context, R.font.din_narrow_bold)
                        setTypeface(typeface)
                        setCharacterLists(TickerUtils.provideNumberList())
                        // sp(12) turns 12sp into pixels before the size is passed in.
                        setTextSize(sp(12).toFloat())
                    }


                    textView {
                        dinNarrowRegular(12F, R.color.black50)
                        setText(" steps this month")
                    }
                }.lparams(matchParent, wrapContent)
            }.lparams(matchParent, wrapContent)
            // END ROW NUMBER 1
        }.lparams(matchParent, wrapContent) {
            bottomMargin = dip(8)
        }

        linearLayout {
            // ROW NUMBER 2
            // RANK | CHANGE THIS WEEK

            leftPadding = dip(48 + 16 + 4)

            // COLUMN 1
            verticalLayout {
                linearLayout {
                    gravity = Gravity.CENTER_VERTICAL
                    imageView {
                        scaleType = ImageView.ScaleType.FIT_CENTER
                        setImageResource(R.drawable.ic_star_outline)
                    }.lparams(dip(10), dip(10))

                    textView {
                        leftPadding = dip(4)
                        dinNarrowRegular(14F, R.color.black50)
                        setText("RANK")
                    }
                }

                rankView = ankoView({ RankView(it, null) }, theme = 0) {
                    leftPadding = dip(14)
                    valueTextView.dinNarrowLight(48F)
                    valueTextView.topPadding = -dip(2)
                    unitTextView.textSize = 12F
                    unitTextView.setAllCaps(false)
                }.lparams {
                    // A negative margin pulls the large 48sp value up toward its small caption
                    // row.
                    topMargin = -dip(8)
                }

            }.lparams(width = 0) {
                // Row two splits its width 4:3:4. With the notice gone, rank takes 4/7 and the
                // change column takes 3/7.
                weight = 4F
            }
            // END COLUMN 1

            // COLUMN 2

            rankChangeContainer = verticalLayout {
                linearLayout {
                    gravity = Gravity.CENTER_VERTICAL
                    imageView {
                        scaleType = ImageView.ScaleType.FIT_CENTER
                        setImageResource(R.drawable.ic_up_down_arrows)
                    }.lparams(dip(10), dip(10))

                    textView {
                        leftPadding = dip(4)
                        dinNarrowRegular(14F, R.color.black50)
                        setText("THIS WEEK")
                    }
                }

                rankChangeView = ankoView({ RankChangeView(it) }, theme = 0) {
                    leftPadding = dip(14)
                    topPadding = -dip(2)
                    valueView.dinNarrowLight(48F)
                }.lparams {
                    topMargin = -dip(8)
                }
            }.lparams(width = 0) {
                weight = 3F
            }

            noticeTextView = textView {
                horizontalPadding = dip(4)
                setLineSpacing(0F, 1.2f)
                dinNarrowLight(12F)
                // Stays hidden until bind finds a notice to show.
                visibility = View.GONE
            }.lparams(width = 0) {
                weight = 4F
            }

            // END ROW NUMBER 2
        }.lparams(matchParent, wrapContent) {
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The loop starts only if none is running, so a reattach never runs two loops that write
        // to the same ticker.
        if (stepsAnimJob?.isActive != true) stepsAnimStart?.invoke()
    }

    override fun onDetachedFromWindow() {
        // Cancelling before super stops the updates as soon as the view leaves the window.
        stepsAnimJob?.cancel()
        stepsAnimJob = null
        super.onDetachedFromWindow()
    }

    /**
     * Fills every dynamic view. When called again for a recycled card, it replaces the previous
     * model's loop, notice and rank display.
     */
    fun bind(model: PackWithRankingModel, actingPetIsSubject: Boolean, actingPetIsFollower: Boolean, hasSubscription: Boolean) {
        imageOrAbbreviationView.setImage(model.pack)
        nameTextView.text = model.pack.name

        // Stops the loop of any earlier model so it cannot keep writing old counts.
        stepsAnimJob?.cancel()
        // Only stored here, not run. It is started below if attached, or later by
        // onAttachedToWindow.
        stepsAnimStart = {
        stepsAnimJob = GlobalScope.launch(Dispatchers.Main) {
            val baselineSteps = model.pack.totalRankedSteps
            // Integer division drops fractions. A baseline of 2,592,000 gives 86,400, then 3,600,
            // then 60, then 1 step per second. Any baseline under 2,592,000 gives 0, so only the
            // jitter is added.
            val stepMultiplier = (baselineSteps / 30L) / 24L / 60L / 60L // steps per second over a 30-day month

            while (true) {
                // Seconds since local midnight times the rate. At 10:00 with a rate of 1, this
                // adds 36,000.
                val thisMonthsRealSteps = (Date().time - startOfDay().time) / 1000L * stepMultiplier
                // A value from 0 up to 10 that rounds to 0..10, so the ticker moves on every
                // refresh even with a rate of 0.
                val randomAdd = Math.random() * 10
                totalStepsTextView.text = numberFormatter.format(baselineSteps + thisMonthsRealSteps + randomAdd.roundToInt()) // baseline steps + steps extrapolated since start of day + random jitter
                val delayMillis = 2000L
                // Cancellation ends the endless loop at this suspension point.
                delay(delayMillis)
            }
        }
        }
        // When detached, start is left to onAttachedToWindow.
        if (isAttachedToWindow) stepsAnimStart?.invoke()

        // The first matching case wins. Without a subscription, the upgrade text shows even for a
        // pending rank. With one, the "added" text shows only if the acting pet is the subject and
        // the rank is pending.
        val notice : CharSequence? = when {
            !hasSubscription -> {
                buildSpannedString {
                    color(context.getColor(R.color.light_blue)) {
                        bold { append("Upgrade to a GPS plan\n") }
                    }
                    append("to access more in depth rankings")
                }
            }
            actingPetIsSubject && model.rank.isPending -> {
                buildSpannedString {
                    color(context.getColor(R.color.light_blue)) {
                        bold { append("You've been added!\n") }
                    }
                    append("Your rank will appear here shortly, so check back soon.")
                }
            }
            else -> null
        }

        if (notice != null) {
            noticeTextView.visibility = View.VISIBLE
            noticeTextView.text = notice
        } else {
            noticeTextView.visibility = View.GONE
        }

        // The exact number is shown only with a subscription, for a subject or follower, and below
        // 1000. Rank 1500 with full access still shows the percentile.
        if (!hasSubscription || (!actingPetIsSubject && !actingPetIsFollower) || model.rank.number >= 1000 ) {

            rankView.setPercentile(model.rank.percentile)
        } else {
            rankView.setValue(model.rank.number)
        }
        // The change column is hidden under the same access rules, or while the rank is pending,
        // and its weight then goes to the other columns.
        if (!hasSubscription || (!actingPetIsSubject && !actingPetIsFollower) || model.rank.isPending) {
            rankChangeContainer.visibility = View.GONE
        } else {
            rankChangeContainer.visibility = View.VISIBLE
            rankChangeView.setAmount(model.rank.change)
        }



    }
}
