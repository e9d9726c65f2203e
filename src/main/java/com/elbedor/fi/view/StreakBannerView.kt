/*
 * Draws a 2dp full-width rule with a row of starCount filled star icons centred vertically over
 * it. starCount is fixed at construction, and zero leaves only the rule. The rule is added before
 * the star row, so the stars draw on top of it.
 */
package com.elbedor.fi.view

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.RelativeLayout
import com.elbedor.fi.R
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class StreakBannerView(context: Context, starCount: Int) : _RelativeLayout(context) {

    init {
        gravity = Gravity.CENTER_VERTICAL

        // The rule spans the full width, while its 2dp height and the centring rule keep it on the
        // banner's midline.
        view {
            backgroundColorResource = R.color.dark_steel
        }.lparams(width = matchParent, height = dip(2)) {
            addRule(RelativeLayout.CENTER_VERTICAL)
        }

        linearLayout {
            for (i in 0 until starCount) {
                imageView {
                    scaleType = ImageView.ScaleType.FIT_XY
                    imageResource = R.drawable.ic_star_oval_fill
                }.lparams(width = dip(18), height = dip(18)) {
                    // Only the stars after the first get a left margin, so n stars take n*18 +
                    // (n-1)*48 dp: three stars need 150dp.
                    if (i > 0) {
                        leftMargin = dip(48)
                    }
                }
            }
        }.lparams(width = wrapContent, height = wrapContent) {
            addRule(RelativeLayout.CENTER_VERTICAL)
        }
    }
}
