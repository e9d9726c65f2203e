/*
 * Builds, in code, a screen where the user enters an email address and asks the server whether
 * that address already exists. The Continue button shows only while the text passes isValidEmail.
 * Pressing it, or the keyboard's done action, runs checkEmail, which turns on loading and sends a
 * GET with the trimmed address. A successful reply passes the server's boolean to the listener,
 * while any failure shows a message instead. If the launching intent carries an email query
 * parameter, the field is filled and checked as soon as the view exists.
 */
package com.elbedor.fi.fragment

import activitystarter.MakeActivityStarter
import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.elbedor.fi.R
import com.elbedor.fi.constants.ApiUtils
import com.elbedor.fi.extensions.addFiHeaders
import com.elbedor.fi.extensions.afterTextChanged
import com.elbedor.fi.extensions.isValidEmail
import com.elbedor.fi.extensions.onEditorDone
import com.elbedor.fi.extensions.useDefaultStyle
import com.elbedor.fi.extensions.usePrimaryStyle
import com.elbedor.fi.tracking.Segment
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.view.GenericToolbar
import com.google.android.material.textfield.TextInputLayout
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.below
import org.jetbrains.anko.button
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.wrapContent
import org.json.JSONObject

@MakeActivityStarter
class EmailFragment : BaseFragment() {

  interface Listener {
    /**
     * Called only after a successful response, with the trimmed address that was sent.
     */
    fun onEmailChecked(fragment: EmailFragment, email: String, emailExists: Boolean)
  }

  /**
   * When null, the server's answer is dropped, but loading still ends.
   */
  var listener: Listener? = null

  private lateinit var continueButton: Button
  private lateinit var emailInput: TextView

  override fun createView(ankoContext: AnkoContext<Context>): View = with(ankoContext) {
    relativeLayout {

      val toolbar = ankoView({ GenericToolbar(it, "Get Started") }, theme = 0) {}

      ankoView({ TextInputLayout(it) }, theme = 0) {
        useDefaultStyle()
        isHintEnabled = false
        emailInput = editText {
          useDefaultStyle()
          hint = "Enter your email address"
          inputType = InputType.TYPE_CLASS_TEXT or
            InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
          onEditorDone { checkEmail() }
          // Reads continueButton, which is assigned further down; text changes only arrive after
          // createView has returned, so the button is set by then.
          afterTextChanged { continueButton.visibility = if (text.toString().isValidEmail()) View.VISIBLE else View.INVISIBLE }
        }
      }.lparams(wrapContent, wrapContent) {
        below(toolbar)
        height = dimen(R.dimen.input_height)
        width = matchParent
        topMargin = dip(16)
      }

      continueButton = button {
        usePrimaryStyle()
        // Starts hidden, so an empty field shows no button until the first valid text.
        visibility = View.INVISIBLE
        setOnClickListener { checkEmail() }
        text = "Continue"
      }.lparams(wrapContent, wrapContent) {
        height = dimen(R.dimen.button_height)
        width = matchParent
        leftMargin = dip(16)
        rightMargin = dip(16)
        bottomMargin = dip(16)
        alignParentBottom()
      }
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    Segment.analytics.screen("Email")

    activity?.intent?.data?.getQueryParameter("email")?.let {
      emailInput.setText(it)
      checkEmail()
    }
  }

  private fun checkEmail() {
    val email = emailInput.text.trim().toString()
    // Invalid text returns silently, before loading starts, so the done key does nothing on bad
    // input.
    if (!email.isValidEmail()) return
    setLoading(true)

    AndroidNetworking.get(ApiUtils.apiUrl + "/auth/checkemail")
      .apply { addFiHeaders() }
      .addQueryParameter("email", email)
      .setPriority(Priority.MEDIUM)
      .build()
      .getAsJSONObject(object : JSONObjectRequestListener {
        override fun onResponse(response: JSONObject?) {
          val emailExists = response?.get("exists") as Boolean
          listener?.onEmailChecked(
            this@EmailFragment,
            email,
            emailExists
          )
          // Loading ends only after the listener has returned.
          setLoading(false)
        }

        override fun onError(anError: ANError?) {
          // Every failed request gets this one generic message, whatever the cause.
          Utils.showMessage(activity, "We've encountered an error. Please try again later.")
          setLoading(false)
        }
      })

  }
}
