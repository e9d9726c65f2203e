/*
 * Builds one tab of a bottom tab bar in code with Anko: a square icon frame with a small
 * notification dot in its bottom end corner, and a single-line title below it. Changing item or
 * isActive re-renders the tab through updateView, which picks the icon, font and colour for the
 * current state. Activating a tab clears isActive on every other tab of the parent
 * BottomTabBarView. Clicks and long-clicks pass this view to the callbacks given at construction.
 */
package com.elbedor.fi.view

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.getDrawableFromAttrRes
import com.elbedor.fi.extensions.ovalDrawable

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class BottomTabItemView(
    context: Context,
    viewModel: BottomTabItem,
    val onClick: (BottomTabItemView) -> Unit,
    val onLongClick: ((BottomTabItemView) -> Unit)? = null
) : _LinearLayout(context) {

    private lateinit var iconView: ImageView
    private val titleView: TextView
    private lateinit var notificationDot: View

    /**
     * Null while the view is detached or its parent is not a BottomTabBarView; in that case
     * activating this tab leaves the other tabs untouched.
     */
    val host: BottomTabBarView?
        get() = parent as? BottomTabBarView

    /**
     * The initial value does not run the setter, so init calls updateView itself for the first
     * render.
     */
    var item: BottomTabItem = viewModel
        set(value) {
            field = value
            updateView()
        }

    var isActive = false
        set(value) {
            field = value
            if (field) {
                // Only one tab of the host can be active at a time
                host?.forEachTab {
                    // Setting a sibling to false does not loop back here, since the sweep only
                    // runs when a tab turns active.
                    if (it != this) it.isActive = false
                }
            }
            updateView()
        }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        bottomPadding = dip(2)
        background = context.getDrawableFromAttrRes(android.R.attr.selectableItemBackgroundBorderless)

        frameLayout {
            iconView = imageView {
                verticalPadding = dip(2)
                scaleType = ImageView.ScaleType.CENTER_INSIDE
            }.lparams(matchParent, matchParent)
            notificationDot = view {
                visibility = View.GONE
                background = ovalDrawable(context.getColor(R.color.red), context.getColor(R.color.white), dip(2))
            }.lparams(dip(12), dip(12)) {
                gravity = Gravity.BOTTOM or Gravity.END
            }
        }.lparams(dimen(R.dimen.bottom_tab_icon_size), dimen(R.dimen.bottom_tab_icon_size))

        titleView = textView {
            gravity = Gravity.CENTER
            singleLine = true
            ellipsize = TextUtils.TruncateAt.END
            dinNarrowRegular(14.0F)
        }.lparams(matchParent, wrapContent) {
            // The negative margin pulls the title 2dp up into the icon frame's space.
            topMargin = -dip(2)
        }

        setOnClickListener { onClick(this) }
        setOnLongClickListener {
            onLongClick?.let { callback ->
                callback(this)
                true
            } ?: false
        }

        updateView()
    }

    private fun updateView() {
        titleView.text = item.title
        // A non-null titleColorOverride replaces both state colours, but the font still follows
        // isActive.
        titleView.textColor = item.titleColorOverride
            ?: titleView.context.getColor(if (isActive) R.color.black else R.color.black50)
        titleView.typeface = ResourcesCompat.getFont(titleView.context, if (isActive) R.font.din_narrow_demi else R.font.din_narrow_regular)

        iconView.setImageDrawable(if (isActive) item.activeIcon else item.inactiveIcon)
        // The dot is GONE rather than INVISIBLE, though it sits in a FrameLayout, so hiding it
        // does not change the icon's layout.
        notificationDot.visibility = if (item.showNotificationDot) View.VISIBLE else View.GONE
    }
}
