/*
 * Builds a clickable settings row with an icon at the start, a title and an optional icon at the
 * end. RelativeLayout rules place each child. The title's position depends on the left icon's id.
 * Callers reach the title and both icons through public properties to fill them in.
 */
package com.elbedor.fi.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.extensions.getDrawableFromAttrRes

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko._RelativeLayout

class SettingsItemView(context: Context) : _RelativeLayout(context) {

    /**
     * This is a lateinit var with a private setter because it is assigned inside the nested
     * verticalLayout lambda, where a val cannot be initialised.
     */
    lateinit var titleTextView: TextView
        private set
    val leftImageView: ImageView
    val rightImageView: ImageView

    init {
        isClickable = true
        // This is the theme's selectable background, used as a foreground, so the press ripple
        // draws over the white bottom-border background.
        foreground = context.getDrawableFromAttrRes(android.R.attr.selectableItemBackground)
        backgroundResource = R.drawable.border_bottom_white_bg

        leftImageView = imageView {
            // The title's RIGHT_OF rule refers to this id.
            id = R.id.leftImage
            scaleType = ImageView.ScaleType.FIT_CENTER
        }.lparams(width = context.dimen(R.dimen.icon_size), height = context.dimen(R.dimen.icon_size)) {
            addRule(RelativeLayout.ALIGN_PARENT_START)
            addRule(RelativeLayout.CENTER_VERTICAL)
            leftMargin = context.dip(16)
        }

        verticalLayout {
            titleTextView = textView {
                dinNarrowLight(size = 22f)
            }
        }.lparams(width = wrapContent, height = wrapContent) {
            addRule(RelativeLayout.CENTER_VERTICAL)
            addRule(RelativeLayout.RIGHT_OF, R.id.leftImage)
            // If the left icon is GONE, the title aligns to the parent's start instead, still with
            // the 16dp margin.
            alignWithParent = true
            leftMargin = context.dip(16)
        }

        rightImageView = imageView {
            id = R.id.rightImage
            // The right icon starts hidden. Callers must make it visible after setting an image.
            visibility = View.GONE
            scaleType = ImageView.ScaleType.CENTER_INSIDE
        }.lparams(width = context.dimen(R.dimen.icon_size), height = context.dimen(R.dimen.icon_size)) {
            addRule(RelativeLayout.ALIGN_PARENT_END)
            addRule(RelativeLayout.CENTER_VERTICAL)
            rightMargin = context.dip(16)
        }
    }
}
