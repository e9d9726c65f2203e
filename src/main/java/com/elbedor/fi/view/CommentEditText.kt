/*
 * Builds a comment input row: an avatar on the left and, filling the rest of the width, an edit
 * field with a "POST" text button laid over its bottom-end corner. Public properties forward their
 * values into these child views, and the comment and placeholder getters read back from the edit
 * field. A text watcher asks showPostCtaPredicate about each edit and dims or enables the post
 * button to match. Because the child views exist only once init has run, init finishes by pushing
 * the constructor values through the setters.
 */
package com.elbedor.fi.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.text.Editable
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.elbedor.fi.R
import com.elbedor.fi.extensions.afterTextChanged
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.showKeyboard
import com.elbedor.fi.extensions.useCommentStyle
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

/**
 * The view has only this code-side constructor and no (Context, AttributeSet) one, so it can be
 * built only from code.
 */
@SuppressLint("ViewConstructor")
class CommentEditText(
    context: Context,
    avatarUrl: String? = null,
    comment: String = "",
    placeholder: String = "",
    isCommentingEnabled: Boolean = true,
    onPostClickListener: ((Editable) -> Unit)? = null,
    var showPostCtaPredicate: (String) -> Boolean = { it.isNotBlank() }
) : _LinearLayout(context) {

    // Property initializers write the backing field without running the setter, so init applies
    // the initial values to the views once they exist.
    var avatarUrl: String? = avatarUrl
        set(value) {
            field = value
            avatarIV.avatarUrl = value
        }

    // The getter reads the edit field, so it returns what the user typed; the backing field keeps
    // only the last value assigned.
    var comment: String = comment
        get() = commentET.text.toString()
        set(value) {
            field = value
            commentET.setText(value)
            commentET.refreshDrawableState()
        }

    var placeholder: String = placeholder
        get() = commentET.hint.toString()
        set(value) {
            field = value
            commentET.setHint(value)
            commentET.refreshDrawableState()
        }

    // JvmName exposes the setter to Java as isCommentingEnabled(boolean); setCommentingEnabled
    // gives the conventional setter name as well.
    @set:JvmName("isCommentingEnabled")
    var isCommentingEnabled: Boolean = isCommentingEnabled
        set(value) {
            field = value

            commentET.isEnabled = value
            postTV.isClickable = value
            // Disabling removes the post button from layout instead of dimming it.
            postTV.visibility = if (value) View.VISIBLE else View.GONE
        }
    fun setCommentingEnabled(isCommentingEnabled: Boolean) { this.isCommentingEnabled = isCommentingEnabled }

    var onPostClickListener: ((Editable) -> Unit)? = onPostClickListener
        set(value) {
            field = value
            // Each assignment replaces the previous click handler; a null value still installs a
            // handler, which then does nothing. The handler receives the field's live Editable.
            postTV.setOnClickListener {
                value?.invoke(commentET.text)
            }
        }

    private val avatarIV: AvatarImageView
    private lateinit var commentET: EditText
    private lateinit var postTV: TextView

    init {
        gravity = Gravity.TOP
        // The avatar sits at the top with an 8dp gap before the comment area.
        avatarIV = ankoView({ AvatarImageView(it, avatarUrl, 48) }, theme = 0) {
        }.lparams(width = wrapContent, height = wrapContent) {
            gravity = Gravity.TOP
            rightMargin = dip(8)
        }
        frameLayout {
            commentET = editText {
                useCommentStyle()
                setText(comment)
            }
            postTV = textView {
                dinNarrowRegular(16f, R.color.light_blue)
                setPadding(dip(14), dip(14), dip(14), dip(14))
                alpha = 0.3f
                text = "POST"
            }.lparams(width = wrapContent, height = wrapContent) {
                gravity = Gravity.BOTTOM or Gravity.END
            }

            // the post button is only active while the predicate accepts the text
            commentET.afterTextChanged {
                val showCTA = showPostCtaPredicate(it)
                if (showCTA) {
                    postTV.alpha = 1f
                    postTV.isClickable = true
                } else {
                    postTV.alpha = 0.3f
                    postTV.isClickable = false
                }
            }
        }.lparams(width = 0, height = wrapContent) {
            weight = 1f
        }

        // The placeholder is always applied. The listener is set only when one was given, and
        // enabled state only when false, since the views start enabled.
        this.placeholder = placeholder
        if (onPostClickListener != null) this.onPostClickListener = onPostClickListener
        if (!isCommentingEnabled) this.isCommentingEnabled = false
    }

    // Does not call super and always returns true; the keyboard is requested on the edit field
    // after 300 ms through a Handler on the calling thread's looper.
    override fun requestFocus(direction: Int, previouslyFocusedRect: Rect?): Boolean {

        // wait a bit before showing the keyboard
        Handler().postDelayed(
                { commentET.showKeyboard() },
                300
        )

        return true
    }
}
