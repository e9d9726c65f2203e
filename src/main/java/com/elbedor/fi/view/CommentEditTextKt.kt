/*
 * Anko builder that creates a CommentEditText inside any ViewManager, forwarding its arguments and
 * then running the init block on the new view. The lambdas are noinline or crossinline because
 * they are used inside the factory lambda.
 */
package com.elbedor.fi.view

import android.text.Editable
import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.commentEditText(
    avatarUrl: String? = null,
    comment: String = "",
    placeholder: String = "",
    isCommentingEnabled: Boolean = true,
    noinline onPostClickListener: ((Editable) -> Unit)? = null,
    noinline showPostCtaPredicate: (String) -> Boolean = { it.isNotBlank() },
    theme: Int = 0,
    crossinline init: CommentEditText.() -> Unit = {}
): CommentEditText {
    return ankoView({
        CommentEditText(it, avatarUrl, comment, placeholder, isCommentingEnabled,
                onPostClickListener, showPostCtaPredicate)
    }, theme) {
        init()
    }
}
