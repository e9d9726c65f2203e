/*
 * Gives page JavaScript a share method that turns a JSON payload into a plain-text send intent and
 * opens the system chooser over it.
 */
package com.elbedor.fi.utils

import android.content.Context
import android.content.Intent
import android.webkit.JavascriptInterface

import org.json.JSONObject

class WebAppInterface(private val context: Context) {
    /**
     * The annotation makes share visible to JavaScript once this object is added to a WebView.
     */
    @JavascriptInterface
    fun share(dataJson: String) {
        // Malformed JSON throws JSONException here; a missing "url", "text" or "title" key reads as empty.
        val dataObject = JSONObject(dataJson)
        val url = dataObject.optString("url", "")
        val text = dataObject.optString("text", "")
        val title = dataObject.optString("title", "")
        val shareIntent = Intent().apply {
            type = "text/plain"
            action = Intent.ACTION_SEND
            // title is already a String, so toString leaves it unchanged.
            putExtra(Intent.EXTRA_SUBJECT, title.toString())
            // Text and url are joined by one space, so a missing url leaves a trailing space.
            putExtra(Intent.EXTRA_TEXT, "$text $url")
        }
        val shareIntentChooser = Intent.createChooser(shareIntent, "Share")
        context.startActivity(shareIntentChooser)
    }
}
