/*
 * Builds a pet's ongoing-activity card in code with Anko's DSL and fills it from a pet and its
 * state. The init block creates the view tree once and keeps references to the parts that bind
 * changes. Each bind call first runs reset to put those parts back to a neutral look, then sets
 * the photo, name, battery and status from the data. A tap on the card passes the bound pet to the
 * onClick given at construction. The status color lives in a field, so the Lottie color callback
 * set up in init always reads the value bind chose last.
 */
package com.elbedor.fi.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.text.inSpans
import androidx.core.text.toSpanned
import androidx.lifecycle.LifecycleObserver

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.formattedDurationUntilNow
import com.elbedor.fi.extensions.ovalDrawable
import com.elbedor.fi.extensions.rippleDrawable
import com.elbedor.fi.glide.GlideApp
import com.elbedor.fi.graphql.type.ObfuscatedReason
import com.elbedor.fi.graphql.type.OperationParamsMode
import com.elbedor.fi.model.PetModel
import com.elbedor.fi.model.PetStateModel
import com.bumptech.glide.request.RequestOptions

import org.jetbrains.anko.*
import org.jetbrains.anko.custom.ankoView

/**
 * Extends Anko's _FrameLayout so that child views can be declared with the DSL inside init. Its
 * single child is contentView, the card.
 */
class OngoingActivityFeedItemView(context: Context, private val onClick: (PetModel) -> Unit) : _FrameLayout(context), LifecycleObserver {
    /**
     * The card itself. It owns the ripple background and the click listener, which bind sets and
     * reset clears.
     */
    private val contentView: View
    /**
     * These fields are assigned inside init's DSL blocks. Reading any of them before init finishes
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var imageView: ImageView
    private lateinit var activityIconView: ImageView
    private lateinit var statusProgressView: ProgressBar
    private lateinit var statusIconView: LottieAnimationView
    private lateinit var statusTextView: TextView
    private lateinit var activityTextView: TextView
    private lateinit var durationTextView: TextView
    private lateinit var durationContainer: ViewGroup
    private lateinit var batteryLevelView: BatteryLevelView

    /**
     * The Lottie COLOR_FILTER callback reads this field whenever the animation draws. Changing it
     * in bind therefore retints the pulse without registering the callback again. It starts as
     * green.
     */
    private var statusColor: Int = context.getColor(R.color.green)
    private val black: Int = context.getColor(R.color.black)
    private val blue: Int = context.getColor(R.color.light_blue)

