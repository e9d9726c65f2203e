package com.elbedor.fi.view

import android.content.Context
import android.net.Uri
import android.text.Spanned
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.getDrawableFromAttrRes
import com.elbedor.fi.extensions.rippleDrawable
import com.elbedor.fi.glide.GlideApp
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

class InboxFeedItemView(
    context: Context,
    message: Spanned? = null,
    subtitle: Spanned? = null,
    leftImageUrl: Uri? = null,
    rightImageUrl: Uri? = null,
    isRead: Boolean = false,
    onLeftImageClickListener: ((InboxFeedItemView) -> Unit)? = null
) : _LinearLayout(context) {

    @set:JvmName("message")
    var message = message
        set(value) {
            // Assigning an equal value skips bind(), so re-setting the same data doesn't restart
            // both image loads.
            if (field == value) return
            field = value
            bind()
        }
    fun setMessage(message: Spanned?) { this.message = message }
    @set:JvmName("subtitle")
    var subtitle = subtitle
        set(value) {
            if (field == value) return
            field = value
            bind()
        }
    fun setSubtitle(subtitle: Spanned?) { this.subtitle = subtitle }
    @set:JvmName("leftImageUrl")
    var leftImageUrl = leftImageUrl
        set(value) {
            if (field == value) return
            field = value
            bind()
        }
    fun setLeftImageUrl(leftImageUrl: Uri?) { this.leftImageUrl = leftImageUrl }
    @set:JvmName("rightImageUrl")
    var rightImageUrl = rightImageUrl
        set(value) {
            if (field == value) return
            field = value
            bind()
        }
    fun setRightImageUrl(rightImageUrl: Uri?) { this.rightImageUrl = rightImageUrl }
    @set:JvmName("isRead")
    var isRead = isRead
        set(value) {
            if (field == value) return
            field = value
            bind()
        }
    fun setRead(isRead: Boolean) { this.isRead = isRead }
    @set:JvmName("onLeftImageClickListener")
    var onLeftImageClickListener = onLeftImageClickListener
        set(value) {
            // There is no equality check here, so every assignment rebinds.
            field = value
            bind()
        }
    fun setOnLeftImageClickListener(onLeftImageClickListener: ((InboxFeedItemView) -> Unit)?) { this.onLeftImageClickListener = onLeftImageClickListener }
    private val leftIV: ImageView
    /**
     * These are lateinit because they are assigned inside the verticalLayout lambda, where the
     * compiler can't prove definite assignment.
     */
    private lateinit var messageTV: TextView
    private lateinit var subtitleTV: TextView
    private val rightIV: ImageView

    init {
        // Lets the child ripples draw past their own bounds into the padding.
        clipToPadding = false
        clipChildren = false
        horizontalPadding = context.dip(16)
        verticalPadding = context.dip(8)

        foreground = context.getDrawableFromAttrRes(android.R.attr.selectableItemBackground)

        backgroundColorResource = if (isRead) R.color.white else R.color.unread_notification_bg

        leftIV = imageView {
            scaleType = ImageView.ScaleType.FIT_CENTER
            foreground = rippleDrawable(cornerRadius = dip(Int.MAX_VALUE))
        }.lparams {
            gravity = Gravity.TOP
            width = context.dimen(R.dimen.small_button_height)
            height = context.dimen(R.dimen.small_button_height)
            marginEnd = context.dip(10)
        }

        verticalLayout {
            messageTV = textView {
                dinNarrowRegular(18f, R.color.black)
                text = message
            }.lparams(width = matchParent, height = wrapContent)
            subtitleTV = textView {
                dinNarrowRegular(14f, R.color.black38)
                text = subtitle
            }.lparams(width = matchParent, height = wrapContent)
        }.lparams(width = 0, height = wrapContent) {
            weight = 1f
        }

        rightIV = imageView {
            scaleType = ImageView.ScaleType.FIT_CENTER
            setImageResource(R.drawable.ic_follow)
        }.lparams {
            gravity = Gravity.TOP
            width = context.dimen(R.dimen.small_button_height)
            height = context.dimen(R.dimen.small_button_height)
            marginStart = context.dip(10)
        }

        // Property setters don't run for constructor values, so the views are filled here. This
        // must come after messageTV and subtitleTV are assigned, or bind() throws on the
        // uninitialized lateinit fields.
        bind()
    }

    private fun bind() {
        backgroundColorResource = if (isRead) R.color.white else R.color.unread_notification_bg
        messageTV.text = message
        subtitleTV.text = subtitle

        // The listener is read at click time, so a later assignment takes effect without a new
        // click handler.
        leftIV.setOnClickListener { onLeftImageClickListener?.invoke(this) }
        GlideApp.with(context).load(leftImageUrl)
            .apply(
                RequestOptions.circleCropTransform()
                    .error(R.drawable.ic_dog_placeholder)
                    .placeholder(R.drawable.ic_dog_placeholder)
            ).into(leftIV)

        // The load still runs when this is null, replacing any earlier request on rightIV.
        rightIV.visibility = if (rightImageUrl != null) VISIBLE else GONE
        GlideApp.with(context).load(rightImageUrl)
            .apply(
                RequestOptions().transform(
                    MultiTransformation(
                        CenterCrop(),
                        RoundedCorners(context.dip(4))
                    )
                )
            ).into(rightIV)
    }
}
