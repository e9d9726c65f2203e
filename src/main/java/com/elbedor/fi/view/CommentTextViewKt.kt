/*
 * Anko DSL builder that adds a CommentTextView to a ViewManager. By default it has no author, no
 * comment, no line limit and no read-more listener.
 */
package com.elbedor.fi.view

import android.view.View
import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.commentTextView(
        author: String? = null,
        comment: String? = null,
        maxLines: Int = Int.MAX_VALUE,
        noinline onReadMoreClickListener: ((v: View) -> Unit)? = null,
        theme: Int = 0,
        init: CommentTextView.() -> Unit = {}
): CommentTextView = ankoView({ CommentTextView(it, author, comment, maxLines, onReadMoreClickListener) }, theme, init)
