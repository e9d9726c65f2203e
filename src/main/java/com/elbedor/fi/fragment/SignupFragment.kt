/*
 * Shows a sign-up form and, once the form passes its checks, posts the account to the signup
 * endpoint and starts a session. The email arrives as a launch argument and is displayed
 * read-only. The password and full name are typed by the user, and the invite code is optional.
 * onCreate reads any invite code from a JOIN deep link into intentInviteCode. The form reads that
 * value when it is built, to decide whether the invite field starts visible and prefilled. After a
 * successful response, the fragment tells its listener, passing a join URI only when the user
 * entered a different invite code.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.elbedor.fi.R
import com.elbedor.fi.constants.ApiUtils
import com.elbedor.fi.extensions.addFiHeaders
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.showKeyboard
import com.elbedor.fi.extensions.useDefaultStyle
import com.elbedor.fi.extensions.usePrimaryStyle
import com.elbedor.fi.tracking.Segment
import com.elbedor.fi.utils.DeeplinkRoute
import com.elbedor.fi.utils.DeeplinkRouter
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.view.GenericToolbar
import com.google.android.material.textfield.TextInputLayout
import com.marcinmoskala.activitystarter.argExtra
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.above
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.below
import org.jetbrains.anko.button
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent
import org.json.JSONObject

class SignupFragment : BaseFragment() {

  /**
   * Receives null, or a join URI carrying an invite code typed on this screen.
   */
  interface Listener {
    fun onAuthenticated(intentDataOverride: Uri?)
  }
  /**
   * If no listener is set, a successful signup still starts the session, but nothing moves the
   * user on.
   */
  var listener: Listener? = null

  /**
   * Shown in a disabled field and sent exactly as given; this fragment never validates it.
   */
  @Arg
  val email: String by argExtra()

  private lateinit var fullNameInput: TextView
  private lateinit var inviteCodeInput: TextView
  private lateinit var passwordInput: TextView
  /**
   * Stays null unless the activity's intent data routes to JOIN, and even then it is null when
   * that URI has no code parameter.
   */
  private var intentInviteCode: String? = null
  private lateinit var continueButton: Button

  /**
   * Keeps the keyboard hidden on entry, and resizes the window so the bottom button stays above
   * the keyboard once it opens.
   */
  override val softInputMode: Int get() = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // For a URI that the router classifies as JOIN and that ends in ?code=ABC, this yields "ABC";
    // any other route gives null.
    intentInviteCode = activity?.intent?.data?.let {
      if (DeeplinkRouter.getRouteFromUri(it) == DeeplinkRoute.JOIN) {
        it.getQueryParameter("code")
      } else {
        null
      }
    }
  }

  override fun createView(ankoContext: AnkoContext<Context>): View = ankoContext.relativeLayout {

    ankoView({ GenericToolbar(it, "Create Account") }, theme = 0) {}

    scrollView {
      verticalLayout {
        ankoView({ TextInputLayout(it) }, theme = 0) {
          useDefaultStyle()
          editText {
            useDefaultStyle()
            hint = "Email Address"
            isEnabled = false
            setText(email)
          }
        }.lparams {
          height = dimen(R.dimen.input_height)
          width = matchParent
          topMargin = dip(16)
        }

        ankoView({ TextInputLayout(it) }, theme = 0) {
          useDefaultStyle()
          passwordInput = editText {
            useDefaultStyle()
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            transformationMethod = PasswordTransformationMethod.getInstance()
            hint = "Password (must be at least 8 characters)"
          }
        }.lparams {
          height = dimen(R.dimen.input_height)
          width = matchParent
          topMargin = dip(16)
        }

        ankoView({ TextInputLayout(it) }, theme = 0) {
          useDefaultStyle()
          fullNameInput = editText {
            useDefaultStyle()
            // Capitalize the first letter of each word
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or
              InputType.TYPE_TEXT_FLAG_CAP_WORDS
            hint = "Full Name"
          }
        }.lparams {
          height = dimen(R.dimen.input_height)
          width = matchParent
          topMargin = dip(16)
        }

        val inviteInputLayout = ankoView({ TextInputLayout(it) }, theme = 0) {
          // The field is visible and prefilled only when a deep-link code exists; otherwise it
          // starts collapsed.
          visibility = if (intentInviteCode != null) { View.VISIBLE } else { View.GONE }
          useDefaultStyle()
          inviteCodeInput = editText {
            useDefaultStyle()
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
            hint = "Invite Code"
            setText(intentInviteCode)
          }
        }.lparams {
          height = dimen(R.dimen.input_height)
          width = matchParent
          topMargin = dip(16)
        }

        // The reveal link exists only when the field starts hidden. Tapping it shows the field,
        // removes the link itself and raises the keyboard on the code input.
        if (inviteInputLayout.visibility == View.GONE) {
          textView {
            setOnClickListener {
              inviteInputLayout.visibility = View.VISIBLE
              visibility = View.GONE
              inviteCodeInput.showKeyboard()
            }
            gravity = Gravity.CENTER
            text = "I have an invite code"
            dinNarrowRegular(18f, R.color.black50)
          }.lparams(matchParent, wrapContent) { topMargin = dip(32) }
        }
      }.lparams(matchParent, wrapContent)
    }.lparams(matchParent, matchParent) {
      // Anchoring between the toolbar and the button keeps the button pinned to the bottom, while
      // the form scrolls in the space left over.
      below(R.id.toolbar)
      above(R.id.continueButton)
    }

    continueButton = button {
      id = R.id.continueButton
      text = "Sign Up"
      usePrimaryStyle()
      setOnClickListener { signUp() }
    }.lparams {
      alignParentBottom()
      height = dimen(R.dimen.button_height)
      width = matchParent
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    Segment.analytics.screen("Sign Up")
  }

  /**
   * Checks run in order and stop at the first failure, showing one message; the password is
   * checked before the name.
   */
  private fun areValidInputs(): Boolean {
    // Password must be at least 8 characters
    val password = passwordInput.text.toString()
    if (password.length < 8) {
      Utils.showMessage(activity, "Password must be at least 8 characters.")
      return false
    }

    // Check for full name
    if (fullNameInput.text.trim().toString().split("\\s".toRegex(), 2).size < 2) {
      Utils.showMessage(activity, "Please enter your full name.")
      return false
    }
    return true
  }

  private fun signUp() {
    if (!areValidInputs()) { return }

    val password = passwordInput.text.toString()
    val fullName = fullNameInput.text.trim().toString()

    // The limit of 2 puts everything after the first whitespace into the last name. For example,
    // "Mary Ann Smith" gives "Mary" and "Ann Smith", and "Ada  Lovelace" gives "Ada" and "
    // Lovelace".
    val (firstName, lastName) = fullName.split("\\s".toRegex(), 2).let {
      it.firstOrNull() to (if (it.size > 1) it.last() else null)
    }

    // Loading stays on until one of the two callbacks below turns it off.
    setLoading(true)
    AndroidNetworking.post("${ApiUtils.getApiUrl()}/auth/signup")
      .apply { addFiHeaders() }
      .addBodyParameter("email", email)
      .addBodyParameter("password", password)
      .addBodyParameter("firstName", firstName)
      .addBodyParameter("lastName", lastName)
      .setPriority(Priority.MEDIUM)
      .build()
      .getAsJSONObject(object : JSONObjectRequestListener {
        override fun onResponse(response: JSONObject) {
          // Both keys must hold string values in the response; the cast throws for anything else.
          val (sessionId, userId) = listOf(
            "sessionId",
            "userId"
          ).map { response.get(it) as String }

          Utils.startSession(sessionId)
          Utils.identifyUser(userId, email)
          Segment.analytics.track("Email Sign Up | Success")

          // The invite code is never sent in the signup body; it only travels through the URI
          // built below.
          val inviteCode = inviteCodeInput.text.let {
            if (it.isBlank()) { null } else { it.toString() }
          }

          val intentDataOverride = if (inviteCode != null && inviteCode != intentInviteCode) {
            val uriString = "fi://join?code=$inviteCode"
            Uri.parse(uriString)
          } else {
            null
          }
          listener?.onAuthenticated(intentDataOverride)
          setLoading(false)
        }

        // The form keeps its inputs, so the user can tap Sign Up again.
        override fun onError(anError: ANError) {
          Segment.analytics.track("Email Sign Up | Error")
          Utils.showMessage(activity, "There was an error creating your account. Please try again later.")
          setLoading(false)
        }
      })
  }
}
