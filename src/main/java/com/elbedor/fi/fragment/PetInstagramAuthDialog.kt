/*
 * Runs a web-based Instagram auth flow for one pet inside an AlertDialog and passes the resulting
 * token, or null, to onResult. Construct the dialog, then call load(): it clears the WebView cache
 * and cookies, sets two cookies, opens the API's auth URL for petId and shows the dialog. The
 * WebViewClient ends the flow in one of two ways. A redirect to an API URL whose path is terminal
 * passes on the token, and a main-frame error passes on null. isComplete is shared by these
 * callbacks so the result is reported once per load and the dialog is not re-shown after it ends.
 */
package com.elbedor.fi.fragment

import android.app.AlertDialog
import android.content.Context
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.elbedor.fi.constants.ApiUtils
import com.elbedor.fi.utils.Utils
import java.util.Calendar

class PetInstagramAuthDialog(context: Context, val petId: String, val onResult: (String?) -> Unit) : AlertDialog(context) {
    /**
     * Reset to false by load(). Once true, later errors are ignored and onPageFinished will not
     * show the dialog again.
     */
    private var isComplete = false
    private var webView: WebView

    init {
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        // Returning true makes the dialog treat its content as text-editable, so the soft keyboard
        // can open for fields on the page.
        webView = object : WebView(context) {
            override fun onCheckIsTextEditor(): Boolean {
                return true
            }
        }.apply {
            settings.javaScriptEnabled = true;

            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    // An API URL whose path contains "success" or "failure" ends the flow. The
                    // token is read from that URL and is null if the parameter is absent.
                    if (request.url.toString().startsWith(ApiUtils.apiUrl) && request.url.path?.isFinished() == true) {
                        isComplete = true
                        onResult(request.url.getQueryParameter("token"))
                        dismiss()
                        return true
                    }

                    // Any other URL, including non-API pages, loads normally inside this WebView.
                    return false
                }

                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)

                    // Brings a hidden dialog back when a non-terminal page finishes loading. For
                    // example, a mid-flow page that finishes after the dialog was hidden shows it
                    // again, while a page whose URL contains "success" does not.
                    if (!url.isFinished() && !isShowing && !isComplete) {
                        show()
                    }
                }

                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                    super.onReceivedError(view, request, error)

                    // A load error of the main page ends the flow with a null result, once.
                    if (request?.isForMainFrame != true || isComplete) {
                        return
                    }
                    isComplete = true
                    onResult(null)
                    dismiss()
                }

                // A plain substring test on the whole string. In onPageFinished it checks the full
                // URL, so "success" in a query string also counts as terminal.
                private fun String.isFinished(): Boolean {
                    return listOf("success", "failure").any { contains(it) }
                }
            }
        }

        setView(webView)
    }

    fun load() {
        // Allows a reused dialog to report a new result after an earlier flow has completed.
        isComplete = false

        // Clears the cache and all cookies before loading, so the flow starts without web state
        // left from an earlier run.
        webView.clearCache(true)

        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookies(null)
        cookieManager.flush()

        val calendar = Calendar.getInstance()
        // The cookie value is the current time plus one day, in milliseconds since the epoch.
        calendar.add(Calendar.DAY_OF_YEAR, 1)
        cookieManager.setCookie("https://www.instagram.com", "ig_aib_du=${calendar.getTimeInMillis()}")
        // Sends the app's session id as a cookie on requests to the API host.
        cookieManager.setCookie(ApiUtils.apiUrl, "fi_session_id=${Utils.sessionId}")

        // The auth endpoint receives the pet's id as a query parameter.
        webView.loadUrl("${ApiUtils.apiUrl}/auth/instagram?petId=$petId")
        // Shows the dialog right away. onPageFinished then skips show() while the dialog is
        // already visible.
        show()
    }
}
