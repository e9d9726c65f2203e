/*
 * Builds a leaderboard row as a RelativeLayout in code: a 64dp pet photo at the start, a stats
 * column to its right (name, step count, then either breed or age), an optional Instagram link
 * below the stats, and a rank or steps-ahead badge pinned to the end. The constructor flag fixes
 * once which of the breed or age views exist, and the others stay null. The only public entry is
 * bind, which sends a model through private setters. Each setter stores its value and then updates
 * or hides its child view, and every call overwrites all of them, so the same view can be bound
 * again.
 */
package com.elbedor.fi.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.elbedor.fi.R
import com.elbedor.fi.extensions.commaSeparated
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.getDrawableFromAttrRes
import com.elbedor.fi.extensions.pluralSuffix
import com.elbedor.fi.glide.GlideApp
import com.elbedor.fi.model.PetWithRankingModel
import com.elbedor.fi.utils.Age
import com.bumptech.glide.request.RequestOptions
import java.util.Calendar
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.alignBottom
import org.jetbrains.anko.alignParentEnd
import org.jetbrains.anko.alignParentTop
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

class LeaderboardItemView(
    context: Context,
    showAgeInsteadOfBreed: Boolean = false
): _RelativeLayout(context) {

    val imageView: ImageView
    val instagramHandleView: IconValueUnitView
    lateinit var rankView: RankView
    lateinit var stepsAheadView: StepsAheadView
    lateinit var nameTextView: TextView
    lateinit var stepsView: IconValueUnitView
    /**
     * Only one of breedView and the years/months pair is created, chosen by showAgeInsteadOfBreed;
     * the rest stay null, so their setters do nothing through safe calls.
     */
    var breedView: IconValueUnitView? = null
    var yearsView: IconValueUnitView? = null
    var monthsView: IconValueUnitView? = null
    private var name = ""
    private var imageUrl: String? = null
    private var steps = 0
    private var rank: Int? = null
    private var stepsAhead: Int? = null
    private var breedName = ""
    private var years = 0
    private var months = 0
    private var instagramHandle: String? = null

    init {
        horizontalPadding = dip(16)
        verticalPadding = dip(8)
        // Gives the whole row the theme's touch feedback drawn over its children.
        foreground = context.getDrawableFromAttrRes(android.R.attr.selectableItemBackground)

        imageView = imageView {
            id = R.id.image
        }.lparams(dip(64), dip(64)) {
            centerVertically()
        }

        verticalLayout {
            id = R.id.stats
            nameTextView = textView {
                dinNarrowDemi(20f)
                singleLine = true
                ellipsize = TextUtils.TruncateAt.END
            }

            stepsView = ankoView({ ctx -> IconValueUnitView(ctx) }, theme = 0) {
                setIcon(R.drawable.ic_paw)
                setUnit("steps")
                setUnitPadding(dip(2))
            }

            if (showAgeInsteadOfBreed) {
                linearLayout {
                    gravity = Gravity.CENTER_VERTICAL
                    yearsView = ankoView({ ctx -> IconValueUnitView(ctx) }, theme = 0) {
                        setUnitPadding(dip(2))
                        setIcon(R.drawable.ic_birthday_cake)
                    }.lparams {
                        rightMargin = dip(4)
                    }

                    monthsView = ankoView({ ctx -> IconValueUnitView(ctx) }, theme = 0) {
                        setUnitPadding(dip(2))
                    }
                }
            } else {
                breedView = ankoView({ ctx -> IconValueUnitView(ctx) }, theme = 0) {
                    setIcon(R.drawable.ic_dog)
                    valueView.ellipsize = TextUtils.TruncateAt.END
                }
            }
        }.lparams(width = matchParent, height = wrapContent) {
            leftMargin = dip(16)
            // If an anchor view is GONE, RelativeLayout aligns this edge to the parent instead.
            alignWithParent = true

            addRule(RelativeLayout.RIGHT_OF, R.id.image)
            // R.id.rankView is assigned further down; RelativeLayout resolves ids at layout time,
            // so the forward reference works.
            addRule(RelativeLayout.LEFT_OF, R.id.rankView)
        }

        instagramHandleView = ankoView({ ctx -> IconValueUnitView(ctx) }, theme = 0) {
            visibility = View.GONE
            setIcon(R.drawable.ic_instagram_outline)
            valueView.ellipsize = TextUtils.TruncateAt.END
            valueView.textColor = context.getColor(R.color.light_blue)
        }.lparams(width = matchParent, height = wrapContent) {
            leftMargin = dip(16)

            addRule(RelativeLayout.BELOW, R.id.stats)
            addRule(RelativeLayout.RIGHT_OF, R.id.image)
        }

        // Holds both badges; bind makes at most one visible, because setRank and setStepsAhead get
        // opposite conditions on rank.number.
        frameLayout {
            id = R.id.rankView
            gravity = Gravity.CENTER_VERTICAL
            rankView = ankoView({ ctx -> RankView(ctx, null) }, theme = 0) {
                visibility = View.GONE
            }.lparams(width = wrapContent, height = wrapContent)

            stepsAheadView = ankoView({ ctx -> StepsAheadView(ctx) }, theme = 0) {
                visibility = View.GONE
            }.lparams(width = wrapContent, height = wrapContent) {
                topMargin = dip(4)
            }
        }.lparams(width = wrapContent, height = wrapContent) {
            alignParentEnd()
            alignParentTop()
            alignBottom(R.id.stats)
        }
    }

    private fun setName(value: String) {
        name = value
        nameTextView.text = value
    }

    private fun setImageUrl(value: String?) {
        imageUrl = value
        // Clears the previous pet's photo right away so it does not stay visible while the new
        // image loads.
        imageView.setImageDrawable(null)
        GlideApp
            .with(context).load(value)
            .apply(RequestOptions.circleCropTransform()
                .error(R.drawable.ic_dog_placeholder)
                .placeholder(R.drawable.ic_dog_placeholder))
            .into(imageView)
    }

    private fun setSteps(value: Int) {
        steps = value
        stepsView.setValue("${value.commaSeparated()}")
    }

    private fun setBreedName(value: String) {
        breedName = value
        // A blank breed name is passed as null instead of as text.
        breedView?.setValue(if (value.isBlank()) null else value)
    }

    private fun setYears(value: Int) {
        years = value
        // A zero year count passes null for both value and unit; 3 years gives value "3" and unit
        // "yr" plus pluralSuffix of 3.
        yearsView?.setValue(if (years > 0) "$years" else null)
        yearsView?.setUnit(if (years > 0) "yr${years.pluralSuffix()}" else null)
    }

    private fun setMonths(value: Int) {
        months = value
        monthsView?.setValue(if (months > 0) "$months" else null)
        monthsView?.setUnit(if (months > 0) "mo${months.pluralSuffix()}" else null)
    }

    private fun setRank(value: Int?) {
        rank = value
        value?.let { intValue ->
            rankView.visibility = View.VISIBLE
            rankView.setValue(intValue)
        } ?: run {
            rankView.visibility = View.GONE
        }
    }

    /**
     * Both null and 0 hide the badge; any other value is shown, including negatives.
     */
    private fun setStepsAhead(value: Int?) {
        stepsAhead = value
        (value?.takeIf {
            it != 0 // a difference of 0 is hidden
        })?.let { intValue ->
            stepsAheadView.visibility = View.VISIBLE
            stepsAheadView.value = intValue
        } ?: run {
            stepsAheadView.visibility = View.GONE
        }
    }

    private fun setInstagramHandle(value: String?) {
        instagramHandle = value
        value?.let {
            instagramHandleView.visibility = View.VISIBLE
            instagramHandleView.setValue(value)
            // Replaced on every bind with a handle; for a null handle the old listener stays but
            // the view is GONE.
            instagramHandleView.setOnClickListener { _ ->
                context.startActivity(Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://instagram.com/$value")))
            }
        } ?: run {
            instagramHandleView.visibility = View.GONE
        }
    }

    /**
     * Ranks below 1000 show the rank badge; higher ranks show stepsDiff instead. For example, rank
     * 42 shows "42" with no steps-ahead badge, and rank 1500 with stepsDiff 300 hides the rank and
     * shows 300.
     */
    fun bind(item: PetWithRankingModel, stepsDiff: Int?) = with(item) {
        setName(pet.name)
        setImageUrl(pet.primaryPhoto?.photoUrl)
        setSteps(rank.stepCount)
        setRank(if (rank.number < 1000) rank.number else null)
        setStepsAhead(if (rank.number < 1000) null else stepsDiff)
        setBreedName(pet.breed.name)
        val cal = Calendar.getInstance()
        cal.set(Calendar.YEAR, pet.yearOfBirth)
        // Calendar months are zero-based, so the stored month is reduced by one; a missing month
        // falls back to January and a missing day to the 1st.
        cal.set(Calendar.MONTH, (pet.monthOfBirth ?: 1) - 1)
        cal.set(Calendar.DAY_OF_MONTH, pet.dayOfBirth ?: 1)
        val age = Age.fromDate(cal.time)

        setYears(age.years)
        // Reads the years field that setYears has just set. Months are shown when the birth month
        // is known, or for pets under a year even if January was assumed. A pet with only a birth
        // year aged 2 years shows no months.
        if (pet.monthOfBirth != null || years == 0) {
            setMonths(age.months)
        } else {
            setMonths(0)
        }

        setInstagramHandle(pet.instagramHandle)
    }
}
