// Stand-in for the ImagePicker library's entry point (com.github.dhaval2404.imagepicker.ImagePicker): starts
// ImagePickerActivity for a result and reads the picked file back from the result intent.
package com.github.dhaval2404.imagepicker

import android.content.Intent
import androidx.fragment.app.Fragment
import java.io.File

class ImagePicker {
    companion object {
        const val RESULT_ERROR = 64
        internal const val EXTRA_MIME_TYPES = "imagepicker.mimeTypes"
        internal const val EXTRA_CROP_SQUARE = "imagepicker.cropSquare"
        internal const val EXTRA_MAX_SIZE_KB = "imagepicker.maxSizeKb"
        internal const val EXTRA_MAX_WIDTH = "imagepicker.maxWidth"
        internal const val EXTRA_MAX_HEIGHT = "imagepicker.maxHeight"
        internal const val EXTRA_FILE_PATH = "imagepicker.filePath"
        internal const val EXTRA_ERROR = "imagepicker.error"

        fun with(fragment: Fragment) = Builder(fragment)

        fun getFilePath(data: Intent?): String? = data?.getStringExtra(EXTRA_FILE_PATH)

        fun getFile(data: Intent?): File? = getFilePath(data)?.let { File(it) }

        fun getError(data: Intent?): String? = data?.getStringExtra(EXTRA_ERROR)
    }

    class Builder(private val fragment: Fragment) {
        private val intent = Intent(fragment.requireContext(), ImagePickerActivity::class.java)

        fun galleryMimeTypes(mimeTypes: Array<String>) = apply { intent.putExtra(EXTRA_MIME_TYPES, mimeTypes) }

        fun cropSquare() = apply { intent.putExtra(EXTRA_CROP_SQUARE, true) }

        fun compress(maxSize: Int) = apply { intent.putExtra(EXTRA_MAX_SIZE_KB, maxSize) }

        fun maxResultSize(width: Int, height: Int) = apply {
            intent.putExtra(EXTRA_MAX_WIDTH, width).putExtra(EXTRA_MAX_HEIGHT, height)
        }

        /**
         * This always leads straight to the system's gallery picker, unlike the library, which by
         * default first asks whether to take the image with the camera or pick it from the
         * gallery.
         */
        @Suppress("DEPRECATION")
        fun start(reqCode: Int) = fragment.startActivityForResult(intent, reqCode)
    }
}
