/*
 * Builds share intents for plain text, for an image, and for an Instagram story. Image paths first
 * write the bitmap as a PNG under the app's external "images" directory and turn that file into a
 * FileProvider content URI. A target package is only pinned when Utils.isPackageInstalled accepts
 * it; otherwise the intent is wrapped in the system "Share" chooser. Files are named "content" and
 * "sticker", so each call overwrites the image that an earlier intent may still point to.
 */
package com.elbedor.fi.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream

object ShareUtils {
    const val PACKAGE_INSTAGRAM = "com.instagram.android"
    const val PACKAGE_FACEBOOK = "com.facebook.katana"

    fun createShareIntent(text: String, targetPackage: String? = null): Intent {
        val shareIntent = Intent().apply {
            type = "text/plain"
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, text)
            targetPackage?.takeIf { Utils.isPackageInstalled(it)}?.let { setPackage(it) }
        }

        // Falls back to the system chooser when no installed target package was set
        return if (shareIntent.`package` != null) shareIntent else Intent.createChooser(shareIntent, "Share")
    }

    fun createShareIntent(context: Context, contentBitmap: Bitmap, targetPackage: String? = null): Intent {
        val contentUri = saveBitmapToFile(context, contentBitmap, "content")

        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            setDataAndType(contentUri, "image/*")
            putExtra(Intent.EXTRA_STREAM, contentUri)
            // A non-null target always gets the read grant and the flag, even when it is not
            // installed; the takeIf result only decides whether setPackage is called.
            targetPackage?.takeIf {
                context.grantUriPermission(it, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                Utils.isPackageInstalled(it)
            }?.let { setPackage(it) }
        }

        // Falls back to the system chooser when no installed target package was set
        return if (shareIntent.`package` != null) shareIntent else Intent.createChooser(shareIntent, "Share")
    }

    /**
     * Never pinned to a package or wrapped in a chooser. The caller must check that Instagram can
     * handle it.
     */
    fun createInstagramStoryShareIntent(context: Context, contentBitmap: Bitmap, stickerBitmap: Bitmap? = null): Intent {
        val contentUri = saveBitmapToFile(context, contentBitmap, "content")

        val shareIntent = Intent("com.instagram.share.ADD_TO_STORY").apply {
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            setDataAndType(contentUri, "image/*")

            // The intent flag only covers the data URI. The sticker travels in an extra, so it
            // needs its own explicit grant to Instagram.
            if (stickerBitmap != null) {
                val stickerUri = saveBitmapToFile(context, stickerBitmap, "sticker")
                putExtra("interactive_asset_uri", stickerUri)
                context.grantUriPermission(PACKAGE_INSTAGRAM, stickerUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        }

        return shareIntent
    }

    private fun saveBitmapToFile(context: Context, bitmap: Bitmap, name: String): Uri {
        // FileOutputStream truncates an existing file, so the previous image with the same name is
        // replaced.
        val file = File(context.getExternalFilesDir("images"), "$name.png")
        FileOutputStream(file).use { outputStream ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            outputStream.flush()
        }

        // getUriForFile throws IllegalArgumentException unless this authority matches a declared
        // FileProvider whose paths include the images directory.
        return FileProvider.getUriForFile(context, "com.elbedor.fi.provider", file)
    }
}
