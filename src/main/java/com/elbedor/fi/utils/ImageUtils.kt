/*
 * Starts picking a pet photo from the phone gallery or from Instagram, with selectImage as the
 * single entry point. With no source it opens a bottom sheet whose two options call selectImage
 * again with a source. The phone source launches the image picker. An Instagram source without a
 * token first runs the auth dialog, whose callback calls selectImage again with the token, which
 * then starts Instagram image selection.
 */
package com.elbedor.fi.utils

import android.widget.Toast
import androidx.fragment.app.Fragment
import com.elbedor.fi.activity.InstagramImageSelectionActivityStarter
import com.elbedor.fi.fragment.PetInstagramAuthDialog
import com.elbedor.fi.view.BottomSheetOptionsDialog
import com.github.dhaval2404.imagepicker.ImagePicker

object ImageUtils {

    sealed class ImageSelectionSource {
        /**
         * A null token makes selectImage run Instagram authorisation first.
         */
        class Instagram(val token: String? = null): ImageSelectionSource()
        object Phone: ImageSelectionSource()
    }

    fun selectImage(fragment: Fragment, petId: String, source: ImageSelectionSource? = null) {
        when (source) {
            null -> showImageSelectionSourceDialog(fragment, petId)
            is ImageSelectionSource.Phone -> {
                // The gallery is limited to JPEG types, and the picked image is cropped square,
                // compressed to about 1024 KB and capped at 1080 by 1080 before returning to the
                // fragment under request code 55001.
                ImagePicker.with(fragment)
                    .galleryMimeTypes(arrayOf("image/jpg", "image/jpeg"))
                    .cropSquare()
                    .compress(1024)
                    .maxResultSize(1080, 1080)
                    .start(55001)
            }
            is ImageSelectionSource.Instagram -> {
                if (source.token == null) {
                    loadInstagramAuthDialog(fragment, petId)
                } else {
                    InstagramImageSelectionActivityStarter.start(fragment.activity,
                        petId,
                        source.token,
                        50
                    )
                }
            }
        }
    }

    private fun showImageSelectionSourceDialog(fragment: Fragment, petId: String) {
        val options = listOf(
            BottomSheetOptionsDialog.Option("From this phone") {
                selectImage(fragment, petId, ImageSelectionSource.Phone)
                it.dismiss()
            },
            BottomSheetOptionsDialog.Option("From Instagram") {
                selectImage(fragment, petId, ImageSelectionSource.Instagram())
                it.dismiss()
            }
        )
        BottomSheetOptionsDialog(fragment.requireContext(), "Add new photo", options).show()
    }

    fun loadInstagramAuthDialog(fragment: Fragment, petId: String) {
        val instagramAuthDialog = PetInstagramAuthDialog(fragment.requireContext(), petId) { instagramToken ->
            if (instagramToken == null) {
                Toast.makeText(fragment.requireContext(), "There was an error connecting to Instagram", Toast.LENGTH_LONG).show()
            } else {
                selectImage(fragment, petId, ImageSelectionSource.Instagram(instagramToken))
            }
        }
        instagramAuthDialog.load()
    }
}
