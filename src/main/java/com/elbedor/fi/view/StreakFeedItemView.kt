/*
 * Builds and fills a feed card for a daily-goal-streak event. createContentView sets the inherited
 * icon and title, then builds a white rounded card with a pet row and a streak row, keeping the
 * pet image and two text views in lateinit fields. bindFeedItem later writes the pet photo (or a
 * fallback dog icon), the pet name and the day count into those fields, and makes a click report
 * the pet id. createContentView must run before bindFeedItem, or reading the lateinit fields
 * throws.
 */
package com.elbedor.fi.view

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowBold
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.gradientDrawable
import com.elbedor.fi.extensions.ovalDrawable
import com.elbedor.fi.extensions.paktExtraBold
import com.elbedor.fi.extensions.rippleDrawable
import com.elbedor.fi.extensions.tint
import com.elbedor.fi.glide.GlideApp
import com.elbedor.fi.graphql.fragment.BasePetProfile
import com.elbedor.fi.graphql.fragment.FiFeedItemDetails
import com.bumptech.glide.request.RequestOptions
import org.jetbrains.anko._FrameLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

/**
 * onClick receives the id of the pet profile shown on the card.
 */
class StreakFeedItemView(context: Context, private val onClick: (String) -> Unit) :
    FeedItemView<FiFeedItemDetails.AsFiFeedGoalStreakItem>(context) {

    /**
     * These views are assigned only inside createContentView and written only by bindFeedItem.
     */
    private lateinit var petImageView: ImageView
    private lateinit var petNameTextView: TextView
    private lateinit var streakTextView: TextView

    override fun createContentView(frame: _FrameLayout): LinearLayout {
        // Horizontal padding is cleared and clipToOutline is on, so the icon is clipped to the
        // view's outline.
        iconView.apply {
            horizontalPadding = 0
            verticalPadding = context.dip(8)
            scaleType = ImageView.ScaleType.CENTER_CROP
            clipToOutline = true
        }
        // The !! throws if the drawable resource cannot be loaded.
        setIcon(frame.context.getDrawable(R.drawable.ic_shooting_star_padded)!!, frame.context.getColor(R.color.fiYellow))
        setTitle("Daily goal streak")

        return with(frame) {
            verticalLayout {
                elevation = context.dip(4).toFloat()

                val contentCornerRadius = context.dip(4)
                background = gradientDrawable(
                    fillColor = context.getColor(R.color.white),
                    cornerRadius = contentCornerRadius
                )
                // The ripple uses the same 4dp radius as the background, so press feedback stays
                // inside the rounded corners.
                foreground = rippleDrawable(
                    cornerRadius = contentCornerRadius
                )

                verticalPadding = context.dip(16)

                linearLayout {
                    horizontalPadding = context.dip(32)
                    gravity = Gravity.CENTER_VERTICAL

                    petImageView = imageView {
                        // The ring is set as a foreground, so it draws on top of the 48dp photo or
                        // the fallback icon.
                        foreground = ovalDrawable(
                            strokeColor = context.getColor(R.color.light_gray),
                            strokeWidth = context.dip(2)
                        )
                    }.lparams(context.dip(48), context.dip(48)) {
                        rightMargin = context.dip(12)
                    }

                    petNameTextView = textView {
                        dinNarrowBold(size = 22f, color = R.color.black)
                        singleLine = true
                    }

                    // Fixed suffix placed after the bold pet name; both are single-line, so a long
                    // name is not wrapped.
                    textView(" is on a roll!") {
                        dinNarrowLight(size = 22f, color = R.color.black)
                        singleLine = true
                    }
                }.lparams(matchParent, wrapContent)

                linearLayout {
                    leftPadding = context.dip(32)
                    gravity = Gravity.CENTER_VERTICAL

                    streakTextView = textView {
                        gravity = Gravity.CENTER_VERTICAL
                        paktExtraBold(size = 36f)
                        singleLine = true
                        isAllCaps = true
                    }

                    textView("Ongoing\nStreak") {
                        gravity = Gravity.CENTER_VERTICAL
                        dinNarrowRegular(size = 16f, color = R.color.black65)
                        isAllCaps = true
                    }.lparams(wrapContent, wrapContent) {
                        // A negative 2dp top margin pulls the two-line label up to line up with
                        // the large number beside it.
                        topMargin = -context.dip(2)
                        horizontalMargin = context.dip(8)
                    }

                    // Banner is as wide as the screen and gets clipped by the row
                    ankoView({ StreakBannerView(it, 7) }, theme = 0) {
                        horizontalPadding = context.dip(16)
                        // An 18dp radius on a 36dp-tall banner is half its height, so the ends are
                        // fully rounded.
                        background = gradientDrawable(
                            fillColor = context.getColor(R.color.fiYellow),
                            cornerRadius = context.dip(18)
                        )
                    }.lparams(context.dip(resources.configuration.screenWidthDp), context.dip(36))
                }.lparams(matchParent, matchParent) {
                    topMargin = context.dip(8)
                }
            }.lparams(matchParent, matchParent)
        }
    }

    override fun bindFeedItem(item: FiFeedItemDetails.AsFiFeedGoalStreakItem) {
        setTime(item.timestamp)

        // The !! throws if the pet carries no base profile fragment.
        val petProfile: BasePetProfile = item.pet.fragments.basePetProfile!!

        // Load the pet photo, or fall back to the default dog icon.
        val imageFullSize = petProfile.photos.first?.fragments?.photoDetails?.image?.fullSize
        // Each branch sets the padding itself: 0 lets the photo fill the 48dp circle, and 8dp
        // insets the fallback icon.
        imageFullSize?.let {
            petImageView.setPadding(0, 0, 0, 0)
            // The circle crop matches the oval ring drawn in the view's foreground.
            GlideApp.with(context).load(imageFullSize)
                .apply(RequestOptions.circleCropTransform()).into(petImageView)
        } ?: run {
            val padding = context.dip(8)
            petImageView.setPadding(padding, padding, padding, padding)
            val drawableId = R.drawable.ic_dog
            val color = context.getColor(R.color.white80)
            // The dog drawable is tinted white80; the !! throws if the resource is missing.
            val dog = context.getDrawable(drawableId)!!.tint(color)
            petImageView.setImageDrawable(dog)
        }

        with(petProfile) {
            petNameTextView.text = name
        }

        // For example, numDays 5 gives "5 day", which is shown as "5 DAY" because the view has
        // isAllCaps set.
        streakTextView.text = "${item.numDays.toString()} day"

        // The listener is set on the whole item view and captures this bind's pet id, replacing
        // any earlier listener.
        setOnClickListener {
            onClick(petProfile.id)
        }
    }
}
