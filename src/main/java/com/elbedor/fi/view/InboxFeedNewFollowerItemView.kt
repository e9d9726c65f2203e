/*
 * Builds one inbox row for a new-follower notification in code: a round avatar, a stacked message
 * and subtitle, and a follow button. Constructor arguments seed the mutable properties. Each
 * property setter calls bind(), which pushes every property onto the child views at once and
 * reloads the avatar. bind() needs the child views to exist, so the init block creates them first
 * and calls it last.
 */
package com.elbedor.fi.view

import android.content.Context
import android.content.res.ColorStateList
import android.net.Uri
import android.text.Spanned
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.elbedor.fi.R
import com.elbedor.fi.extensions.getDrawableFromAttrRes
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.rippleDrawable
import com.elbedor.fi.glide.GlideApp
import com.bumptech.glide.request.RequestOptions

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

class InboxFeedNewFollowerItemView(context: Context,
        message: Spanned? = null,
        subtitle: Spanned? = null,
        leftImageUrl: Uri? = null,
        isFollowVisible: Boolean = true,
        isRead: Boolean = false,
        onLeftImageClickListener: ((InboxFeedNewFollowerItemView) -> Unit)? = null) : _LinearLayout(context) {

    /**
     * Unlike the other setters there is no equality check, so assigning the same listener still
     * rebinds. The click handler reads this property at click time, so a new value takes effect
     * even without rebinding.
     */
    var onLeftImageClickListener: ((InboxFeedNewFollowerItemView) -> Unit)? = onLeftImageClickListener
        set(value) {
            field = value
            bind()
        }

    /**
     * Setting an equal value returns early, so bind() and the image reload are skipped. Equality
     * is decided by the Spanned's own equals.
     */
    var message: Spanned? = message
        set(value) {
            if (field == value) return
            field = value
            bind()
        }

    var subtitle: Spanned? = subtitle
        set(value) {
            if (field == value) return
            field = value
            bind()
        }

    var leftImageUrl: Uri? = leftImageUrl
        set(value) {
            if (field == value) return
            field = value
            bind()
        }

    var isFollowVisible: Boolean = isFollowVisible
        set(value) {
            if (field == value) return
            field = value
            bind()
        }

    var isRead: Boolean = isRead
        set(value) {
            if (field == value) return
            field = value
            bind()
        }

    private val leftIV:           ImageView
    /**
     * These are lateinit rather than val because they are assigned inside the verticalLayout
     * lambda, which the compiler cannot prove runs exactly once during init.
     */
    private lateinit var messageTV:           TextView
    private lateinit var subtitleTV:          TextView
    private val rightIV:          ImageView

    init {
        clipToPadding = false
        clipChildren = false
        horizontalPadding = dip(16)
        verticalPadding = dip(8)
        foreground = context.getDrawableFromAttrRes(android.R.attr.selectableItemBackground)
        // bind() at the end of init sets the same background again.
        if (isRead) {
            backgroundColorResource = R.color.white
        } else {
            backgroundColorResource = R.color.unread_notification_bg
        }

        leftIV = imageView {
            id = R.id.image
            foreground = rippleDrawable(cornerRadius = dip(8))
        }.lparams(dimen(R.dimen.small_button_height), dimen(R.dimen.small_button_height)) {
            gravity = Gravity.TOP
            marginEnd = dip(10)
        }

        verticalLayout {
            messageTV = textView {
                dinNarrowRegular(18.0f, R.color.black)
                text = message
            }.lparams(matchParent, wrapContent)

            subtitleTV = textView {
                dinNarrowRegular(14.0f, R.color.black38)
                text = subtitle
            }.lparams(matchParent, wrapContent)
        }.lparams(0, wrapContent) { weight = 1.0f }

        rightIV = imageView {
            id = R.id.button

            // bind() later switches this to VISIBLE or INVISIBLE, never back to GONE. INVISIBLE
            // keeps its slot, so the text column is the same width whether or not the button
            // shows.
            visibility = View.GONE

            scaleType = ImageView.ScaleType.FIT_CENTER

            padding = dip(12)

            background = rippleDrawable(
                    fillColor = context.getColor(R.color.white),
                    rippleColor = context.getColor(R.color.black20),
                    cornerRadius = dip(4)
            )

            imageTintList = ColorStateList.valueOf(context.getColor(R.color.light_blue))

            setImageResource(R.drawable.ic_follow)
        }.lparams(dimen(R.dimen.small_button_height), dimen(R.dimen.small_button_height)) {
            gravity = Gravity.TOP
            marginStart = dip(10)
        }

        bind()
    }

    private fun bind() {
        backgroundColorResource = if (isRead) R.color.white else R.color.unread_notification_bg
        messageTV.text = message
        subtitleTV.text = subtitle

        // this is the row view, so the callback receives the row itself.
        leftIV.setOnClickListener { onLeftImageClickListener?.invoke(this) }

        // Runs on every bind, even when only the text changed. Placeholder and error use the same
        // drawable, so a failed or missing image looks the same as one still loading.
        GlideApp.with(context)
                .load(leftImageUrl)
                .apply(RequestOptions
                        .circleCropTransform()
                        .error(R.drawable.ic_dog_placeholder)
                        .placeholder(R.drawable.ic_dog_placeholder))
                .into(leftIV)

        rightIV.visibility = if (isFollowVisible) View.VISIBLE else View.INVISIBLE
    }


}
