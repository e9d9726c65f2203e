/*
 * Validates email and phone strings and capitalizes a first letter.
 */
package com.elbedor.fi.extensions

import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

fun String.isValidEmail(): Boolean {
    return Regex("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,64}").matches(this)
}

fun String.isValidPhoneNumber(): Boolean {
    return PhoneNumberUtil.getInstance().run {
        try {
            // Numbers without a leading + are read in the region of the device locale; parse
            // errors yield false.
            isValidNumber(parse(this@isValidPhoneNumber, Locale.getDefault().country))
        } catch (exception: Exception) {
            false
        }
    }
}

fun String.capitalize() =
    if (length > 0) substring(0, 1).let { first ->
        (if (first[0].isLowerCase())
            first[0].titlecase(Locale.getDefault())
        else
            first
        ) + substring(1)
    } else {
        this
    }
