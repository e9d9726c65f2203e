/*
 * Resolves the API base URL, letting a value stored in shared preferences take precedence over the
 * built-in string resource.
 */
package com.elbedor.fi.constants

import com.elbedor.fi.R
import com.elbedor.fi.application.FiApplication
import com.elbedor.fi.utils.Preferences
import com.elbedor.fi.utils.Utils

object ApiUtils {
    var apiUrlOverride: String?
        get() = Utils.sharedPreferences.getString(Preferences.API_URL_OVERRIDE, null)
        set(value) = Utils.sharedPreferences.edit().putString(Preferences.API_URL_OVERRIDE, value).apply()

    val apiUrl: String
        @JvmName("apiUrl")
        get() = apiUrlOverride?.takeIf { it.isNotBlank() }
            ?: FiApplication.instance.getString(R.string.api_url)

    fun getApiUrl(): String = apiUrl
}
