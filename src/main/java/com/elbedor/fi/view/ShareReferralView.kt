/*
 * Builds a yellow referral card in the constructor. Its children are stacked vertically and
 * centered horizontally in the order they are added: an optional logo, a fixed invitation message,
 * the referral code in large type and a collar picture at the bottom.
 */
package com.elbedor.fi.view

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.extensions.paktRegular
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

class ShareReferralView(context: Context, referralCode: String, private val withLogo: Boolean) : _LinearLayout(context) {
    init {
        backgroundColorResource = R.color.fiYellow
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        topPadding = dip(16)
        // When withLogo is false, the card starts directly with the message, 16dp below the top.
        if (withLogo) {
            imageView {
                backgroundColorResource = R.color.black
                // Equal 8dp padding on every side leaves a 24dp area for the drawable inside the
                // 40dp black square.
                dip(8).let { padding -> setPadding(padding, padding, padding, padding) }
                scaleType = ImageView.ScaleType.FIT_CENTER
                imageTintList = ColorStateList.valueOf(context.getColor(R.color.white))
                setImageResource(R.drawable.logo)
            }.lparams(dip(40), dip(40)) { bottomMargin = dip(32) }
        }
        textView {
            gravity = Gravity.CENTER
            // There is no extra spacing, only a 1.2 multiplier that separates the message's two
            // lines.
            setLineSpacing(0f, 1.2f)
            dinNarrowLight(18f)
            text = "Get a free Fi band\nwhen you use my code!"
        }
        textView {
            topPadding = dip(8)
            gravity = Gravity.CENTER
            paktRegular(56f)
            // The code is shown exactly as passed in, with no formatting or case change.
            text = referralCode
        }
        imageView {
            verticalPadding = dip(32)
            horizontalPadding = dip(16)
            scaleType = ImageView.ScaleType.FIT_XY
            // With adjustViewBounds, the wrap-content height follows the drawable's aspect ratio
            // at full width, and FIT_XY then fills those bounds.
            adjustViewBounds = true
            setImageResource(R.drawable.img_collar)
        }.lparams(matchParent, wrapContent)
    }
}
