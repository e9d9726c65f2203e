/*
 * Shows a signed step difference as a caps title, a small pointer icon and a large formatted
 * number, stacked and centred. The init block builds the child views once and keeps references to
 * them. Assigning value then rewrites the text, icon rotation and tint together, so every part
 * follows the same sign.
 */
package com.elbedor.fi.view

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.stepsFormatted
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.textView

class StepsAheadView(context: Context) : _LinearLayout(context) {

    /**
     * Both are assigned inside the nested row builder in init, so the value setter only works once
     * construction has finished.
     */
    lateinit var iconView: ImageView
    lateinit var valueView: TextView

    var titleView: TextView

    var value: Int = 0
        set(value) {
            field = value
            // Only the magnitude is shown, because the title and icon carry the sign: -1200 shows
            // the formatted 1200 with "Steps behind".
            valueView.text = Math.abs(value).stepsFormatted()
            titleView.text = "Steps ${if (value < 0) "behind" else "ahead "}"
            // The pointer icon faces down when behind and is flipped up when ahead
            iconView.rotation = if (value < 0) 0f else 180f
            // Zero falls on the ahead side, so it gets the green tint and the upward rotation.
            iconView.imageTintList =
                    ColorStateList.valueOf(context.getColor(if (value < 0) R.color.red else R.color.green))
        }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER

        titleView = textView {
            setSingleLine(true)
            setAllCaps(true)
            dinNarrowDemi(14f, R.color.black50)
        }

        // The 2dp left padding and vertical centring line the 12dp icon up beside the taller
        // number.
        linearLayout {
            this.leftPadding = dip(2)
            gravity = Gravity.CENTER_VERTICAL
            iconView = imageView {
                scaleType = ImageView.ScaleType.FIT_CENTER
                imageResource = R.drawable.ic_pointer_down
            }.lparams(dip(12), dip(12)) {
                rightMargin = dip(4)
            }
            valueView = textView {
                dinNarrowRegular(28f, R.color.black)
            }
        }
    }
}
