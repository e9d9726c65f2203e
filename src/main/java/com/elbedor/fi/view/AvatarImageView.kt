/*
 * Shows an avatar image at a square size given in dp, loading avatarUrl through Glide with a
 * circular crop or showing a placeholder drawable when it is null. Both properties funnel into
 * bind(), which reloads the image and resizes the inner ImageView, so changing either one
 * refreshes the view.
 */
package com.elbedor.fi.view

import android.content.Context
import android.widget.ImageView
import com.elbedor.fi.R
import com.elbedor.fi.glide.GlideApp
import com.bumptech.glide.request.RequestOptions
import org.jetbrains.anko._FrameLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView

class AvatarImageView(context: Context,
                      avatarUrl: String? = null,
                      size: Int = 32): _FrameLayout(context) {

    var avatarUrl: String? = avatarUrl
        set(value) {
            field = value
            bind()
        }

    var size: Int = size
        set(value) {
            field = value
            bind()
        }

    /**
     * Declared before the init block so that imgView already exists when the first bind() runs.
     */
    private val imgView: ImageView = imageView {
        scaleType = ImageView.ScaleType.FIT_CENTER
    }.lparams(width = dip(size), height = dip(size))

    init {
        bind()
    }

    private fun bind() {
        avatarUrl?.let {
            GlideApp.with(context)
                .load(it)
                .apply(RequestOptions.circleCropTransform())
                .into(imgView)
        } ?: run {
            // Clearing cancels any pending Glide load so a late result cannot replace the
            // placeholder.
            GlideApp.with(context).clear(imgView)
            imgView.setImageResource(R.drawable.ic_dog_placeholder)
        }
        // dip() turns dp into pixels, so a size of 32 at density 2.0 gives 64 px on each side.
        imgView.layoutParams.width = dip(size)
        imgView.layoutParams.height = dip(size)
        imgView.requestLayout()
    }
}
