/*
 * Builds a click callback that calls hideKeyboard on the captured EditText.
 */
package com.elbedor.fi.fragment

import android.widget.EditText
import com.elbedor.fi.extensions.hideKeyboard

fun hideKeyboardOnClick(editText: EditText): () -> Unit {
    return {
        editText.hideKeyboard()
    }
}
