/*
 * Shows a feed entry for another pet's walk that the viewer can clap for. createContentView puts a
 * 52dp Lottie clap animation inside a tappable frame in rightView. bindFeedItem then fills in the
 * title, the pet photo and the clap state. setClapped reads the lateinit views, so
 * createContentView must run before bindFeedItem or setClapped.
 */
package com.elbedor.fi.view

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View

import com.airbnb.lottie.LottieAnimationView
import com.elbedor.fi.R
import com.elbedor.fi.extensions.formatToDecimal
import com.elbedor.fi.extensions.metersToMiles
import com.elbedor.fi.extensions.stepsFormatted
import com.elbedor.fi.graphql.fragment.FiFeedItemDetails
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import org.jetbrains.anko._FrameLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout

class ClappableWalkFeedItemView(
    context: Context,
    private val onClick: (feedItemId: String) -> Unit
) : FeedItemView<FiFeedItemDetails.AsFiFeedClappableWalkItem>(context) {

    var onClapListener: ((Boolean) -> Unit)? = null
    lateinit var clapAnimation: LottieAnimationView
    lateinit var clapTouchTarget: View

    override fun createContentView(frame: _FrameLayout): View? {
        clapTouchTarget = rightView.frameLayout {
            gravity = Gravity.CENTER_VERTICAL
            clapAnimation = ankoView({ LottieAnimationView(it).apply { setAnimation(R.raw.anim_hands_clapping) } }, 0) {
                enableMergePathsForKitKatAndAbove(true)
            }.lparams(dip(52), dip(52))
        }
        return null
    }

    override fun bindFeedItem(item: FiFeedItemDetails.AsFiFeedClappableWalkItem) {
        val pet = item.followedPet.fragments.miniStrangerPet
        val walk = item.walk.fragments.strangerWalk
        setTime(item.timestamp)
        val subtitle = SpannableStringBuilder().apply {
            append(pet.name)
            append(" was on a ")
            // Walk distance arrives in meters and is shown in miles with two decimal places.
            append(walk.distance.metersToMiles().formatToDecimal(2))
            append(" mile walk")
            append("\n")
            val bold = StyleSpan(Typeface.BOLD)
            // The length is taken before the step text is appended, so the bold span starts
            // exactly at the step count.
            val stepCountStart = this.length
            append(walk.stepCount.stepsFormatted())
            append(" steps total")
            // Because the span ends EXCLUSIVE, the "!" appended afterwards stays plain. Only the
            // step count and " steps total" are bold.
            setSpan(
                bold,
                stepCountStart,
                this.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            append("!")
        }
        // The builder is copied into an immutable SpannedString before it is handed on.
        setTitle(SpannedString(subtitle), context.getColor(R.color.black80))
        iconView.setPadding(0, 0, 0, 0)
        // A load starts only if the first photo has a resized image. Otherwise no image request is
        // made.
        pet.photos.first?.image?.nearestResized?.let {
            Glide.with(context).load(it).apply(RequestOptions.circleCropTransform()).into(
                this.iconView
            )
        }
        // Binding never animates. It jumps straight to the end frame or the start frame.
        setClapped(walk.clapped, false)
    }

    fun setClapped(hasClapped: Boolean, doAnimate: Boolean = false) {
        clapAnimation.cancelAnimation()
        if (doAnimate && hasClapped) {
            clapAnimation.frame = Integer.MAX_VALUE
            clapAnimation.playAnimation()
        } else {
            // The highest frame shows the finished clap, and frame 0 shows the un-clapped pose.
            clapAnimation.frame = if (hasClapped) Integer.MAX_VALUE else 0
        }
        // The listener is replaced on every call and reports the opposite value. For example, when
        // hasClapped is true, a tap passes false. The view itself changes only when setClapped is
        // called again.
        clapTouchTarget.setOnClickListener { onClapListener?.invoke(!hasClapped) }
    }
}
