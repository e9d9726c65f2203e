/*
 * Renders one 72dp contact row: a 40dp avatar slot, then a name line over a blue phone line. The
 * slot holds an image view and a ringed initials label, both built once in init. applyContact
 * shows exactly one of them and resets visibility and text on each call, so a recycled row can be
 * rebound to another contact.
 */
package com.elbedor.fi.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.getDrawableFromAttrRes
import com.elbedor.fi.glide.GlideApp
import com.elbedor.fi.model.ContactModel
import com.bumptech.glide.request.RequestOptions
import java.util.Locale
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko._LinearLayout

class ContactItemView(context: Context) : _LinearLayout(context) {
  private val imageView: ImageView
  private val initialsTextView: TextView
  private lateinit var nameTextView: TextView
  private lateinit var phoneTextView: TextView

  init {
    orientation = HORIZONTAL
    isClickable = true
    foreground = context.getDrawableFromAttrRes(android.R.attr.selectableItemBackground)
    gravity = Gravity.CENTER_VERTICAL

    // Starts hidden; applyContact makes it visible only when a contact has an image URI.
    imageView = imageView {
      visibility = View.GONE
    }.lparams(context.dip(40), context.dip(40)) {
      leftMargin = context.dip(16)
    }

    initialsTextView = textView("--") {
      gravity = Gravity.CENTER
      dinNarrowRegular(16f, R.color.gray)
      // A 20dp radius on the 40dp square turns the gray outline into a circle.
      background = GradientDrawable().apply {
        setStroke(context.dip(2), context.getColor(R.color.gray))
        cornerRadius = context.dip(20).toFloat()
      }
    }.lparams(context.dip(40), context.dip(40)) {
      leftMargin = context.dip(16)
    }

    verticalLayout {
      gravity = Gravity.CENTER_VERTICAL
      nameTextView = textView { dinNarrowLight(22f) }
      phoneTextView = textView { dinNarrowRegular(14f, R.color.blue) }
    }.lparams(width = wrapContent, height = matchParent) {
      leftMargin = context.dip(16)
    }

    layoutParams = LayoutParams(matchParent, context.dip(72))
  }

  fun applyContact(contact: ContactModel) {
    // Image or initials
    val uri = contact.imageUri?.let {
      imageView.visibility = View.VISIBLE
      initialsTextView.visibility = View.GONE
      GlideApp
        .with(context)
        .load(Uri.parse(it))
        .apply(RequestOptions.circleCropTransform())
        .into(imageView)
    }

    if (uri == null) {
      imageView.visibility = View.GONE
      initialsTextView.visibility = View.VISIBLE


      // Uses each name's first letter; a missing last name adds a space that trim drops. Example:
      // "ada" with no last name gives "a ", then "A"; no usable letters gives "--".
      initialsTextView.text = "${contact.firstName?.getOrNull(0) ?: ""}${contact.lastName?.getOrNull(0) ?: " "}"
        .trim()
        .run { if (this.isNullOrBlank()) "--" else this.uppercase(Locale.ROOT) }
    }

    // Names
    nameTextView.text = contact.fullName

    // Other Info
    phoneTextView.text = contact.phone
  }

}
