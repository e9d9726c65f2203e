/*
 * Bridges a callback-based JSON request to a suspended coroutine: the continuation resumes with
 * the response's photoId string on success, or with an exception on error.
 */
package com.elbedor.fi.fragment

import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import org.json.JSONObject

class UploadImageListener(private val cont: CancellableContinuation<String>)
    : JSONObjectRequestListener {
    override fun onResponse(response: JSONObject) {
        // org.json's getString throws JSONException when photoId is absent.
        cont.resume(response.getString("photoId"))
    }

    override fun onError(anError: ANError?) {
        // A null ANError is replaced by a generic Exception, so this path still resumes the
        // coroutine.
        cont.resumeWithException(anError ?: Exception("Unable to obtain upload media"))
    }
}
