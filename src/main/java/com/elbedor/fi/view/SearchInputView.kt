/*
 * Builds a search bar: a rounded gray box holding a search icon and a text field, and a CANCEL
 * label pinned to the end that starts hidden. Gaining focus or any text change runs invokeSearch,
 * which reveals cancel and passes the trimmed text to the callback set by onSearch. Tapping cancel
 * clears and unfocuses the field, hides the keyboard and the button, then calls the callback set
 * by onCancel. Until the callbacks are registered, these events only toggle the cancel button.
 */
package com.elbedor.fi.view

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.elbedor.fi.R
import com.elbedor.fi.extensions.afterTextChanged
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.gradientDrawable
import com.elbedor.fi.extensions.hideKeyboard
import com.elbedor.fi.extensions.useDefaultStyle
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class SearchInputView(context: Context) : _RelativeLayout(context) {
    private var cancelAction: (() -> Unit)? = null
    private var searchAction: ((keyword: String) -> Unit)? = null
    lateinit var input: EditText
    private val cancelButton: View

    init {
        linearLayout {
            gravity = Gravity.CENTER_VERTICAL
            background = gradientDrawable(
                    fillColor = context.getColor(R.color.light_gray),
                    cornerRadius = context.dip(4))
            imageView {
                scaleType = ImageView.ScaleType.FIT_CENTER
                imageTintList = ColorStateList.valueOf(context.getColor(R.color.black38))
                setImageResource(R.drawable.ic_search)
                layoutParams = LinearLayout.LayoutParams(context.dip(20), context.dip(20)).apply {
                    leftMargin = context.dip(8)
                }
            }
            input = editText {
                useDefaultStyle()
                textSize = 18f
                padding = context.dip(8)
                // Focus alone triggers a search, even while the field is empty, so the callback
                // may receive an empty keyword.
                setOnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) {
                        invokeSearch()
                    }
                }
                afterTextChanged {
                    invokeSearch()
                }
                layoutParams = LinearLayout.LayoutParams(matchParent, matchParent)
            }
        }.layoutParams = RelativeLayout.LayoutParams(matchParent, context.dimen(R.dimen.small_button_height)).apply {
            addRule(RelativeLayout.ALIGN_PARENT_START)
            // Lets the box stretch to the parent's edge while the cancel view it is placed left of
            // is GONE.
            alignWithParent = true
            // Refers to the cancel view by id even though that view is added later, because
            // RelativeLayout resolves these rules at layout time.
            addRule(RelativeLayout.LEFT_OF, R.id.cancel)
            horizontalMargin = context.dip(10)
        }
        cancelButton = textView {
            // Must match the LEFT_OF rule on the search box above.
            id = R.id.cancel
            visibility = View.GONE
            gravity = Gravity.CENTER
            leftPadding = context.dip(8)
            rightPadding = context.dip(16)
            dinNarrowDemi(14f)
            setOnClickListener {
                invokeCancel()
            }
            text = "CANCEL"
            layoutParams = RelativeLayout.LayoutParams(wrapContent, context.dimen(R.dimen.small_button_height)).apply {
                addRule(RelativeLayout.ALIGN_PARENT_END)
            }
        }
    }

    fun onSearch(action: (keyword: String) -> Unit) {
        searchAction = action
    }

    fun onCancel(action: () -> Unit) {
        cancelAction = action
    }

    private fun invokeSearch() {
        // Example: "  cat " is passed on as "cat".
        val keyword = input.text.toString().trim()
        cancelButton.visibility = View.VISIBLE
        searchAction?.invoke(keyword)
    }

    private fun invokeCancel() {
        input.setText("")
        input.clearFocus()
        input.hideKeyboard()
        // Hidden only after the text is cleared, because the text change from setText can run
        // invokeSearch and make the button visible again.
        cancelButton.visibility = View.GONE
        cancelAction?.invoke()
    }
}
