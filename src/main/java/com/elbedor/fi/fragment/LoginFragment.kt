/*
 * Builds a login screen in code for an email address passed in as an argument. The screen shows a
 * read-only email field, a password field, a "Forgot password?" link and a bottom-pinned submit
 * button. Submitting, by button or by the keyboard's done action, posts the email and password to
 * the login endpoint. On success, the response fields start a session, identify the user and
 * notify the listener; the loading state is switched on before the request and off in both
 * outcomes. The reset link asks for confirmation in a dialog before posting the email to the reset
 * endpoint.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.elbedor.fi.R
import com.elbedor.fi.constants.ApiUtils
import com.elbedor.fi.extensions.addFiHeaders
import com.elbedor.fi.extensions.onEditorDone
import com.elbedor.fi.extensions.usePrimaryStyle
import com.elbedor.fi.extensions.useDefaultStyle
import com.elbedor.fi.tracking.Segment
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.view.FiDialog
import com.elbedor.fi.view.GenericToolbar
import com.google.android.material.textfield.TextInputLayout
import com.marcinmoskala.activitystarter.argExtra
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.below
import org.jetbrains.anko.button
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent
import org.json.JSONObject

class LoginFragment : BaseFragment() {
	/**
	 * Read from the fragment's arguments through argExtra; it fills the disabled field and is the
	 * email sent by both requests.
	 */
	@get:Arg
	val email: String by argExtra()

	/**
	 * Assigned while createView builds the password field; logIn reads it, which works because
	 * logIn is only reached from handlers on views built in that same pass.
	 */
	private lateinit var passwordInput: TextView

	/**
	 * When null, a successful login is still tracked and the session started, but no one is
	 * notified.
	 */
	var listener: Listener? = null

	override fun createView(ankoContext: AnkoContext<Context>): View = with(ankoContext) {
		relativeLayout {
			val toolbar = ankoView({ GenericToolbar(it, "Welcome Back") }, theme = 0) {}
			fun addEmailInput() = ankoView({ TextInputLayout(it) }, theme = 0) {
				id = R.id.emailInputLayout
				useDefaultStyle()

				editText {
					useDefaultStyle()
					hint = "Email Address"
					// The field is display-only; requests send the argument value, never this
					// field's text.
					isEnabled = false
					setText(email)
				}
			}

			val emailInputLayout = addEmailInput().lparams {
				height = dimen(R.dimen.input_height)
				width = matchParent
				topMargin = dip(16)
				below(toolbar)
			}

			fun addPasswordInput() = ankoView({ TextInputLayout(it) }, theme = 0) {
				id = R.id.passwordInputLayout
				useDefaultStyle()

				passwordInput = editText {
					useDefaultStyle()
					// The password variation combined with the text class tells keyboards this is
					// a password; the transformation method masks the typed characters.
					inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
					transformationMethod = PasswordTransformationMethod.getInstance()
					hint = "Password"
					// Pressing done on the keyboard submits exactly as the Log In button does.
					onEditorDone {
						logIn()
					}
				}
			}

			val passwordInputLayout = addPasswordInput().lparams {
				height = dimen(R.dimen.input_height)
				width = matchParent
				topMargin = dip(16)
				below(emailInputLayout)
			}

			fun addForgotPasswordButton() = textView("Forgot password?") {
				textColor = context.getColor(R.color.black50)
				typeface = ResourcesCompat.getFont(context, R.font.din_narrow_regular)
				textSize = 18f
				setOnClickListener {
					confirmSendPasswordResetEmail()
				}
			}

			addForgotPasswordButton().lparams {
				addRule(RelativeLayout.CENTER_HORIZONTAL)
				height = wrapContent
				width = wrapContent
				below(passwordInputLayout)
				topMargin = dip(40)
			}

			fun addSubmitButton() = button("Log In") {
				usePrimaryStyle()
				setOnClickListener {
					logIn()
				}
			}

			addSubmitButton().lparams {
				height = dimen(R.dimen.button_height)
				width = matchParent
				leftMargin = dip(16)
				rightMargin = dip(16)
				bottomMargin = dip(16)
				// Pinned to the parent's bottom, so its position is independent of the inputs
				// stacked below the toolbar.
				addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
			}
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		Segment.analytics.screen("Login")
	}

	private fun logIn() {
		Segment.analytics.track("Login Tap")

		val password = passwordInput.text.toString()

		setLoading(true)

		AndroidNetworking.post(ApiUtils.apiUrl + "/auth/login")
				.apply { addFiHeaders() }
				.addBodyParameter("email", email)
				.addBodyParameter("password", password)
				.setPriority(Priority.MEDIUM)
				.build()
				.getAsJSONObject(object : JSONObjectRequestListener {
					override fun onResponse(response: JSONObject) {
						// Expects all three keys in the response, each holding a string;
						// JSONObject.get throws on a missing key, and the cast throws on any other
						// type, before the lines after it run.
						val (sessionId, userId, userEmail) = listOf("sessionId", "userId", "email").map { response[it] as String }

						// The session is started and the user identified before the listener is
						// called.
						Utils.startSession(sessionId)
						Utils.identifyUser(userId, userEmail)

						Segment.analytics.track("Email Login | Success")
						// Passes null, so no intent data override is offered to the host.
						listener?.onAuthenticated(null)

						setLoading(false)
					}

					override fun onError(anError: ANError) {
						Segment.analytics.track("Email Login | Error")
						// Every failure, whether network or server, shows this same
						// password-focused message.
						Utils.showMessage(activity, "Unable to log in. Please make sure the password you entered is correct.")
						setLoading(false)
					}
				})
	}

	/**
	 * Requires confirmation first, so a single tap on the link does not send an email.
	 */
	private fun confirmSendPasswordResetEmail() {
		FiDialog(requireContext())
				.apply {
					setMessage("Additional instructions on how to reset your password will be sent to $email.")
					setPositiveButton("OK") {
						sendPasswordResetEmail()
					}
					setNegativeButton("Cancel")
				}
				.show()
	}

	private fun sendPasswordResetEmail() {
		AndroidNetworking.post(ApiUtils.apiUrl + "/auth/sendpasswordreset")
				.apply { addFiHeaders() }
				.addBodyParameter("email", email)
				.setPriority(Priority.MEDIUM)
				.build()
				.getAsJSONObject(object : JSONObjectRequestListener {
					override fun onResponse(response: JSONObject) {
					}

					override fun onError(anError: ANError) {
						Utils.showMessage(activity, "Unable to send password reset email. Please try again.")
					}
				})
	}

	/**
	 * Implemented by the host. This fragment calls onAuthenticated only after a successful login,
	 * and always with a null Uri.
	 */
	interface Listener {
		fun onAuthenticated(intentDataOverride: Uri?)
	}
}
