/*
 * Builds a white Android toolbar in code with Anko, filled by a RelativeLayout that holds a
 * centred single-line title over a smaller subtitle, an image button on each side, a small red
 * round badge on the left button, and a text action beside the right button. Each child is stored
 * in a lateinit field while init runs, so callers can use any of them once construction returns.
 * Most children start hidden, and callers show them by changing their visibility.
 */
package com.elbedor.fi.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.elbedor.fi.R
import com.elbedor.fi.extensions.getDrawableFromAttrRes
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.dinNarrowLight

import org.jetbrains.anko.alignEnd
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.alignParentLeft
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.leftOf
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko._Toolbar

class GenericToolbar(context: Context, title: String) : _Toolbar(context) {

    lateinit var leftImageButton: ImageButton
    lateinit var rightImageButton: ImageButton
    lateinit var titleTextView: TextView
    lateinit var subtitleTextView: TextView
    lateinit var rightTextView: TextView
    lateinit var leftImageBadge: View
    var usesDefaultHomeAsUpBehavior = true

    init {
        id = R.id.toolbar
        backgroundColor = context.getColor(R.color.white)
        // Zero relative content insets let the RelativeLayout reach both toolbar edges, so the
        // side buttons sit flush with them.
        setContentInsetsRelative(0, 0)

        relativeLayout {

            verticalLayout {
                gravity = Gravity.CENTER
                titleTextView = textView {
                    ellipsize = TextUtils.TruncateAt.END
                    dinNarrowDemi(20f, R.color.black)
                    isSingleLine = true
                    isAllCaps = true
                    text = title
                }.lparams(wrapContent, wrapContent)

                subtitleTextView = textView {
                    visibility = View.GONE
                    ellipsize = TextUtils.TruncateAt.END
                    dinNarrowDemi(14f, R.color.black50)
                    isSingleLine = true
                }.lparams(wrapContent, wrapContent)

            }.lparams {
                centerInParent()
                // The margin equals button_height, the width of each side button, so a long title
                // ellipsizes before it runs under either button.
                horizontalMargin = this@relativeLayout.context.dimen(R.dimen.button_height)
            }

            leftImageButton = imageButton {
                id = R.id.leftImageButton
                scaleType = ImageView.ScaleType.FIT_START
                padding = dip(16)
                background = context.getDrawableFromAttrRes(android.R.attr.selectableItemBackgroundBorderless)
                // INVISIBLE keeps the left button's button_height slot in the layout even while
                // hidden, whereas the right button starts GONE and takes no space.
                visibility = View.INVISIBLE
            }.lparams(this@relativeLayout.context.dimen(R.dimen.button_height), matchParent) {
                alignParentLeft()
            }

            rightImageButton = imageButton {
                id = R.id.rightImageButton
                scaleType = ImageView.ScaleType.FIT_CENTER
                padding = dip(16)
                background = context.getDrawableFromAttrRes(android.R.attr.selectableItemBackgroundBorderless)
                visibility = View.GONE
            }.lparams(this@relativeLayout.context.dimen(R.dimen.button_height), matchParent) {
                alignParentRight()
            }

            // The badge is a 12dp square with a 6dp corner radius, which draws a circle. It sits
            // at the lower end of the left button, 12dp above the bottom and 8dp in from that
            // button's right edge.
            leftImageBadge = view {
                visibility = View.INVISIBLE
                background = GradientDrawable().apply {
                    color = ColorStateList.valueOf(context.getColor(R.color.red))
                    cornerRadius = dip(6).toFloat()
                }
            }.lparams(dip(12), dip(12)) {
                alignEnd(R.id.leftImageButton)
                alignParentBottom()
                bottomMargin = dip(12)
                rightMargin = dip(8)
            }

            rightTextView = textView {
                id = R.id.rightText
                gravity = Gravity.CENTER
                horizontalPadding = dip(16)
                dinNarrowLight(20f)
                background = context.getDrawableFromAttrRes(android.R.attr.selectableItemBackgroundBorderless)
                visibility = View.GONE
            }.lparams(width = wrapContent, height = matchParent) {
                // When the right image button is GONE, as it is by default, alignWithParent makes
                // the text fall back to the parent's right edge.
                alignWithParent = true
                // leftOf with a View uses that view's id, so this rule depends on rightImageButton
                // having been given R.id.rightImageButton above.
                leftOf(rightImageButton)
            }

        }.lparams(matchParent, matchParent) {
            width = matchParent
            height = matchParent
        }

        // Sets the toolbar's own layout params to full width and header_height tall.
        lparams {
            height = context.dimen(R.dimen.header_height)
            width = matchParent
        }


    }

}
