/*
 * Inbox row for a news item: a fixed bullhorn icon, a weighted column holding the message and
 * subtitle, and an optional image on the right. The four public properties start from the
 * constructor arguments. Each setter ignores a value equal to the current one; otherwise it calls
 * bind, which pushes every value into the child views and restarts the right image load.
 */
package com.elbedor.fi.view

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.text.Spanned
import android.view.Gravity
import android.view.View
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

class InboxFeedFiNewsItemView(
        context: Context,
        message: Spanned? = null,
        subtitle: Spanned? = null,
        rightImageUrl: Uri? = null,
        isRead: Boolean = false
) : _LinearLayout(context) {

    /**
     * Property initializers write the backing field without running the setter, so bind is not
     * reached before the child views exist. The first bind happens at the end of init.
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
    var rightImageUrl: Uri? = rightImageUrl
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

    private val leftIV: ImageView
    /**
     * These are lateinit because they are assigned inside the nested verticalLayout lambda, where
     * a val cannot be initialized.
     */
    private lateinit var messageTV: TextView
    private lateinit var subtitleTV: TextView
    private val rightIV: ImageView

    init {
        // allow overshoot outside our bounds
        clipToPadding = false
        clipChildren = false
        horizontalPadding = dip(16)
        verticalPadding = dip(8)
        // As a foreground, the selectable-item drawable gives touch feedback drawn over the
        // read/unread background color.
        foreground = context.getDrawableFromAttrRes(android.R.attr.selectableItemBackground)
        backgroundColorResource = if (isRead) R.color.white else R.color.unread_notification_bg

        leftIV = imageView {
            id = R.id.image
            foreground = rippleDrawable(cornerRadius = dip(8))
            setImageResource(R.drawable.ic_bullhorn)
        }.lparams(dimen(R.dimen.small_button_height), dimen(R.dimen.small_button_height)) {
            gravity = Gravity.TOP
            marginEnd = dip(10)
        }

        verticalLayout {
            messageTV = textView {
                dinNarrowRegular(18f, R.color.black)
                text = message
            }.lparams(matchParent, wrapContent)
            subtitleTV = textView {
                dinNarrowRegular(14f, R.color.black38)
                text = subtitle
            }.lparams(matchParent, wrapContent)
        }.lparams(0, wrapContent) {
            weight = 1f
        }

        rightIV = imageView {
            scaleType = ImageView.ScaleType.FIT_CENTER
            // This placeholder is never seen without a URL, because bind hides the view whenever
            // rightImageUrl is null.
            setImageResource(R.drawable.ic_follow)
        }.lparams(dimen(R.dimen.small_button_height), dimen(R.dimen.small_button_height)) {
            gravity = Gravity.TOP
            marginStart = dip(10)
        }

        bind()
    }

    /**
     * Rewrites every child from the current property values, so changing any one property
     * refreshes the whole row.
     */
    private fun bind() {
        backgroundColorResource = if (isRead) R.color.white else R.color.unread_notification_bg
        messageTV.text = message
        subtitleTV.text = subtitle

        rightIV.visibility = if (rightImageUrl != null) View.VISIBLE else View.GONE
        // The request runs even for a null URL, so Glide replaces any earlier load into rightIV
        // instead of letting it land later. The image is center-cropped to the square, then its
        // corners are rounded by 4 dp.
        GlideApp.with(context)
                .load(rightImageUrl)
                .apply(RequestOptions()
                    .transform(MultiTransformation<Bitmap>(CenterCrop(),
                        RoundedCorners(dip(4)))))
                .into(rightIV)
    }
}
