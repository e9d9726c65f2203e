/*
 * Overlays a BadgeView on the top-end corner of an icon image. Changing badgeText or imageResource
 * calls bind(), which sets the icon, passes the text on to the badge and hides the badge when the
 * text is null.
 */
package com.elbedor.fi.view

import android.content.Context
import android.view.Gravity
import android.view.View
import org.jetbrains.anko._FrameLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.setMargin
import org.jetbrains.anko.wrapContent

class BadgedIconView(context: Context,
                     imageResource: Int,
                     badgeText: String? = null): _FrameLayout(context) {

    /**
     * An equal value returns early, so bind() runs only on real changes.
     */
    var badgeText: String? = badgeText
        set(value) {
            if (value == field) return
            field = value
            bind()
        }

    var imageResource: Int = imageResource
        set(value) {
            if (value == field) return
            field = value
            bind()
        }

    val imageView = imageView {
        setImageResource(imageResource)
    }.lparams(width = matchParent, height = matchParent) {
        setMargin(dip(4))
    }

    /**
     * The badge starts with the constructor text and is pinned to the top-end corner.
     */
    val badgeView = ankoView({ BadgeView(it, badgeText) }, theme = 0) {}.lparams(width = wrapContent, height = wrapContent) {
        gravity = Gravity.END or Gravity.TOP
    }

    init {
        bind()
    }

    private fun bind() {
        imageView.setImageResource(imageResource)
        badgeView.text = badgeText
        // Only null hides the badge; an empty string still shows it.
        badgeView.visibility = if (badgeText == null) View.GONE else View.VISIBLE
    }

}
