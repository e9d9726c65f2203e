/*
 * Shows a screen for posting one local photo with an optional caption, and publishes it when Share
 * is tapped. The photo file is uploaded as a multipart request to get a photoId. That id, the
 * caption and the current pet's id go to a GraphQL mutation. After both succeed, the main thread
 * may open an Instagram share intent, then finishes the activity with result 1. Share relies on
 * createView having assigned captionET and instaSwitchView, and on appState holding a current pet.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.R
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.constants.ApiUtils
import com.elbedor.fi.extensions.addFiHeaders
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.glide.GlideApp
import com.elbedor.fi.graphql.AddPetPhotoMutation
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.tracking.Segment
import com.elbedor.fi.utils.ShareUtils
import com.elbedor.fi.view.GenericToolbar
import com.elbedor.fi.view.SwitchView
import com.marcinmoskala.activitystarter.argExtra
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent
import org.json.JSONObject

class SocialPostFragment : BaseFragment() {

    /**
     * Path of the image on the device, passed in as an argument extra; both the preview and the
     * upload read it.
     */
    @get:Arg val localPhotoPath: String by argExtra()

    /**
     * Assigned in createView; the Share handler reads it, so it must not run before the view is
     * built.
     */
    lateinit var captionET: EditText
    lateinit var instaSwitchView: SwitchView

    override fun createView(ankoContext: AnkoContext<Context>): View = ankoContext.run {
        verticalLayout {
            ankoView({ GenericToolbar(it, "NEW POST") }, theme = 0) {
                rightTextView.apply {
                    visibility = View.VISIBLE
                    text = "Share"
                    setOnClickListener {
                        // Trims the caption and turns a blank one into null, e.g. "  " becomes ""
                        // and then null, so the mutation receives an empty Input instead of
                        // whitespace.
                        val captionStr = captionET.text.toString().trim().run {
                            if (isBlank()) {
                                null
                            } else {
                                this
                            }
                        }
                        shareNewPost(localPhotoPath, captionStr)
                    }
                }
            }
            linearLayout {
                padding = dip(16)
                imageView {
                    // If the Glide call throws while setting up the load, the user gets a toast
                    // and the screen is closed through a back press.
                    try {
                        GlideApp.with(requireContext())
                                .load(File(localPhotoPath))
                                .into(this)
                    } catch (e: Exception) {
                        FiLogger.e(DiscoverFragment.TAG, "Unable to load media path: $localPhotoPath", e)
                        Toast.makeText(requireContext(), "Can't access media", Toast.LENGTH_LONG).show()
                        activity?.onBackPressed()
                    }
                }.lparams(width = dip(0), height = wrapContent) {
                    // Both children have zero width, so the row's free space is split by weight:
                    // 30% to the preview and 70% to the caption, less its 16dp left margin.
                    weight = 0.3f
                }
                captionET = editText {
                    hint = "Write a caption..."
                    gravity = Gravity.TOP
                }.lparams(width = dip(0), height = matchParent) {
                    weight = 0.7f
                    leftMargin = dip(16)
                }
            }.lparams(width = matchParent, height = dip(150))

            linearLayout {
                backgroundResource = R.drawable.border_top_white_bg
                gravity = Gravity.CENTER_VERTICAL
                padding = dip(16)
                imageView {
                    setImageResource(R.drawable.ic_instagram_outline_color)
                }.lparams(width = dimen(R.dimen.small_button_height),
                        height = dimen(R.dimen.small_button_height)) {

                }
                textView {
                    dinNarrowLight(20f, R.color.black)
                    text = "Share to Instagram"
                }.lparams(width = dip(0), height = wrapContent) {
                    leftMargin = dip(16)
                    weight = 1f
                }
                // Starts switched on, so the Instagram share happens by default; shareNewPost
                // reads isOn only after the upload and mutation finish.
                instaSwitchView = ankoView({ SwitchView(it) }, theme = 0) {
                    setOnImage(ContextCompat.getDrawable(requireContext(), R.drawable.ic_globe))
                    setOffImage(ContextCompat.getDrawable(requireContext(), R.drawable.ic_lock))
                    isOn = true
                    setOnSwitch {

                    }
                }
            }.lparams(width = matchParent, height = wrapContent)

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Segment.analytics.screen("New Post")
    }

    /**
     * Shows the loading state, then runs the upload and the mutation in order inside a coroutine;
     * on success the activity closes, on failure loading is cleared so the user can try again.
     */
    private fun shareNewPost(mediaPath: String, caption: String?) {
        setLoading(true)
        launch {
            try {
                // The upload must finish first, since the mutation needs the photoId it returns.
                val photoId = uploadImage(File(mediaPath))
                addPetPhoto(photoId, caption)

                withContext(Dispatchers.Main) {
                    // A failed Instagram share is caught here on its own, so the post still counts
                    // and the activity still finishes.
                    if (instaSwitchView.isOn) {
                        try {
                            val shareIntent = ShareUtils.createShareIntent(requireContext(),
                                    BitmapFactory.decodeFile(localPhotoPath),
                                    "com.instagram.android")
                            startActivity(shareIntent)
                        } catch (e: Exception) {
                            Toast.makeText(requireContext(), "Couldn't share to Instagram", Toast.LENGTH_LONG).show()
                            FiLogger.e(DiscoverFragment.TAG, "Unable to share image to Instagram", e)
                        }
                    }

                    activity?.apply {
                        // Result code 1 is set after every successful post, whether or not the
                        // Instagram share worked.
                        setResult(1)
                        finish()
                    }
                }
            } catch (e: Exception) {
                // Catches any failure from the upload or the mutation, including a missing current
                // pet; it switches to Main before touching views and toasts.
                withContext(Dispatchers.Main) {
                    setLoading(false)
                    FiLogger.e(DiscoverFragment.TAG, "Unable to upload image from phone", e)
                    Toast.makeText(requireContext(), "Unable to upload image", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Turns the callback-based upload into a suspend call: the coroutine resumes with the
     * "photoId" string from the JSON response, or with the error.
     */
    private suspend fun uploadImage(imageFile: File): String = suspendCancellableCoroutine { continuation ->
        AndroidNetworking.upload("${ApiUtils.getApiUrl()}/media/add")
                .apply { addFiHeaders() }
                .addMultipartFile("file", imageFile)
                .build()
                .getAsJSONObject(object : JSONObjectRequestListener {
                    override fun onResponse(response: JSONObject) {
                        continuation.resume(response.getString("photoId"))
                    }

                    override fun onError(anError: ANError?) {
                        // A null error is replaced with a generic Exception, so the coroutine
                        // still resumes with a failure and shareNewPost's catch handles it.
                        continuation.resumeWithException(anError ?: Exception("Unable to obtain upload media"))
                    }
                })
    }

    /**
     * Runs the mutation on Dispatchers.Default; the !! on the current pet id throws if no pet is
     * set, and the response passes through throwIfHasErrors before it is returned.
     */
    private suspend fun addPetPhoto(photoId: String, caption: String? = null): Response<AddPetPhotoMutation.Data> =
            withContext(Dispatchers.Default) {
                Apollo.client
                        .mutate(AddPetPhotoMutation(appState.currentPet.value?.id!!, photoId, Input.fromNullable(caption), Input.fromNullable(true)))
                        .await()
                        .throwIfHasErrors()
            }
}
