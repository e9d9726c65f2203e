/*
 * Shows a pack's avatar inside an oval light-gray frame, either as a picture or as its text
 * abbreviation. An image view and a text view fill the same frame. Each setImage call picks which
 * one is visible: a built-in logo for packs flagged isAllFiDogsPack, a circle-cropped remote image
 * when the pack has a URL, otherwise the abbreviation.
 */
package com.elbedor.fi.view

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowBold
import com.elbedor.fi.extensions.ovalDrawable
import com.elbedor.fi.glide.GlideApp
import com.elbedor.fi.model.PackModel
import com.bumptech.glide.request.RequestOptions
import org.jetbrains.anko._FrameLayout
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textView

class ImageOrAbbreviationView(
    context: Context
) : _FrameLayout(context) {

    private val imageView: ImageView
    private val abbreviationView: TextView

    init {
        background = ovalDrawable(context.getColor(R.color.light_gray))

        // Starts hidden, so until setImage runs only the abbreviation area is shown.
        imageView = imageView {
            visibility = View.GONE
        }.lparams(matchParent, matchParent) {
            gravity = Gravity.CENTER_VERTICAL
        }

        abbreviationView = textView {
            padding = dip(4)
            gravity = Gravity.CENTER
            dinNarrowBold(48f)
            // Text size auto-scales between 4 and 100 sp in 1 sp steps, so abbreviations of
            // different lengths still fit the frame.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 4, 100, 1, TypedValue.COMPLEX_UNIT_SP)
        }.lparams(matchParent, matchParent) {
            gravity = Gravity.CENTER_VERTICAL
        }
    }

    /**
     * Sets the visibility of both children on every path, so the method can be called again on a
     * reused view with another pack.
     */
    fun setImage(pack: PackModel) {
        if (pack.isAllFiDogsPack) {
            abbreviationView.visibility = View.GONE
            imageView.visibility = View.VISIBLE
            // Cancels any Glide load still pending on this image view; otherwise a URL from an
            // earlier pack could finish later and replace the logo.
            GlideApp.with(context).clear(imageView)
            imageView.imageResource = R.drawable.ic_logo_round
        } else {
            // into() returns a non-null target, so processedLogo is null only when imageUrl is
            // null, and only then does the abbreviation branch below run.
            val processedLogo = pack.imageUrl?.let {
                imageView.visibility = View.VISIBLE
                abbreviationView.visibility = View.GONE
                GlideApp.with(context)
                    .load(it)
                    .apply(RequestOptions.circleCropTransform())
                    .into(imageView)
            }

            // Without an image, show the pack abbreviation instead
            if (processedLogo == null) {
                imageView.visibility = View.GONE
                abbreviationView.visibility = View.VISIBLE
                if (pack.isLocationPack) {
                    abbreviationView.backgroundResource = R.drawable.ic_map_bg
                } else {
                    abbreviationView.background = null
                }
                // A pack without an abbreviation shows "--".
                abbreviationView.text = pack.abbreviation ?: "--"
            }
        }
    }
}
