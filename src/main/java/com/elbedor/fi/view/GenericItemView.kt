/*
 * Builds a full-width, fixed-height list row with Anko, made of an optional leading icon, a title
 * with an optional subtitle stacked under it, and an optional trailing text and icon, all centred
 * vertically. Each optional child starts GONE, so callers only reveal the parts they fill in. The
 * RIGHT_OF and LEFT_OF rules point at the two image ids and use alignWithParent, so the text falls
 * back to the parent edge when an anchor image is hidden. headerStyle turns an already built row
 * into a non-clickable header with a grey household icon and a blue plus button.
 */
package com.elbedor.fi.view

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.extensions.getDrawableFromAttrRes
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout

class GenericItemView(context: Context) : _RelativeLayout(context) {

    val leftImageView: ImageView
    lateinit var titleTextView: TextView
        private set
    lateinit var subtitleTextView: TextView
        private set
    val rightTextView: TextView
    val rightImageView: ImageView

    init {
        isClickable = true
        // The selectable background is set as the foreground so its touch ripple draws over the
        // children and over any background colour set later.
        foreground = context.getDrawableFromAttrRes(android.R.attr.selectableItemBackground)

        leftImageView = imageView {
            // Sibling rules refer to this id, so removing it breaks the RIGHT_OF anchoring of the
            // text block.
            id = R.id.leftImage
            visibility = View.GONE
        }.lparams(dimen(R.dimen.icon_size), dimen(R.dimen.icon_size)) {
            addRule(RelativeLayout.ALIGN_PARENT_START)
            addRule(RelativeLayout.CENTER_VERTICAL)
            leftMargin = dip(16)
        }

        verticalLayout {
            titleTextView = textView {
                dinNarrowLight(20f, R.color.black)
            }
            subtitleTextView = textView {
                dinNarrowLight(14f, R.color.black50)
                visibility = View.GONE
            }
        }.lparams {
            addRule(RelativeLayout.CENTER_VERTICAL)
            addRule(RelativeLayout.RIGHT_OF, R.id.leftImage)
            // When leftImage is GONE, this makes the text block align to the parent start, still
            // with its 16dp margin.
            alignWithParent = true
            leftMargin = dip(16)
        }

        rightTextView = textView {
            dinNarrowLight(20f, R.color.black)
            visibility = View.GONE
        }.lparams {
            addRule(RelativeLayout.CENTER_VERTICAL)
            addRule(RelativeLayout.LEFT_OF, R.id.rightImage)
            // When rightImage is GONE, this makes the trailing text align to the parent end
            // instead.
            alignWithParent = true
            rightMargin = dip(16)
        }

        rightImageView = imageView {
            id = R.id.rightImage
            visibility = View.GONE
        }.lparams {
            addRule(RelativeLayout.ALIGN_PARENT_END)
            addRule(RelativeLayout.CENTER_VERTICAL)
            rightMargin = dip(16)
        }

        // These params replace any params set before, giving a row that is match_parent wide and
        // input_height tall.
        layoutParams = LayoutParams(
                matchParent,
                dimen(R.dimen.input_height)
        )
    }

    /**
     * Only the title font changes here; the subtitle keeps its light style.
     */
    fun headerStyle() {
        backgroundColor = context.getColor(R.color.white)
        isClickable = false

        leftImageView.apply {
            visibility = View.VISIBLE
            imageResource = R.drawable.ic_household
            imageTintList = ColorStateList.valueOf(context.getColor(R.color.black50))
            padding = dip(4)
        }

        rightImageView.apply {
            visibility = View.VISIBLE
            foreground = context.getDrawableFromAttrRes(android.R.attr.selectableItemBackground)
            imageResource = R.drawable.ic_plus
            imageTintList = ColorStateList.valueOf(context.getColor(R.color.blue))
            padding = dip(12)
            // The new params have no CENTER_VERTICAL rule, so the button sits at the top of the
            // row. With a 40dp size and 12dp padding on each side, the plus icon gets 40 - 24 =
            // 16dp.
            layoutParams = RelativeLayout.LayoutParams(dip(40), dip(40)).apply {
                addRule(RelativeLayout.ALIGN_PARENT_END)
                rightMargin = dip(4)
            }
        }

        titleTextView.dinNarrowDemi(14f)
    }

}
