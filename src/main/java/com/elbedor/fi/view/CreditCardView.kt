/*
 * Shows a card-number field with a 40dp brand icon pinned inside its right edge. Each text change
 * matches the full number against Visa, Mastercard and American Express patterns to pick the icon.
 * mask instead shows a fixed last-four display, with the icon picked by a type name. Click and
 * next-focus settings are forwarded to the inner field.
 */
package com.elbedor.fi.view

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.elbedor.fi.R
import com.elbedor.fi.extensions.afterTextChanged
import com.elbedor.fi.extensions.useDefaultStyle
import com.google.android.material.textfield.TextInputLayout
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko._RelativeLayout

class CreditCardView(context: Context) : _RelativeLayout(context) {
  private lateinit var cardEditText: EditText
  private lateinit var cardImageView: ImageView
  /**
   * Visa: a 4 followed by 12 or 15 more digits, so 13 or 16 digits in total.
   */
  private val visaRegex = """^4[0-9]{12}(?:[0-9]{3})?${'$'}""".toRegex()
  private val mastercardRegex = """^(?:5[1-5][0-9]{2}|222[1-9]|22[3-9][0-9]|2[3-6][0-9]{2}|27[01][0-9]|2720)[0-9]{12}${'$'}""".toRegex()
  private val amexRegex = """^3[47][0-9]{13}${'$'}""".toRegex()

  var text: String
    get() = cardEditText.text.toString()
    private set(value) {
      cardEditText.setText(value)
    }

  init {

    ankoView({ TextInputLayout(it) }, 0) {
      useDefaultStyle()
      cardEditText = editText {
        useDefaultStyle()
        hint = "Credit Card Number"
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(19))
        // Relies on cardImageView, which is assigned later in init, before any text can change.
        afterTextChanged {
          val cardNumber = cardEditText.text.toString()
          cardImageView.imageResource = when {
            visaRegex.matches(cardNumber) -> R.drawable.ic_visa
            mastercardRegex.matches(cardNumber) -> R.drawable.ic_mastercard
            amexRegex.matches(cardNumber) -> R.drawable.ic_amex
            else -> 0
          }
        }
      }
    }.lparams(height = matchParent, width = matchParent)

    cardImageView = imageView {
      scaleType = ImageView.ScaleType.FIT_CENTER
    }.lparams(width = context.dip(40), height = context.dip(40)) {
      alignParentRight()
      centerVertically()
      rightMargin = context.dip(16)
    }
  }

  override fun setNextFocusDownId(nextFocusDownId: Int) {
    super.setNextFocusDownId(nextFocusDownId)
    cardEditText.nextFocusDownId = nextFocusDownId
  }

  fun mask(lastFour: Int, type: String) {
    var asterisks = ""
    // Left-pads with zeros to four digits: lastFour 42 gives "0042". Five or more digits make the
    // range empty, so nothing is added.
    for (x in 1..(4 - lastFour.toString().length)) {
      asterisks += "0"
    }

    // Not focusable, so tapping the masked field runs the click listener without opening the
    // keyboard.
    cardEditText.isFocusable = false
    cardEditText.setText("•••• $asterisks$lastFour")

    cardImageView.imageResource = when(type) {
      "American Express" -> R.drawable.ic_amex
      "MasterCard" -> R.drawable.ic_mastercard
      "Visa" -> R.drawable.ic_visa
      else -> 0
    }
  }

  /**
   * Attached to the inner field rather than the layout, because the edit text fills the layout and
   * receives the taps.
   */
  override fun setOnClickListener(listener: View.OnClickListener?) {
    cardEditText.setOnClickListener(listener)
  }

}
