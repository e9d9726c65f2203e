/*
 * Styles EditText fields and wires simple callbacks for text changes and the keyboard's done
 * action. Each style function changes the view in place and returns it, so calls can be chained.
 * The large and comment styles start from the default style and then override parts of it.
 */
package com.elbedor.fi.extensions

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.core.content.res.ResourcesCompat
import com.elbedor.fi.R
import org.jetbrains.anko.dip
import org.jetbrains.anko.singleLine

/**
 * Single line, no background, the regular narrow font at 20sp, and 16dp horizontal padding; the
 * existing top and bottom padding are kept.
 */
@ExperimentalUnsignedTypes
fun EditText.useDefaultStyle(): EditText {
    singleLine = true

    background = null

    typeface = ResourcesCompat.getFont(context, R.font.din_narrow_regular)

    textSize = 20f

    setPadding(dip(16), paddingTop, dip(16), paddingBottom)

    return this
}

/**
 * useDefaultStyle must run first; otherwise its 20sp size and regular font would overwrite the
 * values set here.
 */
@ExperimentalUnsignedTypes
fun EditText.useLargeStyle(): EditText {
    useDefaultStyle()

    textSize = 44f

    typeface = ResourcesCompat.getFont(context, R.font.din_narrow_light)

    gravity = Gravity.CENTER

    return this
}

/**
 * Reverts the default's single-line setting to allow up to ten lines, with a rounded 1dp outline
 * and sentence capitalisation.
 */
@ExperimentalUnsignedTypes
fun EditText.useCommentStyle(): EditText {
    useDefaultStyle()

    singleLine = false

    gravity = Gravity.START

    background = gradientDrawable(
        cornerRadius = dip(32),
        strokeWidth = dip(1),
        strokeColor = context.getColor(R.color.black10)
    )

    inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or
                InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_AUTO_CORRECT

    maxLines = 10

    return this
}

/**
 * Each call adds another watcher, so repeated calls stack callbacks. A null Editable reaches the
 * callback as the string "null".
 */
fun EditText.afterTextChanged(afterTextChanged: (String) -> Unit) {
    this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            afterTextChanged.invoke(editable.toString())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
}

/**
 * Sets the done action, then hides the keyboard and runs the callback when it fires. Returning
 * true consumes it, while other actions return false and keep default handling.
 */
fun EditText.onEditorDone(onEditorDone: () -> Unit) {
    imeOptions = EditorInfo.IME_ACTION_DONE

    setOnEditorActionListener { _, actionId, _ ->
        when (actionId) {
            EditorInfo.IME_ACTION_DONE -> {
                hideKeyboard()

                onEditorDone.invoke()

                return@setOnEditorActionListener true
            }
            else -> false
        }
    }
}
