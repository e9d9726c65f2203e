/*
 * Shows a web page inside a fragment, under a toolbar when the title argument is set. createView
 * sets up a WebView, wipes its cache and cookies, writes acting-pet, partner and session cookies,
 * and loads url with tracking query parameters once the session cookie call reports back.
 * fiWebViewClient intercepts each navigation: mailto and tel links go to external apps, links
 * DeeplinkRouter accepts become in-app intents, and all other pages load in place with the
 * "android" bridge attached only on the host of url.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.elbedor.fi.R
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.utils.DeeplinkRouter
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.utils.WebAppInterface
import com.elbedor.fi.view.GenericToolbar
import com.marcinmoskala.activitystarter.argExtra
import kotlinx.coroutines.launch
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.webView

class WebViewFragment : BaseFragment() {
    companion object {
        val TAG = "WebViewFragment"
    }

    @Arg
    val title: String? by argExtra()
    @Arg
    val url: String? by argExtra()
    @Arg
    val source: String? by argExtra()

    /**
     * Built once on first use, so every page in this WebView shares one client instance.
     */
    private val fiWebViewClient by lazy {
        object : WebViewClient() {
            /**
             * Returning true stops the WebView from loading the link itself; each handled case
             * below does so.
             */
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val uriString = request.url.toString()
                if (uriString.startsWith("mailto:")) {
                    startExternal(Intent(Intent.ACTION_SENDTO, request.url))
                    return true
                }
                if (uriString.startsWith("tel:")) {
                    startExternal(Intent(Intent.ACTION_DIAL, request.url))
                    return true
                }
                val uri = request.url
                if (DeeplinkRouter.canHandleUri(uri)) {
                    // The intent is resolved in a coroutine while true is returned at once, so the
                    // page never navigates; a null intent or a thrown error leaves the user on the
                    // current page, with errors only logged.
                    launch {
                        try {
                            val intent = DeeplinkRouter.getIntentFromUri(requireContext(), request.url)
                            if (intent != null) startActivity(intent)
                        } catch (e: Exception) {
                            FiLogger.e(
                                TAG,
                                "Error handling deeplink with uri: $uriString",
                                e
                            )

                        }

                    }
                    return true
                }
                // Pages from other hosts get no native bridge
                val pageHost = this@WebViewFragment.url?.let { Uri.parse(it).host }
                if (uri.host != pageHost) view.removeJavascriptInterface("android")
                else view.addJavascriptInterface(WebAppInterface(view.context), "android")

                // The default implementation returns false, letting the WebView load the link
                // normally.
                return super.shouldOverrideUrlLoading(view, request)
            }
        }
    }

    override fun createView(ankoContext: AnkoContext<Context>): View {
        return with(ankoContext) {
            frameLayout {
                fitsSystemWindows = true
                webView {
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    isVerticalScrollBarEnabled = false
                    addJavascriptInterface(WebAppInterface(context), "android")
                    webViewClient = fiWebViewClient
                    // Clearing runs before the cookies below are set, so values from an earlier
                    // session are not reused.
                    clearCache(true)
                    clearCookies()
                    // Prepare to load cookies
                    val cookieManager = CookieManager.getInstance()
                    // Set currently selected pet as acting pet
                    (appState.currentPet.value)?.id?.let {
                        // For a current pet with id 42 this writes "fi_acting_pet_id=42"; with no
                        // pet selected the cookie is skipped.
                        cookieManager.setCookie(".petcollar.example", "fi_acting_pet_id=$it")
                    }

                    //Set fi partner cookie
                    cookieManager.setCookie(".petcollar.example", "fi_partner=1")
                    //Set fi session id cookie
                    cookieManager.setCookie(".petcollar.example", "fi_session_id=${Utils.sessionId}") {
                        // On Result
                        loadUrl(Uri.parse(this@WebViewFragment.url).buildUpon()
                                .appendQueryParameter("platform", "android")
                                .appendQueryParameter("app_version", "2.16.2")
                                .apply {
                                    // Added only when source is non-null, e.g. "/help" with source
                                    // "push" becomes
                                    // "/help?platform=android&app_version=2.16.2&app_source=push".
                                    source?.let { appendQueryParameter("app_source", it) }
                                }
                                .build().toString())
                    }

                }.lparams(matchParent, matchParent) {
                    // The toolbar is added later on top of the same FrameLayout, so this margin
                    // keeps page content from sitting under it.
                    if (title != null) {
                        topMargin = dimen(R.dimen.button_height)
                    }
                }
                //add toolbar
                title?.let { toolbarTitle ->
                    ankoView({ GenericToolbar(it, toolbarTitle) }, 0) {}
                }
            }
        }
    }

    /**
     * A device with no app for the mail or dial intent only gets a log entry; the link is still
     * treated as handled.
     */
    private fun startExternal(intent: Intent) {
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            FiLogger.e(TAG, "No activity found for intent: $intent", e)
        }
    }

    /**
     * CookieManager is app-wide, so this removes cookies for every WebView in the process, and
     * flush writes the empty state to storage.
     */
    private fun clearCookies() {
        with(CookieManager.getInstance()) {
            removeAllCookies(null)
            flush()
        }
    }

}
