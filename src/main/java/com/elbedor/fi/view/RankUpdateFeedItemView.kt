/*
 * Renders a feed card announcing a pet's new breed and overall rank. createContentView builds the
 * view tree once and assigns the lateinit view fields, and bindFeedItem then fills those views for
 * each item, so it must only run after createContentView. A scroll listener on the frame sets the
 * progress of a Lottie corner-peel animation from where the card sits vertically on screen.
 * Tapping the card passes the pet id to onClick, and tapping the peel builds a FeedRankModel from
 * the bound item and passes it to onShare.
 */
package com.elbedor.fi.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.view.Gravity
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowBold
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.extensions.gradientDrawable
import com.elbedor.fi.extensions.lottieAnimationView
import com.elbedor.fi.extensions.ovalDrawable
import com.elbedor.fi.extensions.rippleDrawable
import com.elbedor.fi.extensions.tint
import com.elbedor.fi.glide.GlideApp
import com.elbedor.fi.graphql.fragment.FiFeedItemDetails
import com.elbedor.fi.graphql.type.Gender
import com.elbedor.fi.model.BreedModel
import com.elbedor.fi.model.FeedRankModel
import com.bumptech.glide.request.RequestOptions

import org.jetbrains.anko._FrameLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

/**
 * onClick receives the pet profile id and onShare receives a FeedRankModel, both invoked from
 * listeners installed in bindFeedItem.
 */
