package com.elbedor.fi.utils

import android.content.Context
import android.content.Intent
import android.webkit.JavascriptInterface

import org.json.JSONObject

class WebAppInterface(private val context: Context) {
    /**
     * Exposed to page JavaScript; the argument arrives as a JSON string.
     */
    @JavascriptInterface
    fun share(dataJson: String) {
        // Malformed JSON or a missing "url", "text" or "title" key throws JSONException here.
        val dataObject = JSONObject(dataJson)
        val url = dataObject.get("url")
        val text = dataObject.get("text")
        val title = dataObject.get("title")
        val shareIntent = Intent().apply {
            type = "text/plain"
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_SUBJECT, title.toString())
            // Text and link are sent as one string, joined by a space.
            putExtra(Intent.EXTRA_TEXT, "$text $url")
        }
        val shareIntentChooser = Intent.createChooser(shareIntent, "Share")
        context.startActivity(shareIntentChooser)
    }
}
