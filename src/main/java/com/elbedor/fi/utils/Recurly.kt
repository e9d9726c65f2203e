/*
 * Gives a payment API client built with the application context and key.
 */
package com.elbedor.fi.utils

import com.recurly.android.RecurlyApi

object Recurly {
    const val key = "RECURLY_PUBLIC_KEY_PLACEHOLDER"
    fun getInstance(): RecurlyApi = RecurlyApi.getInstance(Utils.applicationContext, key)
}
