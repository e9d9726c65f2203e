/*
 * Builds a diagnostics row with a small status icon beside a column that holds an upper-case
 * title, a description and an optional underlined link. The child views are created once in init,
 * and the property setters and configureLink only update those children afterward. The status icon
 * stays hidden until isGood gets a non-null value, and the link stays hidden until configureLink
 * receives non-null text.
 */
package com.elbedor.fi.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.extensions.dinNarrowRegular

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class DiagnosticsItemView(context: Context) : _LinearLayout(context) {

  private lateinit var titleTextView: TextView
  private lateinit var descriptionTextView: TextView
  private lateinit var linkTextView: TextView
  private val statusImageView: ImageView

  private var onLinkClickedListener: (() -> Unit)? = null

  /**
   * JvmName renames the generated setter so that it does not clash on the JVM with the explicit
   * setTitleText function below, which stays available to Java callers; the other two properties
   * follow the same pattern.
   */
  @set:JvmName("titleText")
  var titleText: String? = null
    set(value) {
      field = value
      titleTextView.text = field
    }
  fun setTitleText(titleText: String?) { this.titleText = titleText }
  @set:JvmName("descriptionText")
  var descriptionText: String? = null
    set(value) {
      field = value
      descriptionTextView.text = field
    }
  fun setDescriptionText(descriptionText: String?) { this.descriptionText = descriptionText }
  @set:JvmName("isGood")
  var isGood: Boolean? = null
    set(value) {
      field = value
      // A null value hides the icon entirely, true shows a check tinted green, and false shows a
      // cross tinted red; the image and the tint are both set again on every non-null assignment.
      when (field) {
        null -> statusImageView.visibility = View.GONE
        else -> {
          statusImageView.visibility = View.VISIBLE
          statusImageView.imageResource = when (field) {
            true -> R.drawable.ic_check
            else -> R.drawable.ic_x
          }
          statusImageView.imageTintList = ColorStateList.valueOf(context.getColor(when (field) {
            true -> R.color.green
            else -> R.color.red
          }))
        }
      }
    }
  fun setGood(isGood: Boolean?) { this.isGood = isGood }

  init {
    // The icon is a fixed 14dp square, offset 4dp from the top and kept 16dp to the left of the
    // text column.
    statusImageView = imageView {
      visibility = View.GONE
      scaleType = ImageView.ScaleType.FIT_CENTER
    }.lparams(context.dip(14), context.dip(14)) {
      rightMargin = context.dip(16)
      topMargin = context.dip(4)
    }

    verticalLayout {

      titleTextView = textView {
        dinNarrowDemi(16f)
        isAllCaps = true
      }.lparams {
        bottomMargin = dip(6)
      }

      descriptionTextView = textView {
        dinNarrowLight(18f)
        setLineSpacing(0f, 1.2f)
      }.lparams(
        width = matchParent,
        height = wrapContent
      )

      linkTextView = textView {
        visibility = View.GONE
        dinNarrowRegular(18f, R.color.light_blue)
        setLineSpacing(0f, 1.2f)
        paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
        // The listener is read only when the link is clicked, so configureLink can replace or
        // clear the action without registering a new click listener.
        setOnClickListener {
          onLinkClickedListener?.invoke()
        }
      }
    }.lparams(width = matchParent, height = wrapContent)
  }

  /**
   * Stores the action and the text together; null text hides the link, while null action with
   * non-null text leaves the link visible but doing nothing when clicked.
   */
  fun configureLink(text: String?, action: (() -> Unit)? = null) {
    onLinkClickedListener = action
    linkTextView.text = text
    linkTextView.visibility = if (text == null) View.GONE else View.VISIBLE
  }
}
