/*
 * Builds a static share card for a pet's ranking, entirely in the constructor, from one
 * FeedRankModel. The chosen Style sets the background and a primary and secondary text color pair.
 * Every child below reads that pair, so the colors must be fixed before any child is built.
 * Because the root is a frame layout, the scribble image and the stats column share the same area.
 * The scribble is added first and so is drawn underneath.
 */
package com.elbedor.fi.view

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowBold
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.glide.GlideApp
import com.elbedor.fi.model.FeedRankModel
import com.bumptech.glide.request.RequestOptions
import java.text.SimpleDateFormat
import java.util.Locale
import org.jetbrains.anko._FrameLayout
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class ShareFeedRankView(context: Context, feedRank: FeedRankModel, val style: Style) : _FrameLayout(context) {

    /**
     * Only two styles exist, so the else branch in init handles BLACK as the dark variant.
     */
    enum class Style {
        YELLOW,
        BLACK
    }

    /**
     * The pattern gives an abbreviated month, the day without zero padding and a four-digit year.
     * Month names follow the device's default locale.
     */
    private val dateYearFormatter = SimpleDateFormat("MMM d, yyyy", Locale.getDefault())
    /**
     * Both fields are assigned once in init and are public, so code holding this view can reach
     * the scribble layer and the stats column separately.
     */
    val scribbleView: ImageView
    val statsView: LinearLayout

    init {
        // These hold color resource ids, not resolved colors. They are definitely assigned in both
        // branches of the when.
        val primaryTextColor: Int
        val secondaryTextColor: Int
        when (style) {
            Style.YELLOW -> {
                backgroundColorResource = R.color.fiYellow
                primaryTextColor = R.color.black
                secondaryTextColor = R.color.black50
            }
            else -> {
                backgroundColorResource = R.color.black
                primaryTextColor = R.color.white
                secondaryTextColor = R.color.white50
            }
        }

        scribbleView = imageView {
            // The id is resolved with context.getColor here because imageTintList needs a real
            // color, while the text helpers below are passed the id itself.
            imageTintList = ColorStateList.valueOf(context.getColor(primaryTextColor))
            // FIT_XY stretches the scribble to the full width, ignoring its aspect ratio.
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(R.drawable.img_rank_scribble)
        }.lparams(matchParent, wrapContent)
        statsView = verticalLayout {
            gravity = Gravity.CENTER
            verticalPadding = dip(32)
            imageView {
                scaleType = ImageView.ScaleType.FIT_CENTER
                val avatarUrl = feedRank.petAvatarUrl
                // A non-null URL is loaded by Glide and circle-cropped into the 96dp square set by
                // the lparams below.
                if (avatarUrl != null) {
                    GlideApp.with(context)
                        .load(avatarUrl)
                        .apply(RequestOptions.circleCropTransform())
                        .into(this)
                } else {
                    // No avatar available, show the default dog picture
                    imageResource = R.drawable.ic_dog_placeholder
                }
            }.lparams(dip(96), dip(96)) {
                topMargin = dip(8)
            }
            textView {
                topPadding = dip(16)
                gravity = Gravity.CENTER
                isAllCaps = true
                dinNarrowRegular(14f, secondaryTextColor)
                // isAllCaps above shows the formatted date in uppercase.
                text = dateYearFormatter.format(feedRank.rankDate)
            }.lparams(wrapContent, wrapContent)
            textView {
                dinNarrowBold(24f, primaryTextColor)
                bottomPadding = dip(16)
                // The pet name is inserted as stored, with no case change.
                text = "${feedRank.petName} is ranked:"
            }.lparams(wrapContent, wrapContent)
            verticalLayout {
                // This is a 1dp divider in the secondary color. matchParent inside a wrap-content
                // column makes it as wide as the widest rank row.
                view().apply { backgroundColorResource = secondaryTextColor }
                    .lparams(matchParent, dip(1))
                linearLayout {
                    gravity = Gravity.BOTTOM
                    rankView {
                        value = feedRank.breedRank
                        // Both of the rank view's text views take the primary color so the number
                        // matches the chosen style.
                        unitTextView.textColorResource = primaryTextColor
                        valueTextView.textColorResource = primaryTextColor
                    }
                    textView {
                        bottomPadding = dip(8)
                        leftPadding = dip(4)
                        // The 160dp cap makes long breed names wrap instead of widening the row.
                        maxWidth = dip(160)
                        dinNarrowDemi(16f, secondaryTextColor)
                        isAllCaps = true
                        // With isAllCaps set, the breed's plural name is shown uppercase, matching
                        // the hardcoded label in the second row.
                        text = "of all ${feedRank.breed.pluralName}"
                    }
                }.lparams(wrapContent, wrapContent) { bottomMargin = dip(8) }
                view().apply { backgroundColorResource = secondaryTextColor }
                    .lparams(matchParent, dip(1))
                linearLayout {
                    gravity = Gravity.BOTTOM
                    rankView {
                        value = feedRank.overallRank
                        unitTextView.textColorResource = primaryTextColor
                        valueTextView.textColorResource = primaryTextColor
                    }
                    textView {
                        bottomPadding = dip(8)
                        leftPadding = dip(4)
                        maxWidth = dip(160)
                        dinNarrowDemi(16f, secondaryTextColor)
                        // This label is written in uppercase directly, without isAllCaps, so "Fi"
                        // keeps its mixed case.
                        text = "OF ALL Fi DOGS"
                    }
                }.lparams(wrapContent, wrapContent)
            }.lparams(wrapContent, wrapContent)
        }.lparams(matchParent, wrapContent)
    }
}
