/*
 * Shows a horizontal row of three numeric fields for year, month and day, each exposed as a
 * nullable Int property. Filling a field to its length limit triggers the next-field editor
 * action, and filling the last field hides the keyboard, so entry flows year, then month, then
 * day. Every text change in any field also calls afterInputChanged, so the owner can re-read the
 * three properties.
 */
package com.elbedor.fi.view

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.view.ViewManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import com.elbedor.fi.extensions.afterTextChanged
import com.elbedor.fi.extensions.hideKeyboard
import com.elbedor.fi.extensions.onEditorDone
import com.elbedor.fi.extensions.showKeyboard
import com.elbedor.fi.extensions.useLargeStyle
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.editText

class DateInputView(context: Context) : LinearLayout(context) {

    private val firstInputView: EditText
    private val secondInputView: EditText
    private val thirdInputView: EditText

    /**
     * Optional listener run after each text change in any of the three fields, after any focus
     * move or keyboard hiding for that change.
     */
    var afterInputChanged: (() -> Unit)? = null

    /**
     * Returns null when the field is empty or not a number; setting null clears the field.
     */
    var year: Int?
        get() = firstInputView.text.toString().toIntOrNull()
        set(value) { firstInputView.setText(value?.toString().orEmpty()) }

    var month: Int?
        get() = secondInputView.text.toString().toIntOrNull()
        set(value) { secondInputView.setText(value?.toString().orEmpty()) }

    var day: Int?
        get() = thirdInputView.text.toString().toIntOrNull()
        set(value) { thirdInputView.setText(value?.toString().orEmpty()) }

    init {
        orientation = HORIZONTAL

        firstInputView = editText {
            useLargeStyle()

            imeOptions = EditorInfo.IME_ACTION_NEXT // 5
            inputType = InputType.TYPE_CLASS_NUMBER // 2

            hint = "YYYY"

            // The four-character cap makes the length check below succeed exactly when a full year
            // has been typed, so focus advances once per completed year.
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(4))

            afterTextChanged {
                if (it.length == 4) onEditorAction(EditorInfo.IME_ACTION_NEXT)
                afterInputChanged?.invoke()
            }
        }

        secondInputView = editText {
            useLargeStyle()

            imeOptions = EditorInfo.IME_ACTION_NEXT // 5
            inputType = InputType.TYPE_CLASS_NUMBER // 2

            hint = "MM"

            // Capped at two characters so that typing "07" completes the month and advances to the
            // day field.
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(2))

            afterTextChanged {
                if (it.length == 2) onEditorAction(EditorInfo.IME_ACTION_NEXT)
                afterInputChanged?.invoke()
            }
        }

        thirdInputView = editText {
            useLargeStyle()

            imeOptions = EditorInfo.IME_ACTION_DONE // 6
            inputType = InputType.TYPE_CLASS_NUMBER // 2

            hint = "DD"

            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(2))

            afterTextChanged {
                // The day field has no field after it, so a complete day closes the keyboard.
                if (it.length == 2) hideKeyboard()
                afterInputChanged?.invoke()
            }
        }

    }

    /**
     * The callback is attached only to the day field, the one whose IME action is DONE.
     */
    fun onEditorDone(onEditorDone: () -> Unit) {
        thirdInputView.onEditorDone {
            onEditorDone()
        }
    }

    /**
     * Opens the keyboard on the year field, where entry starts.
     */
    fun showKeyboard() {
        firstInputView.showKeyboard()
    }

}

/**
 * Anko DSL builder that creates a DateInputView inside a parent layout and runs init on it.
 */
inline fun ViewManager.dateInputView(init: DateInputView.() -> Unit) = ankoView({ DateInputView(it) }, theme = 0) { init() }
