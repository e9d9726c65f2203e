/*
 * Renders a follow control as a horizontal layout holding a label and a small icon whose styling
 * follows a FollowStatus. Assigning status stores the value and posts the restyling to the view's
 * message queue, so the change appears on a later UI pass. Because the initial default never goes
 * through the setter, the label stays empty until status is first assigned. showUnfollow, fixed at
 * construction, decides how FOLLOWED is shown.
 */
package com.elbedor.fi.view

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.gradientDrawable
import com.elbedor.fi.extensions.rippleDrawable
import com.elbedor.fi.graphql.type.FollowStatus
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView

class FollowButton(
    context: Context,

    val showUnfollow: Boolean
) : _LinearLayout(context) {
    private val titleView: TextView
    private val iconView: ImageView

    /**
     * The UNFOLLOWED default is written straight to the backing field without running this setter,
     * so no text or background is applied at construction.
     */
    var status: FollowStatus = FollowStatus.UNFOLLOWED
        set(value) {
            field = value
            // Each post captures its own value, and queued posts run in order, so the last
            // assignment determines the final look.
            post {
                when (value) {
                    FollowStatus.UNFOLLOWED -> {
                        background = rippleDrawable(
                            fillColor = context.getColor(R.color.fiYellow),
                            cornerRadius = context.dip(4)
                        )
                        titleView.text = "Follow"

                        titleView.textColorResource = R.color.black

                        iconView.visibility = View.VISIBLE
                        iconView.imageTintList = ColorStateList.valueOf(context.getColor(R.color.black))
                    }
                    FollowStatus.FOLLOWED -> {
                        background = rippleDrawable(
                            fillColor = context.getColor(R.color.white),
                            cornerRadius = context.dip(4)
                        )
                        // With showUnfollow, a followed button reads "Unfollow" and hides the
                        // icon; otherwise it reads "Followed" with a light blue icon.
                        titleView.text = if (showUnfollow) "Unfollow" else "Followed"

                        titleView.textColorResource = R.color.black

                        if (showUnfollow) {
                            iconView.visibility = View.GONE
                        } else {
                            iconView.visibility = View.VISIBLE
                            iconView.imageTintList = ColorStateList.valueOf(context.getColor(R.color.light_blue))
                        }
                    }
                    FollowStatus.BLOCKED -> {
                        // Blocked uses a plain gradient rather than a ripple, so touches show no
                        // ripple feedback.
                        background = gradientDrawable(
                            fillColor = context.getColor(R.color.white),
                            cornerRadius = context.dip(4)
                        )
                        titleView.text = "Blocked"

                        titleView.textColorResource = R.color.black50

                        iconView.visibility = View.GONE
                    }
                    else -> {}
                }
            }
        }

    init {
        gravity = Gravity.CENTER
        // The label is added before the icon, so the icon sits to its right.
        titleView = textView {
            dinNarrowDemi(14f)
        }
        iconView = imageView {
            scaleType = ImageView.ScaleType.FIT_CENTER

            setImageResource(R.drawable.ic_follow)
        }.lparams(dip(12), dip(12)) {
            leftMargin = dip(6)
        }
    }
}