    init {
        // clipChildren and clipToPadding are turned off here and in the inner layouts so that the
        // status icon's negative margins can draw past its parents' bounds.
        contentView = linearLayout {
            clipChildren = false
            clipToPadding = false

            elevation = dip(4).toFloat()

            padding = dip(12)

            // The white rounded ripple fills the card and also shows touch feedback.
            background = rippleDrawable(
                    fillColor = context.getColor(R.color.white),
                    cornerRadius = dip(4)
            )

            frameLayout {
                imageView = imageView {

                }.lparams(width = dip(64), height = dip(64))

                // A small badge laid over the bottom-right corner of the 64dp photo. bind swaps
                // its image and recolors its oval background.
                activityIconView = imageView {
                    padding = dip(6)
                    imageTintList = ColorStateList.valueOf(context.getColor(R.color.black))
                    background = ovalDrawable(
                            context.getColor(R.color.gray),
                            context.getColor(R.color.white),
                            dip(2)
                    )
                }.lparams(width = dip(26), height = dip(26)) {
                    gravity = Gravity.END or Gravity.BOTTOM
                }
            }.lparams(width = wrapContent, height = wrapContent)

            frameLayout {
                clipChildren = false
                clipToPadding = false
                verticalLayout {
                    clipChildren = false
                    clipToPadding = false
                    linearLayout {
                        gravity = Gravity.CENTER_VERTICAL
                        statusProgressView = progressBar {
                            visibility = View.GONE
                            isIndeterminate = true
                            indeterminateTintList = ColorStateList.valueOf(context.getColor(R.color.black38))
                        }.lparams(width = dip(14), height = dip(14)) {
                            rightMargin = dip(4)
                        }

                        // With theme = 0, ankoView uses the parent context without wrapping it in
                        // a theme.
                        statusIconView = ankoView({ LottieAnimationView(it) }, theme = 0) {
                            clipToOutline = false
                            visibility = View.GONE
                            setAnimation(R.raw.anim_status_pulse)
                            // Tints the pulse animation with the current status color
                            addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER) {
                                PorterDuffColorFilter(statusColor, PorterDuff.Mode.SRC_ATOP)
                            }
                            // Loops once bind starts it.
                            repeatCount = LottieDrawable.INFINITE
                        }.lparams(width = dip(24), height = dip(24)) {
                            // The 24dp animation has -6dp margins on the top, bottom and left, and
                            // 0 on the right. It takes 24 - 6 = 18dp of width and 24 - 12 = 12dp
                            // of height in the row, while its pulse draws beyond that space.
                            margin = -dip(6)
                            rightMargin = dip(0)
                        }

                        // This text only shows before the first bind, because reset replaces it
                        // with "Loading".
                        statusTextView = textView("Loading latest activity...") {
                            singleLine = true
                            setAllCaps(true)
                            dinNarrowDemi(12f, R.color.black50)
                        }
                    }

                    activityTextView = textView {
                        dinNarrowRegular(22f, R.color.black65)
                    }.lparams {
                        topMargin = dip(4)
                    }

                    // Holds a divider, a clock icon, a DURATION label and the value. reset hides
                    // it, and only an activity whose shouldShowDuration is true shows it again.
                    durationContainer = verticalLayout {
                        view { backgroundColorResource = R.color.gray }.lparams(width = matchParent, height = dip(1)) {
                            verticalMargin = dip(8)
                        }

                        linearLayout {
                            gravity = Gravity.CENTER_VERTICAL
                            imageView {
                                imageTintList = ColorStateList.valueOf(context.getColor(R.color.black38))
                                setImageResource(R.drawable.ic_clock)
                            }.lparams(width = dip(12), height = dip(12)) {
                                rightMargin = dip(4)
                            }

                            textView("DURATION") {
                                dinNarrowDemi(12f, R.color.black50)
                            }.lparams {
                                rightMargin = dip(6)
                            }

                            durationTextView = textView {
                                singleLine = true
                                dinNarrowDemi(12f)
                            }
                        }.lparams(width = matchParent)
                    }.lparams(width = matchParent)
                }

                // Passes true to the BatteryLevelView constructor. It stays hidden until the pet
                // has a device.
                batteryLevelView = ankoView({ BatteryLevelView(it, true) }, theme = 0) {

                }.lparams {
                    gravity = Gravity.TOP or Gravity.END
                }
            }.lparams(width = matchParent) {
                leftMargin = dip(12)
            }
        }.lparams(width = matchParent) {
            horizontalMargin = dip(16)
            verticalMargin = dip(6)
        }
    }

    /**
     * Wrapping the body in reset().run gives bind a lambda that return@run can leave early. The
     * result is Unit either way. The branches inside the activity block end with return@activity,
     * which still falls through to the click listener at the end.
     */
    fun bind(pet: PetModel, petState: PetStateModel?) = reset().run {
        // Loads a circle-cropped photo. A null URL or a failed load shows the dog placeholder.
        GlideApp.with(context)
                .load(pet.primaryPhoto?.photoUrl)
                .apply(RequestOptions.circleCropTransform()
                .error(R.drawable.ic_dog_placeholder)
                .placeholder(R.drawable.ic_dog_placeholder))
                .into(imageView)

        // Shows only the bold black pet name. It stays when the state or ongoing activity is
        // missing, or when location access is denied. The branches below replace it otherwise.
        val loadingText = SpannableStringBuilder().apply {
            inSpans(ForegroundColorSpan(black)) {
                inSpans(StyleSpan(Typeface.BOLD)) {
                    append(pet.name)
                }
            }
        }

        activityTextView.text = loadingText.toSpanned()

        // Without a device, bind stops here. The battery stays hidden, the status stays "Loading"
        // and the click listener stays null, as reset left them.
        pet.device ?: return@run
        batteryLevelView.visibility = View.VISIBLE
        // pet.device is read again after the elvis check. This compiles only as a smart cast,
        // which needs device to be a stable val.
        batteryLevelView.batteryPercent = pet.device.batteryPercent
        batteryLevelView.isCharging = pet.device.isCharging

        run activity@{
            // A null state or a missing ongoing activity leaves reset's status text in place.
            val ongoingActivity = petState?.ongoingActivity ?: return@activity

            // Any reason other than HAS_ACCESS hides all activity detail. Only the status text
            // changes, and the duration row stays hidden.
            if (ongoingActivity.obfuscatedReason != ObfuscatedReason.HAS_ACCESS) {
                statusTextView.text = "Location Unavailable"
                return@activity
            }

            durationContainer.visibility = when (ongoingActivity.shouldShowDuration) {
                true -> View.VISIBLE
                false -> View.GONE
            }

            // The duration text is filled even when its container was just hidden.
            durationTextView.text = ongoingActivity.start
                    .formattedDurationUntilNow()

            // Offline and out of battery share one look: an empty gray badge, gray status text and
            // a "last seen" sentence. Out of battery takes priority, giving that label and no
            // spinner. Offline alone shows the spinner with "Searching for network...".
            if (petState.isOffline || petState.isOutOfBattery) {
                activityIconView.setImageDrawable(null)
                (activityIconView.background as GradientDrawable).color = ColorStateList.valueOf(context.getColor(R.color.gray))
                statusProgressView.visibility = when (petState.isOutOfBattery) {
                    true -> View.GONE
                    false -> View.VISIBLE
                }
                statusIconView.visibility = View.GONE
                statusTextView.textColorResource = R.color.black50
                statusTextView.text = when (petState.isOutOfBattery) {
                    true -> "Out of battery"
                    false -> "Searching for network..."
                }

                activityTextView.text = SpannableStringBuilder().apply {
                    inSpans(ForegroundColorSpan(black)) {
                        inSpans(StyleSpan(Typeface.BOLD)) {
                            append(pet.name)
                        }
                    }
                    append(" was last seen at ")
                    inSpans(ForegroundColorSpan(blue)) {
                        inSpans(UnderlineSpan()) {
                            // A null location name reads as, for example, "Max was last seen at
                            // Unknown location".
                            append(ongoingActivity.locationName ?: "Unknown location")
                        }
                    }
                }.toSpanned()

                return@activity
            }

            // Lost-dog mode replaces the walk/rest icon with an empty badge, and it turns both the
            // badge and the status red.
            val isLostDog = pet.device.operationParams.mode == OperationParamsMode.LOST_DOG

            if (isLostDog) {
                activityIconView.setImageDrawable(null)
            } else {
                // More than one trail point counts as a walk. A trail of 2 points gives the walk
                // icon, while 0 or 1 gives the rest icon.
                activityIconView.imageResource = when (ongoingActivity.locationTrail.size > 1) {
                    true -> R.drawable.ic_dog_walk
                    false -> R.drawable.ic_dog_rest
                }
            }
            (activityIconView.background as GradientDrawable).color = ColorStateList.valueOf(context.getColor(when (isLostDog) {
                true -> R.color.red
                false -> R.color.fiYellow
            }))

            statusProgressView.visibility = View.GONE
            statusIconView.visibility = View.VISIBLE
            // Posted so it starts once the row is in the window; a running pulse goes on.
            statusIconView.post { statusIconView.resumeAnimation() }
            // Setting this field is what retints the pulse, because the Lottie callback reads it
            // while drawing.
            statusColor = context.getColor(when (isLostDog) {
                true -> R.color.red
                false -> R.color.green
            })
            statusTextView.setTextColor(statusColor)
            statusTextView.text = when (isLostDog) {
                true -> "Lost Dog Mode"
                false -> "Live"
            }

            activityTextView.text = SpannableStringBuilder().apply {
                inSpans(ForegroundColorSpan(black)) {
                    inSpans(StyleSpan(Typeface.BOLD)) {
                        append(pet.name)
                    }
                }

                when {
                    // A lost dog, or a trail of at most one point, reads "Max is at Park". With no
                    // location name it reads "Max is resting". Any other case reads "Max is on a
                    // Walk", so a lost dog never reads as walking, even with a long trail.
                    isLostDog || ongoingActivity.locationTrail.size <= 1 -> {
                        append(" is ")
                        when (ongoingActivity.locationName) {
                            null -> append("resting")
                            else -> {
                                append("at ")
                                inSpans(ForegroundColorSpan(blue)) {
                                    inSpans(UnderlineSpan()) {
                                        append(ongoingActivity.locationName)
                                    }
                                }
                            }
                        }
                    }
                    else -> {
                        append(" is on a ")
                        inSpans(ForegroundColorSpan(blue)) {
                            inSpans(UnderlineSpan()) {
                                append("Walk")
                            }
                        }
                    }
                }
            }.toSpanned()
        }

        // Reached on every path past the device check, including the Location Unavailable and
        // offline branches.
        contentView.setOnClickListener {
            onClick.invoke(pet)
        }
    }

    /**
     * Puts every view that bind may change back to its neutral state, so a row reused for another
     * pet keeps none of the old photo, badge, texts, battery or listener.
     */
    private fun reset() {
        imageView.setImageDrawable(null)
        batteryLevelView.visibility = View.GONE
        durationContainer.visibility = View.GONE
        activityIconView.setImageDrawable(null)
        (activityIconView.background as GradientDrawable).color = ColorStateList.valueOf(context.getColor(R.color.gray))
        statusProgressView.visibility = View.GONE
        statusIconView.visibility = View.GONE
        statusTextView.textColorResource = R.color.black50
        statusTextView.text = "Loading"
        activityTextView.text = "--"
        // Clearing the listener means that when bind returns early for a pet without a device, a
        // tap cannot pass the previously bound pet to onClick.
        contentView.setOnClickListener(null)
    }
}
