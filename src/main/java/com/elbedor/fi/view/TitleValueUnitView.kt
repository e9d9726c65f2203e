/*
 * A vertical LinearLayout that shows a small uppercase title above a horizontal row holding a
 * value and its unit, both sized by contentTextSize. Assigning title, value or unit stores the
 * string and copies it into the matching TextView at once.
 */
package com.elbedor.fi.view

import android.content.Context
import android.widget.TextView
import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.dinNarrowRegular
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class TitleValueUnitView(context: Context, contentTextSize: Float): _LinearLayout(context) {
    var title: String = ""
        set(value) {
            field = value
            titleTextView.text = value
        }
    var value: String = ""
        set(value) {
            field = value
            valueTextView.text = value
        }
    var unit: String = ""
        set(value) {
            field = value
            unitTextView.text = value
        }
    val titleTextView: TextView
    /**
     * This is lateinit with a private setter because it is assigned inside the nested linearLayout
     * lambda, where a val could not be initialised.
     */
    lateinit var valueTextView: TextView
        private set
    lateinit var unitTextView: TextView
        private set

    init {
        orientation = VERTICAL
        titleTextView = textView {
            dinNarrowDemi(size = 14f, color = R.color.black50)
            setAllCaps(true)
            letterSpacing = 0.1f
        }.lparams(wrapContent, wrapContent)
        // The inner LinearLayout keeps the default horizontal orientation, so the unit text sits
        // directly after the value.
        linearLayout {
            valueTextView = textView {
                dinNarrowDemi(size = contentTextSize, color = R.color.black)
            }
            unitTextView = textView {
                dinNarrowRegular(size = contentTextSize, color = R.color.black38)
            }
        }.lparams(wrapContent, wrapContent)
    }
}
