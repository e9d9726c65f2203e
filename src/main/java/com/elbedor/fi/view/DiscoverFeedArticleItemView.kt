/*
 * Restyles the photo feed item as an article card, with a yellow frame, a raised white rounded
 * photo panel with a ripple, and the comment controls hidden. setAvatar loads the avatar through
 * Glide and crops it to a circle, or falls back to a padded app icon on a yellow background when
 * there is no uri. Setting a caption also reveals the footer, share and read-more views.
 */
package com.elbedor.fi.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View

import androidx.core.content.ContextCompat

import com.elbedor.fi.R
import com.elbedor.fi.extensions.gradientDrawable
import com.elbedor.fi.extensions.rippleDrawable
import com.elbedor.fi.glide.GlideApp
import com.bumptech.glide.request.RequestOptions

import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource

open class DiscoverFeedArticleItemView(context: Context) : DiscoverFeedPhotoItemView(context) {

  override fun setAvatar(uri: String?) {
    val uriExists = (uri != null).also {
      when (uri) {
        null -> null
        else -> {
          // Padding is removed so the cropped image fills the icon, and the fallback branch below
          // restores the 8dp padding.
          iconView.setPadding(0, 0, 0, 0)
          GlideApp.with(context)
              .load(uri)
              .apply(RequestOptions.circleCropTransform())
              .into(iconView)
        }
      }
    }

    when {
      !uriExists -> {
        // Casting the icon background to GradientDrawable lets its fill be recolored yellow behind
        // the placeholder icon.
        iconView.setPadding(dip(8), dip(8), dip(8), dip(8))
        iconView.imageResource = R.drawable.ic_fi_active
        (iconView.background as GradientDrawable).setColor(ContextCompat.getColorStateList(context, R.color.fiYellow))
      }
    }
  }

  /**
   * Instead of expanding the caption in place, the tap is passed to the listener together with
   * this item's model.
   */
  override fun unfoldPhotoCaption() =
      listener.onDFPIContentTapped(model)

  override fun setPhotoCaption(caption: CharSequence?) {
    super.setPhotoCaption(caption)

    with(contentFooter) {
      visibility = View.VISIBLE
    }

    with(shareView) {
      visibility = View.VISIBLE
    }

    with(readMoreView) {
      visibility = View.VISIBLE
    }
  }

  init {
    with(rootView) {
      backgroundColorResource = R.color.fiYellow
      setPadding(dip(8), dip(8), dip(8), dip(8))
    }

    with(headerView) {
      horizontalPadding = dip(0)
    }

    with(photoFrameView) {
      setPadding(dip(8), dip(8), dip(8), dip(8))
      clipChildren = false
      clipToPadding = false
      elevation = dip(4).toFloat()
      background = gradientDrawable(context.getColor(R.color.white), cornerRadius = dip(4))
      foreground = rippleDrawable(cornerRadius = dip(4))
    }

    with(photoCaptionView) {
      horizontalPadding = 0
    }

    // Article cards show no comment call-to-action, comment count or comment icon.
    commentCTAView.visibility = View.GONE
    commentCountTextView.visibility = View.GONE
    commentIconView.visibility = View.GONE
  }
}
