/*
 * Shows one comment row: an avatar, the author and comment text, a relative time and an optional
 * menu icon, with an optional gray line beneath. The constructor builds the view tree once in
 * init, keeps the child views in lateinit fields, then calls bind to push the current property
 * values into them. Each public property setter stores its value and calls bind again, so any
 * change re-applies every value and listener, not only the changed one.
 */
package com.elbedor.fi.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.extensions.getDrawableFromAttrRes
import java.util.Date
import org.jetbrains.anko.*
import org.jetbrains.anko.custom.*
import org.ocpsoft.prettytime.PrettyTime

class CommentItemView(
        context: Context,
        avatarUrl: String? = null,
        author: String? = null,
        comment: String? = null,
        createdAt: Date? = null,
        isMenuVisible: Boolean = false,
        isUnderlined: Boolean = false,
        onAvatarClickListener: ((v: View) -> Unit)? = null,
        onMenuClickListener: ((v: View) -> Unit)? = null
) : _FrameLayout(context) {

    /**
     * Kotlin property initializers write the backing field directly without running the setter, so
     * bind is not called here before the child views exist.
     */
    var avatarUrl: String? = avatarUrl
        set(value) {
            field = value
            bind()
        }
    var author: String? = author
        set(value) {
            field = value
            bind()
        }
    var comment: String? = comment
        set(value) {
            field = value
            bind()
        }
    var createdAt: Date? = createdAt
        set(value) {
            field = value
            bind()
        }
    var isMenuVisible: Boolean = isMenuVisible
        set(value) {
            field = value
            bind()
        }
    var isUnderlined: Boolean = isUnderlined
        set(value) {
            field = value
            bind()
        }
    var onAvatarClickListener: ((v: View) -> Unit)? = onAvatarClickListener
        set(value) {
            field = value
            bind()
        }
    var onMenuClickListener: ((v: View) -> Unit)? = onMenuClickListener
        set(value) {
            field = value
            bind()
        }

    /**
     * These are assigned inside the init layout block and must be set before bind first runs, or
     * reading them throws UninitializedPropertyAccessException.
     */
    private lateinit var avatarView: AvatarImageView
    private lateinit var commentTextView: CommentTextView
    private lateinit var createdAtTextView: TextView
    private lateinit var menuView: ImageView
    private lateinit var underlineView: View

    init {
        verticalLayout {
            linearLayout {
                horizontalPadding = dip(16)
                topPadding = dip(8)
                clipToPadding = false
                clipChildren = false
                gravity = Gravity.TOP

                avatarView = ankoView({ AvatarImageView(it, avatarUrl, 32) }, 0) {}
                        .lparams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT) {
                            rightMargin = dip(12)
                        }
                verticalLayout {
                    commentTextView = ankoView({ CommentTextView(it, author, comment, Int.MAX_VALUE, null) }, 0) {}
                            .lparams(matchParent, wrapContent)
                    linearLayout {
                        gravity = Gravity.TOP
                        createdAtTextView = textView {
                            dinNarrowLight(14f, R.color.black38)
                        }
                        // The zero-width space with weight 1 takes all leftover width, pushing the
                        // menu icon to the right end of the row.
                        space {
                        }.lparams(0, matchParent) {
                            weight = 1f
                        }
                        menuView = imageView {
                            // Starts hidden; bind sets the real visibility from isMenuVisible as
                            // soon as the layout is built.
                            visibility = View.GONE
                            foreground = context.getDrawableFromAttrRes(android.R.attr.selectableItemBackgroundBorderless)
                            setImageResource(R.drawable.ic_more)
                        }.lparams(dimen(R.dimen.icon_size), dimen(R.dimen.icon_size)) {
                            leftMargin = dip(12)
                        }
                    }.lparams(matchParent, wrapContent)
                }.lparams(0, wrapContent) {
                    // Zero width plus weight 1 lets the text column fill the width remaining
                    // beside the avatar and its margin.
                    weight = 1f
                }
            }.lparams(matchParent, wrapContent)
            underlineView = frameLayout {
                visibility = View.GONE
                setBackgroundColorResource(R.color.light_gray)
            }.lparams(matchParent, dip(2)) {
                topMargin = dip(16)
            }
        }.lparams(matchParent, wrapContent)

        bind()
    }

    private fun bind() {
        avatarView.avatarUrl = avatarUrl
        commentTextView.author = author
        commentTextView.comment = comment
        // PrettyTime formats relative to the current moment, so a date five minutes old reads like
        // "5 minutes ago"; the text only changes when bind runs again, and a null date gives empty
        // text.
        createdAtTextView.text = createdAt?.let { PrettyTime().format(it) } ?: ""
        // Setting a click listener also makes the view clickable, so the null branch both removes
        // the old handler and clears clickable to stop ripple and click handling.
        onAvatarClickListener?.let {
            avatarView.setOnClickListener { view -> it(view) }
        } ?: let {
            avatarView.setOnClickListener(null)
            avatarView.isClickable = false
        }
        onMenuClickListener?.let {
            menuView.setOnClickListener { view -> it(view) }
        } ?: let {
            menuView.setOnClickListener(null)
            menuView.isClickable = false
        }
        // GONE rather than INVISIBLE, so hidden views take no space in the row.
        menuView.visibility = if (isMenuVisible) View.VISIBLE else View.GONE
        underlineView.visibility = if (isUnderlined) View.VISIBLE else View.GONE
    }
}
