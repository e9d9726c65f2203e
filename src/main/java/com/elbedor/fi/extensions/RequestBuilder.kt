/*
 * Adds the app's standard headers to a network request: an API key, the client data encoded as
 * JSON and, when present, the session id.
 */
package com.elbedor.fi.extensions

import com.androidnetworking.common.RequestBuilder
import com.elbedor.fi.utils.Utils
import org.json.JSONObject

fun RequestBuilder.addFiHeaders() =
    addHeaders(mutableMapOf<String, String>().apply {
        put("X-Api-Key", "YOUR_API_KEY")
        put("X-Client", JSONObject(Utils.clientData).toString())
        // While no session id exists the header is left out.
        Utils.sessionId?.let { sessionId ->
            put("X-Session-Id", sessionId)
        }
    }.toMap())
