/*
 * A reusable list row that shows a pet's circular photo, its name and handle, a location and
 * description line, and a follow control at the trailing edge. The constructor flag
 * `allowUnfollow` decides once which control is built: a `FollowButton` that shows the current
 * status, or an icon `ImageButton` that starts hidden. `bind` fills every view for one pet and
 * decides whether the control is shown and what a click does. Clicks are reported through
 * `setPetFollowed` with the follow state being asked for. Rows can be rebound, so `bind` resets
 * the visibility and the click listener each time.
 */
package com.elbedor.fi.view

import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.getDrawableFromAttrRes
import com.elbedor.fi.extensions.rippleDrawable
import com.elbedor.fi.glide.GlideApp
import com.elbedor.fi.graphql.type.FollowStatus
import com.elbedor.fi.model.PublicPetModel
import com.bumptech.glide.request.RequestOptions

import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.alignParentEnd
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftOf
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.rightOf
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

/**
 * `allowUnfollow` is read in `init` and again in `bind`, so the kind of control and the
 * hide-when-followed rule are fixed for the life of the view.
 */
class SocialPetItemView(context: Context, val allowUnfollow: Boolean) : _RelativeLayout(context) {

    private val imageView: ImageView
    private lateinit var nameTextView: TextView
    private lateinit var handleTextView: TextView
    private lateinit var descriptionTextView: TextView
    /**
     * Holds either a `FollowButton` or an `ImageButton`, and both get the id `R.id.button`. The
     * text column's `leftOf(R.id.button)` relies on that id in both cases.
     */
    private val followButton: View
    var petId: String? = null
    /**
     * Called with the bound pet and the requested state, which is the opposite of whether it is
     * followed now. A followed pet yields false, meaning unfollow. While this is null, clicks do
     * nothing.
     */
    var setPetFollowed: ((PublicPetModel, Boolean) -> Unit)? = null

    init {
        clipToPadding = false
        clipChildren = false
        horizontalPadding = dip(16)
        verticalPadding = dip(8)
        // Gives the whole row a touch ripple drawn over its children.
        foreground = context.getDrawableFromAttrRes(android.R.attr.selectableItemBackground)

        imageView = imageView {
            id = R.id.image
        }.lparams(dip(64), dip(64)) {
            centerVertically()
        }
        verticalLayout {
            nameTextView = textView {
                dinNarrowDemi(20f)
                singleLine = true
                ellipsize = TextUtils.TruncateAt.END
            }
            handleTextView = textView {
                dinNarrowRegular(14f, R.color.light_blue)
                singleLine = true
                ellipsize = TextUtils.TruncateAt.END
            }.lparams {
                // The negative margin pulls the handle up against the name line.
                topMargin = -dip(4)
            }
            descriptionTextView = textView {
                dinNarrowLight(12f, R.color.black50)
                singleLine = true
                ellipsize = TextUtils.TruncateAt.END
            }.lparams {
                topMargin = dip(4)
            }
        }.lparams(matchParent, wrapContent) {
            horizontalMargin = dip(16)
            rightOf(R.id.image)
            leftOf(R.id.button)
            // When an anchor view is GONE, the parent edge is used instead. This matters for the
            // `ImageButton` variant, which starts GONE, so the text then runs to the end padding.
            alignWithParent = true
        }

        if (allowUnfollow) {
            followButton = ankoView({ FollowButton(it, true) }, theme = 0) {
                id = R.id.button
                elevation = dip(2).toFloat()
                horizontalPadding = dip(16)
            }.lparams(wrapContent, dimen(R.dimen.small_button_height)) {
                centerVertically()
                alignParentEnd()
            }
        } else {
            followButton = imageButton {
                id = R.id.button
                // Stays hidden until `bind` is called with `canFollow` true and the pet not yet
                // followed.
                visibility = View.GONE
                scaleType = ImageView.ScaleType.FIT_CENTER
                dip(12).let { padding ->
                    setPadding(padding, padding, padding, padding)
                }
                background = rippleDrawable(
                        fillColor = context.getColor(R.color.white),
                        strokeColor = context.getColor(R.color.black20),
                        cornerRadius = dip(4))
                imageTintList = ColorStateList.valueOf(context.getColor(R.color.light_blue))
                setImageResource(R.drawable.ic_follow)
            }.lparams(dimen(R.dimen.small_button_height), dimen(R.dimen.small_button_height)) {
                centerVertically()
                alignParentEnd()
            }
        }
    }

    /**
     * The photo falls back to the dog placeholder while loading, on error, or when `primaryPhoto`
     * is null. `canFollow` false hides the control whatever the pet's status is.
     */
    fun bind(pet: PublicPetModel, description: String?, canFollow: Boolean) {
        petId = pet.id
        GlideApp.with(context)
                .load(pet.primaryPhoto?.photoUrl)
                .apply(RequestOptions.circleCropTransform()
                        .error(R.drawable.ic_dog_placeholder)
                        .placeholder(R.drawable.ic_dog_placeholder))
                .into(imageView)
        nameTextView.text = pet.name
        handleTextView.text = "@" + pet.fiHandle
        // For example, city "Austin, TX" with description "2 mi" gives "Austin, TX • 2 mi". A null
        // city with a description gives " • 2 mi", and a null city with no description gives an
        // empty line.
        descriptionTextView.text = pet.homeCityState.orEmpty() + if (description != null) " \u2022 $description" else ""

        if (canFollow) {
            val followed = pet.followStatus == FollowStatus.FOLLOWED
            (followButton as? FollowButton)?.status = pet.followStatus
            // The `ImageButton` variant can only offer to follow, so it is hidden once the pet is
            // followed. The `FollowButton` variant stays visible so the user can unfollow.
            if (followed && !allowUnfollow) {
                followButton.visibility = View.GONE
            } else {
                followButton.visibility = View.VISIBLE
                if (pet.followStatus == FollowStatus.BLOCKED) {
                    // The control stays visible but inert. Clearing the listener also drops one
                    // left over from an earlier `bind` of this reused row.
                    followButton.setOnClickListener(null)
                } else {
                    followButton.setOnClickListener { setPetFollowed?.invoke(pet, !followed) }
                }
            }
        } else {
            followButton.visibility = View.GONE
        }
    }
}
