package com.elbedor.fi.view

import android.view.View
import android.view.ViewManager
import java.util.Date
import org.jetbrains.anko.custom.ankoView

/**
 * Adds a view displaying a comment.
 *
 * UI elements:
 * - avatar of the comment author
 * - date
 * - comment author's name
 * - comment text
 * - menu
 * - separator line
 *
 */
inline fun ViewManager.commentItemView(
        avatarUrl: String? = null,
        author: String? = null,
        comment: String? = null,
        createdAt: Date? = null,
        isMenuVisible: Boolean = false,
        isUnderlined: Boolean = false,
        noinline onAvatarClickListener: ((v: View) -> Unit)? = null,
        noinline onMenuClickListener: ((v: View) -> Unit)? = null,
        theme: Int = 0,
        init: CommentItemView.() -> Unit = {}
): CommentItemView = ankoView({ CommentItemView(it, avatarUrl, author, comment, createdAt, isMenuVisible, isUnderlined, onAvatarClickListener, onMenuClickListener) }, theme, init)
