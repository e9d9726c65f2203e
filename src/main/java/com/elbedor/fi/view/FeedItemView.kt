/*
 * Lays out one feed row as a vertical stack: a header with a round icon, a time line above a title
 * and a right-hand slot, then a padded frame for the row's own content. The header and frame are
 * built in init, which calls the subclass's createContentView. That call happens before any
 * subclass property initializers have run, so implementations can't depend on them. Callers fill
 * the header through setIcon, setTitle and setTime. Subclasses implement bindFeedItem to map an
 * item of type T onto these views.
 */
package com.elbedor.fi.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.ovalDrawable
import com.elbedor.fi.graphql.fragment.FiFeedItemDetails
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko._FrameLayout
import org.jetbrains.anko._LinearLayout

/**
 * T is contravariant, so a view that accepts a general item type can be used where a view for a
 * more specific item type is expected.
 */
abstract class FeedItemView<in T: FiFeedItemDetails.FiFeedItemDetailFiFeedItem>(context: Context) : _LinearLayout(context) {
    protected lateinit var iconView: ImageView
    protected lateinit var timeTextView: TextView
    protected lateinit var titleTextView: TextView
    /**
     * An empty slot at the end of the header for subclass widgets. Its id anchors the text
     * column's LEFT_OF rule.
     */
    protected lateinit var rightView: FrameLayout
    /**
     * Formats times on a 12-hour clock in the device locale, so 14:05 becomes "2:05 PM" in
     * English.
     */
    val timeFormatter = SimpleDateFormat("h:mm a", Locale.getDefault())

    init {
        orientation = VERTICAL

        relativeLayout {
            // With clipping off, the icon's elevation shadow can draw past the padding edge
            // instead of being cut.
            clipChildren = false
            clipToPadding = false
            horizontalPadding = dip(16)
            topPadding = dip(12)
            bottomPadding = dip(8)
            gravity = Gravity.CENTER_VERTICAL

            iconView = imageView {
                id = R.id.icon
                padding = dip(10)
                // setIcon casts this background to GradientDrawable, so replacing it with another
                // drawable type would make setIcon throw.
                background = ovalDrawable(context.getColor(R.color.white))
                elevation = dip(4).toFloat()
            }.lparams(dip(36), dip(36)) {
                rightMargin = dip(12)
                addRule(RelativeLayout.ALIGN_PARENT_START)
            }

            verticalLayout {
                timeTextView = textView {
                    dinNarrowRegular(14f, R.color.black50)
                }.lparams {
                    topMargin = -dip(2)
                }
                titleTextView = textView {
                    dinNarrowRegular(18f)
                }
            }.lparams(width = matchParent, height = wrapContent) {
                // If an anchor is missing or GONE, the rule falls back to the matching parent
                // edge.
                alignWithParent = true
                addRule(RelativeLayout.RIGHT_OF, R.id.icon)
                // R.id.rightView belongs to a view added below. RelativeLayout resolves rules by
                // id after all children exist, so this forward reference works.
                addRule(RelativeLayout.LEFT_OF, R.id.rightView)
            }

            rightView = frameLayout {
                clipChildren = false
                clipToPadding = false
                id = R.id.rightView
            }.lparams {
                leftMargin = dip(12)
                addRule(RelativeLayout.ALIGN_PARENT_END)
            }
        }.lparams(width = matchParent, height = wrapContent)

        frameLayout {
            clipChildren = false
            clipToPadding = false
            topPadding = dip(4)
            horizontalPadding = dip(16)

            // Subclasses build their content inside this frame; pad the bottom only when there is content
            if (createContentView(this) != null) {
                // The returned view is never added here. Only whether it is null decides whether
                // this 12 dp bottom padding is applied.
                bottomPadding = dip(12)
            }
        }.lparams(width = matchParent, height = wrapContent) {
            // The 8 dp margin separates this row from the next one.
            bottomMargin = dip(8)
        }
    }

    fun setIcon(image: Drawable, backgroundColor: Int = context.getColor(R.color.white)) {
        (iconView.background as GradientDrawable).setColor(ColorStateList.valueOf(backgroundColor))
        iconView.setImageDrawable(image)
    }

    fun setTitle(title: CharSequence, color: Int = context.getColor(R.color.black)) {
        titleTextView.text = title
        titleTextView.textColor = color
    }

    /**
     * A null time hides the line as GONE, so it takes no space and the title moves up. A time of
     * 09:30 shows as "9:30 AM".
     */
    fun setTime(time: Date?) {
        if (time == null) {
            timeTextView.visibility = View.GONE
        } else {
            timeTextView.visibility = View.VISIBLE
            timeTextView.text = timeFormatter.format(time)
        }
    }

    /**
     * Fills the header and content views from one item; it is not called by this class.
     */
    abstract fun bindFeedItem(item: T)

    /**
     * Called exactly once, from init, while the row is being built. Returns null when the row has
     * no body below the header.
     */
    abstract fun createContentView(frame: _FrameLayout): View?
}
