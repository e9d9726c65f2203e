/*
 * Builds a shareable pack-ranking card entirely in code with Anko, top to bottom: a header with
 * today's date, the pack name and the pack image, then the featured pet's photo, name, rank, step
 * count and weekly change, then a thin divider and one compact row for each other ranking. The
 * chosen Style is turned into four color resource IDs once, as fields, and every section reuses
 * them. The featured pet's rank alone decides whether every row shows rank numbers or percentiles.
 * Nothing is rebuilt after init, so the card reflects the models as they were at construction.
 */
package com.elbedor.fi.view

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import com.elbedor.fi.R
import com.elbedor.fi.extensions.commaSeparated
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.format
import com.elbedor.fi.extensions.ovalDrawable
import com.elbedor.fi.extensions.paktExtraBold
import com.elbedor.fi.glide.GlideApp
import com.elbedor.fi.model.PackModel
import com.elbedor.fi.model.PetWithRankingModel
import com.bumptech.glide.request.RequestOptions
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import java.util.Date

class SharePackRankingView(
        context: Context,
        val pack: PackModel,
        val featuredRanking: PetWithRankingModel,
        val otherRankings: List<PetWithRankingModel>,
        val style: Style
): _LinearLayout(context) {

    /**
     * These color fields hold resource IDs, not resolved colors, and are declared above init so
     * they are set before init reads them. Each when covers every Style value, so a new style
     * needs a branch in all four.
     */
    private val backgroundColor: Int = when (style) {
        Style.YELLOW -> R.color.fiYellow
        Style.BLACK -> R.color.black
    }

    private val primaryTextColor: Int = when (style) {
        Style.YELLOW -> R.color.black
        Style.BLACK -> R.color.white
    }

    /**
     * Secondary differs from primary only in the BLACK style, where it gives a yellow accent for
     * pack name and rank figures.
     */
    private val secondaryTextColor: Int = when (style) {
        Style.YELLOW -> R.color.black
        Style.BLACK -> R.color.fiYellow
    }

    /**
     * The muted color is used for other pets' names, the divider line and a zero weekly change.
     */
    private val tertiaryTextColor: Int = when (style) {
        Style.YELLOW -> R.color.black80
        Style.BLACK -> R.color.white80
    }

    // From rank 1000 on, the percentile is shown instead of the rank number
    private val showRankNumber = featuredRanking.rank.number < 1000

    enum class Style {
        BLACK, YELLOW
    }

    init {
        backgroundColorResource = backgroundColor
        padding = dip(24)
        orientation = VERTICAL
        gravity = Gravity.CENTER

        // The text column and the pack image overlap in this frame; the 40dp right padding equals
        // the image width, so text at the end cannot run under the image placed at END.
        frameLayout {

            verticalLayout {
                rightPadding = dip(40)

                textView {
                    isAllCaps = true
                    dinNarrowDemi(16f, primaryTextColor)

                    // The date is the moment the view is built, not a date carried by the ranking
                    // data.
                    text = format(Date(), "MMM d")
                }

                textView {
                    isAllCaps = true
                    dinNarrowRegular(16f, secondaryTextColor)

                    text = "${pack.name} Rankings"
                }
            }.lparams(matchParent, wrapContent)

            imageOrAbbreviationView {
                setImage(pack)
            }.lparams(dip(40), dip(40)) {
                gravity = Gravity.END
            }

        }.lparams(matchParent, wrapContent) {
            bottomMargin = dip(48)
        }

        imageView {

            // The gray oval shows behind the circle-cropped photo. A pet with no primary photo
            // passes a null URL, and Glide then shows the placeholder drawable set as the error
            // image.
            background = ovalDrawable(context.getColor(R.color.light_gray))

            GlideApp.with(context)
                    .load(featuredRanking.pet.primaryPhoto?.photoUrl)
                    .apply(RequestOptions
                            .circleCropTransform()
                            .error(R.drawable.ic_dog_placeholder)
                            .placeholder(R.drawable.ic_dog_placeholder))
                    .into(this)

        }.lparams(dip(70), dip(70)) {
            bottomMargin = dip(12)
        }

        textView {
            gravity = Gravity.CENTER

            dinNarrowDemi(20f, primaryTextColor)

            text = "${featuredRanking.pet.name}'s rank"
        }

        // Either a rank number or a percentile is shown here, chosen by showRankNumber.
        rankView {
            unitTextView.isAllCaps = true
            unitTextView.dinNarrowRegular(20f)
            valueTextView.paktExtraBold(60f)
            unitTextView.textColorResource = secondaryTextColor
            valueTextView.textColorResource = secondaryTextColor
            if (showRankNumber) {
                setValue(featuredRanking.rank.number)
            } else {
                setPercentile(featuredRanking.rank.percentile)
            }
        }

        linearLayout {
            frameLayout {
                iconValueUnitView {
                    // The paw icon is tinted with the resolved primary color so it matches the
                    // text beside it.
                    iconView.imageTintList = ColorStateList.valueOf(context.getColor(primaryTextColor))
                    unitView.textColorResource = primaryTextColor
                    valueView.textColorResource = primaryTextColor
                    setIcon(R.drawable.ic_paw)
                    setUnit("steps")
                    setUnitPadding(dip(2))
                    setValue(featuredRanking.rank.stepCount.commaSeparated())
                }.lparams(wrapContent, wrapContent) {
                    gravity = Gravity.END
                }
            }.lparams(wrapContent, wrapContent) {
                // Both halves take weight 1 with 24dp margins toward the middle. Steps sit at the
                // end of the left half and the change at the start of the right half, so the pair
                // is centered around the card's midline.
                rightMargin = dip(24)
                weight = 1f
            }

            linearLayout {
                rankChangeView {
                    valueView.dinNarrowLight(16f)
                    valueView.leftPadding = dip(4)

                    // The change is nullable. A zero change mutes the value text, and a null
                    // change omits the " this week" label below entirely.
                    setAmount(featuredRanking.rank.change)
                    if (featuredRanking.rank.change == 0) {
                        valueView.textColorResource = tertiaryTextColor
                    }
                }

                featuredRanking.rank.change?.let {
                    textView {
                        // The label color follows the sign of the change: -3 gives red, 5 gives
                        // green, 0 gives the muted color.
                        dinNarrowLight(16f, when {
                            it < 0 -> R.color.red
                            it > 0 -> R.color.green
                            else -> tertiaryTextColor })
                        text = " this week"
                    }
                }
            }.lparams(wrapContent, wrapContent) {
                leftMargin = dip(24)
                weight = 1f
            }
        }.lparams(matchParent, wrapContent) {
            bottomMargin = dip(28)
        }

        // A 1dp line in the muted color separates the featured section from the list.
        view {
            backgroundColorResource = tertiaryTextColor
        }.lparams(matchParent, dip(1)) {
            bottomMargin = dip(6)
        }

        // One row per other ranking, in list order. An empty list leaves just the divider at the
        // bottom.
        for (rank in otherRankings) {
            frameLayout {

                // The photo and name stay at the start while the rank is placed at the end of the
                // same frame, so both share one row.
                linearLayout {
                    gravity = Gravity.CENTER_VERTICAL

                    imageView {
                        GlideApp.with(context)
                                .load(rank.pet.primaryPhoto?.photoUrl)
                                .apply(RequestOptions
                                        .circleCropTransform()
                                        .error(R.drawable.ic_dog_placeholder)
                                        .placeholder(R.drawable.ic_dog_placeholder))
                                .into(this)

                    }.lparams(dip(26), dip(26))

                    textView {
                        dinNarrowRegular(16f, tertiaryTextColor)

                        text = rank.pet.name

                    }.lparams(wrapContent, wrapContent) {
                        leftMargin = dip(10)
                    }

                }.lparams(wrapContent, wrapContent) {
                    gravity = Gravity.CENTER_VERTICAL
                }

                rankView {
                    unitTextView.isAllCaps = true
                    // These rows use smaller sizes (10/28 against 20/60) and a primary-colored
                    // unit, unlike the featured rank.
                    unitTextView.dinNarrowRegular(10f)
                    valueTextView.paktExtraBold(28f)
                    unitTextView.textColorResource = primaryTextColor
                    valueTextView.textColorResource = secondaryTextColor
                    // The featured pet's rank sets the display mode for every row. If the featured
                    // rank is 1200, all rows show percentiles, even a pet ranked 5.
                    if (showRankNumber) {
                        setValue(rank.rank.number)
                    } else {
                        setPercentile(rank.rank.percentile)
                    }

                }.lparams(wrapContent, wrapContent) {
                    gravity = Gravity.END or Gravity.CENTER_VERTICAL
                }

            }.lparams(matchParent, wrapContent)
        }
    }
}
