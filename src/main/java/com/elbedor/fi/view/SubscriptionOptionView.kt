package com.elbedor.fi.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView

import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.getDrawableFromAttrRes
import com.elbedor.fi.model.SubscriptionOptionModel

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * Card row for one plan: a 128dp scribble image on the left, then the name, rate and upfront
 * price.
 */
class SubscriptionOptionView(context: Context, option: SubscriptionOptionModel) : _LinearLayout(context) {
    init {
        val background = GradientDrawable()
        // The selectable-item ripple goes on the foreground, so touch feedback draws over the
        // bordered background.
        foreground = context.getDrawableFromAttrRes(android.R.attr.selectableItemBackground)
        background.setStroke(dip(1), ColorStateList.valueOf(context.getColor(R.color.black20)))
        this.background = background

        // The plan's scribble image is picked by the leading digit of its name
        val image = if (option.name.startsWith("2"))
            // A name starting with neither 2 nor 3, even an empty one, falls through to the plan 1
            // image.
            R.drawable.plan_2_scribble
        else if (option.name.startsWith("3"))
            R.drawable.plan_3_scribble
        else
            R.drawable.plan_1_scribble
        imageView{
            scaleType = ImageView.ScaleType.CENTER_CROP
            // Inset by the 1dp stroke width so the cropped image doesn't cover the border.
            padding = dip(1)
            imageResource = image
        }.lparams(dip(128), matchParent)

        relativeLayout {
            padding = dip(8)
            verticalLayout {
                textView("Most Popular") {
                    dinNarrowRegular(size = 14f, color = R.color.blue)
                    isAllCaps = true
                    // GONE rather than INVISIBLE, so unfeatured plans leave no gap above the name.
                    visibility = if (option.featured)
                        View.VISIBLE
                    else
                        View.GONE
                }
                textView(option.name){
                    dinNarrowDemi(size = 28f)
                }
                linearLayout {
                    // Bottom gravity lines up the 20sp rate and the 14sp savings text along their
                    // lower edge.
                    gravity = Gravity.BOTTOM
                    textView("${option.displayedRate}/${option.displayedRateUnit}") {
                        dinNarrowRegular(size = 20f)
                    }
                    textView(option.savings) {
                        isAllCaps = true
                        dinNarrowRegular(size = 14f, color = R.color.green)
                    }.lparams {
                        leftMargin = dip(8)
                    }
                }
            }.lparams(wrapContent, wrapContent)
            // The first $ is a literal dollar sign; the second opens the template expression.
            textView("Charged as $${option.priceInCents / 100} upfront") {
                dinNarrowRegular(size = 14f, color = R.color.black50)
            }.lparams {
                // The parent fills the row height, so this line sits at the card's bottom edge.
                alignParentBottom()
            }
        }.lparams(wrapContent, matchParent)
    }
}