class RankUpdateFeedItemView(context: Context,
                             private val onClick: (String) -> Unit,
                             private val onShare: (FeedRankModel) -> Unit) : FeedItemView<FiFeedItemDetails.AsFiFeedRankingUpdateItem>(context) {
    /**
     * These views are assigned while createContentView builds the layout; reading any of them
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var petImageView: ImageView
    private lateinit var petNameTextView: TextView
    private lateinit var breedRankView: RankView
    private lateinit var breedRankLabelView: TextView
    private lateinit var overallRankView: RankView
    private lateinit var peelView: LottieAnimationView

    /**
     * Reused by every scroll callback so the frequent scroll events do not allocate a new Rect
     * each time.
     */
    private val rect = Rect()

    override fun createContentView(frame: _FrameLayout): RelativeLayout = with(frame) {
        // Peel the card corner depending on where the card sits vertically on screen
        frame.viewTreeObserver.addOnScrollChangedListener {
            // Fills rect with only the on-screen visible part of the card in global coordinates,
            // so a partly scrolled-off card measures from its visible center.
            frame.getGlobalVisibleRect(rect)

            val centerY = rect.centerY()
            // Converts the screen height from dp to pixels to match rect; for example, a center at
            // 800px on a 1600px screen gives a ratio of 0.5.
            val centerYRatio = centerY / frame.dip(frame.resources.configuration.screenHeightDp).toFloat()

            // Ramps 0 to 1 between 0.3 and 0.5, holds 1 until 0.7, then ramps back to 0 by 0.9; a
            // ratio of 0.4 gives 0.5, and 0.8 gives 1 - 0.5 = 0.5. Within the ramps, the coerced
            // and raw ratios are equal, so using the raw value in the arithmetic is consistent.
            val progress = when (centerYRatio.coerceIn(0f, 1f)) {
                in 0f..0.3f -> 0f
                in 0.3f..0.5f -> (centerYRatio - 0.3f) / 0.2f
                in 0.5f..0.7f -> 1f
                in 0.7f..0.9f -> 1f - ((centerYRatio - 0.7f) / 0.2f)
                else -> 0f
            }

            // peelView is assigned further down in this method, and the listener only fires on
            // later scrolls, after the layout exists.
            peelView.progress = progress
        }

        setIcon(context.getDrawable(R.drawable.ic_star)!!.tint(context.getColor(R.color.fiYellow)), context.getColor(R.color.blackish))

        setTitle("Fi Ranking update")

        relativeLayout {
            // The background and ripple foreground share one corner radius, so the touch ripple is
            // clipped to the same rounded corners.
            elevation = dip(4).toFloat()

            val radius = dip(4)
            background = gradientDrawable(fillColor = context.getColor(R.color.blackish), cornerRadius = radius)
            foreground = rippleDrawable(cornerRadius = radius)

            // The -12dp margins push this faded star oval partly past the card's top-end corner.
            imageView(R.drawable.ic_star_oval) {
                imageTintList = ColorStateList.valueOf(context.getColor(R.color.white20))
            }.lparams(dip(58), dip(58)) {
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
                addRule(RelativeLayout.ALIGN_PARENT_END)
                topMargin = -dip(12)
                rightMargin = -dip(12)
            }

            // Added after the star, so the peel draws over it at the same top-end corner.
            peelView = lottieAnimationView {
                setAnimation(R.raw.anim_rank_card_peel)
            }.lparams {
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
                addRule(RelativeLayout.ALIGN_PARENT_END)
            }

            verticalLayout {
                verticalPadding = dip(16)
                horizontalPadding = dip(32)

                linearLayout {
                    gravity = Gravity.CENTER_VERTICAL

                    // The oval foreground draws a 2dp light-gray ring over the avatar whether a
                    // photo or the placeholder icon is shown.
                    imageView {
                        foreground = ovalDrawable(strokeColor = context.getColor(R.color.light_gray), strokeWidth = dip(2))
                    }.lparams(dip(48), dip(48)) {
                        rightMargin = dip(12)
                    }.let {
                        petImageView = it
                    }

                    petNameTextView = textView {
                        dinNarrowBold(22f, R.color.white)
                        singleLine = true
                    }

                    textView(" is ranked") {
                        dinNarrowLight(22f, R.color.white)
                        singleLine = true
                    }
                }.lparams(matchParent, wrapContent)

                // Both columns have weight 1, so the breed and overall ranks split the row width
                // equally.
                linearLayout {
                    verticalLayout {
                        gravity = Gravity.CENTER_HORIZONTAL

                        rankView {
                            unitTextView.textColor = context.getColor(R.color.yellow80)
                            valueTextView.textColor = context.getColor(R.color.fiYellow)
                        }.lparams(wrapContent, wrapContent).let {
                            breedRankView = it
                        }

                        // Text is left empty here because bindFeedItem fills it with a gendered
                        // phrase; the -8dp top margin tucks it under the rank value.
                        textView {
                            dinNarrowLight(14f, R.color.white80)
                            isAllCaps = true
                        }.lparams {
                            topMargin = -dip(8)
                        }.let {
                            breedRankLabelView = it
                        }
                    }.lparams {
                        weight = 1f
                    }

                    verticalLayout {
                        gravity = Gravity.CENTER_HORIZONTAL

                        rankView {
                            unitTextView.textColor = context.getColor(R.color.yellow80)
                            valueTextView.textColor = context.getColor(R.color.fiYellow)
                        }.lparams(wrapContent, wrapContent).let {
                            overallRankView = it
                        }

                        textView("of all Fi dogs") {
                            dinNarrowLight(14f, R.color.white80)
                            isAllCaps = true
                        }.lparams {
                            topMargin = -dip(8)
                        }
                    }.lparams {
                        weight = 1f
                    }
                }.lparams(matchParent, wrapContent)
            }.lparams(matchParent, matchParent)
        }.lparams(matchParent, matchParent)
    }

    override fun bindFeedItem(item: FiFeedItemDetails.AsFiFeedRankingUpdateItem) {
        setTime(item.timestamp)

        // The !! throws if the pet fragment carries no base profile.
        val profile = item.pet.fragments.basePetProfile!!

        // With a photo, the padding left by a previous placeholder is removed, and the image loads
        // circle-cropped.
        profile.photos.first?.fragments?.photoDetails?.image?.fullSize?.let {
            petImageView.setPadding(0, 0, 0, 0)
            GlideApp.with(context)
                    .load(it)
                    .apply(RequestOptions.circleCropTransform())
                    .into(petImageView)
        } ?: run {
            // Clearing cancels any earlier load into this reused view, so an old photo cannot
            // arrive after the placeholder is shown.
            GlideApp.with(context).clear(petImageView)
            val padding = dip(8)
            petImageView.setPadding(padding, padding, padding, padding)
            petImageView.setImageDrawable(context.getDrawable(R.drawable.ic_dog)!!.tint(context.getColor(R.color.white80)))
        }

        // Every gender other than MALE falls through to "her".
        breedRankLabelView.text = "of ${if (profile.gender == Gender.MALE) "his" else "her"} breed"
        petNameTextView.text = profile.name

        breedRankView.setValue(item.newBreedRank)

        overallRankView.setValue(item.newOverallRank)

        // Resets the peel on each bind; it only moves again on the next scroll event.
        peelView.setProgress(0f)

        setOnClickListener { onClick(profile.id) }

        // The share model is built at tap time from the bound item; the !! on breed throws then if
        // the profile has no breed.
        peelView.setOnClickListener {
            FeedRankModel(
                    petName = profile.name,
                    petAvatarUrl = profile.photos.first?.fragments?.photoDetails?.image?.fullSize,
                    rankDate = item.timestamp,
                    breed = BreedModel.fromBreedDetails(profile.breed!!.fragments.breedDetails, profile.isPurebred),
                    breedRank = item.newBreedRank,
                    overallRank = item.newOverallRank
            ).let(onShare)
        }
    }
}
