/*
 * A TextView that shows a bold author, a space, then the comment, and cuts it to maxLines with a
 * grey clickable "more" link. Setting author or comment, through the properties or the Java-style
 * setters, reruns update. update rebuilds the full text and then, once the view is laid out,
 * checks the line count and truncates if needed. The read-more listener is read only when the link
 * is tapped, so it can be swapped at any time.
 */
package com.elbedor.fi.view

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.text.bold
import androidx.core.text.buildSpannedString
import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowRegular

class CommentTextView(
    context: Context,
    author: String?,
    comment: String?,
    maxLines: Int,
    private var onReadMoreClickListener: ((View) -> Unit)?
) : TextView(context) {

    var author: String? = author
        @JvmName("updateAuthor")
        set(value) {
            field = value
            update()
        }

    var comment: String? = comment
        @JvmName("updateComment")
        set(value) {
            field = value
            update()
        }

    init {
        dinNarrowRegular(16f)
        // This sets the view's maxLines property, which update later compares with lineCount.
        this.maxLines = maxLines
        update()
    }

    fun setAuthor(author: String?) {
        this.author = author
    }

    fun setComment(comment: String?) {
        this.comment = comment
    }

    fun setOnReadMoreClickListener(listener: ((View) -> Unit)?) {
        onReadMoreClickListener = listener
    }

    private fun update() {
        text = buildSpannedString {
            author?.let { bold { append(it) }.append(" ") }
            append(comment.orEmpty())
        }
        // Posted because lineCount and layout only hold real values after the view has been laid
        // out.
        post {
            if (lineCount > maxLines) {
                val lineEndIndex = layout.getLineVisibleEnd(maxLines - 1)
                val more = " more"
                // Backs off from the last visible character of the last allowed line to make room
                // for the ellipsis and " more". For example, an end of 120 keeps 120 − 5 − 1 = 114
                // characters; the count is clamped at 0.
                text = SpannableStringBuilder(text.subSequence(0, maxOf(lineEndIndex - more.length - 1, 0))).apply {
                    append("…")
                    val start = length
                    append(more)
                    setSpan(object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            onReadMoreClickListener?.invoke(this@CommentTextView)
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            ds.color = context.getColor(R.color.black50)
                        }
                    }, start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                // Without LinkMovementMethod, the ClickableSpan would never receive taps.
                movementMethod = LinkMovementMethod.getInstance()
            }
        }
    }
}
