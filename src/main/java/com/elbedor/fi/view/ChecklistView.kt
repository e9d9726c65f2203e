/*
 * Builds a vertical checklist: a header row with a title on the left and an all-caps subtitle at
 * the end, above a container of ChecklistItemView rows. The title and subtitle stay hidden until
 * their setters run. Assigning items rebuilds every row and reads itemIconTint and itemTextColor
 * at that moment, so set those two first. Reading items returns the text of the current rows.
 */
package com.elbedor.fi.view

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import android.view.ViewManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.children

import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.dinNarrowRegular

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.alignParentEnd
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class ChecklistView @JvmOverloads constructor(context: Context) : _LinearLayout(context) {
    /**
     * Applied only when items is assigned, so changing it later leaves existing rows as they are.
     */
    var itemIconTint: ColorStateList? = null
    /**
     * Null makes new rows fall back to black text.
     */
    var itemTextColor: Int? = null

    private lateinit var titleTextView: TextView
    private lateinit var subtitleTextView: TextView
    /**
     * Assigned once in init and holds only the rows built by the items setter.
     */
    private val itemsContainer: LinearLayout

    init {
        orientation = LinearLayout.VERTICAL
        horizontalPadding = dip(32)

        relativeLayout {
            titleTextView = textView {
                dinNarrowDemi(size = 22.0f)
                gravity = Gravity.CENTER
                visibility = View.GONE
            }.lparams(wrapContent, wrapContent)

            subtitleTextView = textView {
                dinNarrowRegular(size = 14.0f, color = R.color.green)
                isAllCaps = true
                gravity = Gravity.CENTER
                visibility = View.GONE
            }.lparams(wrapContent, wrapContent) {
                alignParentEnd()
                centerVertically()
            }
        }.lparams(matchParent, wrapContent)

        itemsContainer = verticalLayout().lparams(matchParent, wrapContent) {
            topMargin = dip(16)
        }
    }

    var title: String
        get() = titleTextView.text.toString()
        set(value) {
            // Any assigned value, even an empty string, makes the title visible.
            titleTextView.visibility = View.VISIBLE
            titleTextView.text = value
        }

    var subtitle: String
        get() = subtitleTextView.text.toString()
        set(value) {
            subtitleTextView.visibility = View.VISIBLE
            subtitleTextView.text = value
        }

    /**
     * The getter is a lazy sequence over the live children, and it skips any child that is not a
     * ChecklistItemView.
     */
    var items: Sequence<String>
        get() = itemsContainer.children.mapNotNull { (it as? ChecklistItemView)?.text }
        set(value) {
            // Clearing first makes assignment replace the rows rather than append, and an empty
            // sequence leaves no rows.
            itemsContainer.removeAllViews()
            value.forEach { text ->
                itemsContainer.addView(ChecklistItemView(context).apply {
                    this.text = text
                    this.iconTint = itemIconTint
                    this.textColor = itemTextColor ?: context.getColor(R.color.black)
                }.lparams(matchParent, wrapContent) {
                    bottomMargin = context.dip(8)
                })
            }
        }

    /**
     * The initializer does not run the setter, so the title view takes this color only after
     * titleColor is assigned.
     */
    var titleColor: Int = context.getColor(R.color.black)
        set(value) {
            field = value
            titleTextView.textColor = value
        }
}

// region Ankoisms
inline fun ViewManager.checklistView(theme: Int = 0, init: ChecklistView.() -> Unit) =
    ankoView({ ChecklistView(it) }, theme, init)
// endregion
