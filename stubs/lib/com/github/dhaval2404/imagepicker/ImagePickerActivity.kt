// Stand-in for the ImagePicker library's picking screen (com.github.dhaval2404.imagepicker.ImagePickerActivity): hands
// on to the system's ACTION_GET_CONTENT, then crops, scales and compresses the picked image into a JPEG file.
package com.github.dhaval2404.imagepicker

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import java.io.File
import kotlin.math.min

class ImagePickerActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            @Suppress("DEPRECATION")
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_MIME_TYPES, intent.getStringArrayExtra(ImagePicker.EXTRA_MIME_TYPES)), 1)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val uri = data?.data
        if (resultCode != RESULT_OK || uri == null) {
            setResult(RESULT_CANCELED)
        } else {
            try {
                val picked = contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }!!
                setResult(RESULT_OK, Intent().putExtra(ImagePicker.EXTRA_FILE_PATH, writeImage(picked).absolutePath))
            } catch (e: Exception) {
                setResult(ImagePicker.RESULT_ERROR, Intent().putExtra(ImagePicker.EXTRA_ERROR, e.toString()))
            }
        }
        finish()
    }

    private fun writeImage(picked: Bitmap): File {
        var bitmap = picked
        // Cropping here cuts out the centred square with no screen shown, unlike the library,
        // which opens a crop screen where the user frames the square.
        if (intent.getBooleanExtra(ImagePicker.EXTRA_CROP_SQUARE, false)) {
            val side = min(bitmap.width, bitmap.height)
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.width - side) / 2, (bitmap.height - side) / 2, side, side)
        }
        val maxWidth = intent.getIntExtra(ImagePicker.EXTRA_MAX_WIDTH, 0)
        val maxHeight = intent.getIntExtra(ImagePicker.EXTRA_MAX_HEIGHT, 0)
        if (maxWidth > 0 && maxHeight > 0) {
            val scale = min(maxWidth.toFloat() / bitmap.width, maxHeight.toFloat() / bitmap.height)
            if (scale < 1) {
                bitmap = Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true)
            }
        }
        val maxBytes = intent.getIntExtra(ImagePicker.EXTRA_MAX_SIZE_KB, 0) * 1024L
        val file = File(cacheDir, "image_picker_${System.currentTimeMillis()}.jpg")
        var quality = 100
        do {
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
            quality -= 10
        } while (maxBytes > 0 && file.length() > maxBytes && quality > 0)
        return file
    }
}
