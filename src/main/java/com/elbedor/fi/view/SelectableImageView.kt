/*
 * Builds a rounded, elevated image tile that can show a yellow highlight frame and a small round
 * badge with text in its top corner. The init block creates a framed container holding the image,
 * plus a hidden badge text view stacked above it. The three public properties drive the view: each
 * setter stores the value and then updates the child views. imageUrl starts a Glide load,
 * annotation shows or hides the badge, and isHighlighted recolours the container and insets the
 * image. The setters use the child views, so they only work once init has run.
 */
package com.elbedor.fi.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.gradientDrawable
import com.elbedor.fi.glide.GlideApp
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko._RelativeLayout

class SelectableImageView(context: Context) : _RelativeLayout(context) {
    private val imageViewContainer: View
    private lateinit var imageView: ImageView
    private val annotationTextView: TextView

    /**
     * Each assignment starts a new Glide load into the image view. The image is center-cropped
     * first and then given 8dp rounded corners, so the corners match the container's 8dp radius.
     */
    var imageUrl: String? = null
        set(imageUrl) {
            field = imageUrl
            GlideApp.with(context)
                    .load(imageUrl)
                    .apply(RequestOptions().transform(MultiTransformation(CenterCrop(), RoundedCorners(context.dip(8)))))
                    .into(this.imageView)
        }

    var annotation: String? = null
        set(annotation) {
            field = annotation
            // A null value uses GONE, so the badge takes no space. An empty string still shows an
            // empty black circle.
            annotationTextView.visibility = if (annotation != null) View.VISIBLE else View.GONE
            annotationTextView.text = annotation
        }

    var isHighlighted = false
        set(isHighlighted) {
            field = isHighlighted
            // Toggle container background color
            (imageViewContainer.background as GradientDrawable).setColor(context.getColor(if (isHighlighted) R.color.fiYellow else R.color.light_gray))

            // Add margin to image when highlighted
            val layoutParams = this.imageView.layoutParams as FrameLayout.LayoutParams
            // A 3dp inset lets the yellow container show around the image as a border. At 0 the
            // image covers the grey fill.
            layoutParams.margin = if (isHighlighted) context.dip(3) else 0
            // Setting the params again is what makes the view lay out with the new margin.
            // Changing the existing params object alone would not trigger that.
            imageView.layoutParams = layoutParams
        }

    init {
        // The container fills the view minus an 8dp margin on every side. The image view inside
        // fills the container, so highlighting only changes the image margin.
        imageViewContainer = frameLayout {
            background = gradientDrawable(fillColor = context.getColor(R.color.light_gray), cornerRadius = context.dip(8))
            elevation = context.dip(4).toFloat()

            imageView = imageView {
                scaleType = ImageView.ScaleType.CENTER_CROP
            }.lparams(width = matchParent, height = matchParent)
        }.lparams(width = matchParent, height = matchParent) {
            margin = context.dip(8)
        }

        annotationTextView = textView {
            // This matches the container's 4dp elevation. Because the badge is added after the
            // container, it is drawn on top of it.
            elevation = context.dip(4).toFloat()
            visibility = View.GONE
            gravity = Gravity.CENTER
            dinNarrowRegular(size = 12f, color = R.color.white)

            // A 12dp radius on a 24dp square makes the badge a circle.
            background = gradientDrawable(
                    fillColor = context.getColor(R.color.black),
                    cornerRadius = context.dip(12)
            )

        }.lparams(width = context.dip(24), height = context.dip(24)) {
            addRule(RelativeLayout.ALIGN_PARENT_END)
            topMargin = context.dip(4)
            rightMargin = context.dip(4)
        }
    }
}
