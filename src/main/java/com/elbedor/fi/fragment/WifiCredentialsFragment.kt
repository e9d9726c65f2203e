/*
 * Builds a screen that collects a Wi-Fi network name and password and passes them to a BLE device
 * so that it can join that network. The form is built in code with Anko. The name field is filled
 * in and locked when a visible network name is supplied, and is editable only for a hidden
 * network. Pressing Submit or the keyboard's done action reads both fields and runs
 * WifiConfigurationOperations off the main thread, then hands the credentials to the Listener. A
 * loading view covers the form while the request runs, and an exception shows a retry message
 * instead.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.elbedor.fi.R
import com.elbedor.fi.application.FiApplication
import com.elbedor.fi.ble.WifiConfigurationOperations
import com.elbedor.fi.ble.scanner.DeviceType
import com.elbedor.fi.extensions.showKeyboard
import com.elbedor.fi.extensions.useDefaultStyle
import com.elbedor.fi.extensions.onEditorDone
import com.elbedor.fi.extensions.usePrimaryStyle
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.model.NetworkCredentials
import com.elbedor.fi.tracking.Segment
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.view.GenericToolbar
import com.elbedor.fi.view.LoadingView
import com.google.android.material.textfield.TextInputLayout
import com.marcinmoskala.activitystarter.argExtra
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.alignParentEnd
import org.jetbrains.anko.below
import org.jetbrains.anko.button
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.wrapContent
import unnamed.StructuredLogs

class WifiCredentialsFragment : BaseFragment() {
    companion object {
        val TAG = "WifiCredentialsFragment"
    }

    /**
     * A null value marks a hidden network, and isHiddenNetwork reads it that way.
     */
    @Arg val visibleNetworkName: String? by argExtra()
    @Arg val deviceId: String? by argExtra()
    @Arg val deviceType: DeviceType? by argExtra()

    var listener: Listener? = null

    /**
     * These are assigned inside createView, so onViewCreated and joinNetwork must only run after
     * createView has built the layout.
     */
    private lateinit var loadingView: LoadingView

    private lateinit var networkNameInput: TextView
    private lateinit var passwordInput: TextView

    private fun isHiddenNetwork() = visibleNetworkName == null

    override fun createView(ankoContext: AnkoContext<Context>): View {
        return with(ankoContext) {
            relativeLayout {
                val toolbar = GenericToolbar(context, "Join Network")
                addView(toolbar)

                val networkNameLayout = TextInputLayout(context).apply {
                    id = R.id.networkNameInputLayout
                    useDefaultStyle()
                    addView(EditText(context).apply {
                        useDefaultStyle()
                        hint = "Network Name"
                        // For a visible network the name is fixed. Because the field is then
                        // disabled, onViewCreated sends focus to the password field instead.
                        isEnabled = isHiddenNetwork()
                        setText(visibleNetworkName)

                        networkNameInput = this
                    })
                    lparams(matchParent, dimen(R.dimen.input_height)) {
                        topMargin = dip(16)
                        below(toolbar)
                    }
                }
                addView(networkNameLayout)

                // The inner RelativeLayout wraps the password field so the eye icon can sit over
                // its right end, vertically centred.
                val passwordLayout = relativeLayout {
                    val passwordLayout = TextInputLayout(context).apply {
                        id = R.id.passwordInputLayout
                        useDefaultStyle()
                        addView(EditText(context).apply {
                            useDefaultStyle()
                            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                            transformationMethod = PasswordTransformationMethod.getInstance()
                            hint = "Password"
                            onEditorDone { joinNetwork() }

                            passwordInput = this
                        })
                        lparams(matchParent, dimen(R.dimen.input_height)) {
                            topMargin = dip(16)
                        }
                    }
                    addView(passwordLayout)

                    imageView {
                        imageTintList = ColorStateList.valueOf(context.getColor(R.color.black))
                        // Toggles between showing and masking the password
                        setOnClickListener {
                            // A masked field has a PasswordTransformationMethod. Pressing the icon
                            // on a masked field clears the method to reveal the text and shows
                            // ic_eye; pressing it again masks the text and shows ic_eye_crossed.
                            val isPassword = passwordInput.transformationMethod is PasswordTransformationMethod
                            setImageResource(if (isPassword) R.drawable.ic_eye else R.drawable.ic_eye_crossed)
                            passwordInput.transformationMethod = if (isPassword) null else PasswordTransformationMethod.getInstance()
                        }

                        // The starting icon matches the masked state set on the password field
                        // above.
                        setImageResource(R.drawable.ic_eye_crossed)
                        lparams(width = dip(32), height = wrapContent) {
                            rightMargin = dip(16)
                            alignParentEnd()
                            centerVertically()
                        }
                    }
                }
                passwordLayout.lparams(matchParent, wrapContent) {
                    // This refers to the id given to the name layout, so that id must stay on the
                    // name layout or the password row loses its position.
                    below(R.id.networkNameInputLayout)
                }

                val submitButton = button {
                    usePrimaryStyle()
                    setOnClickListener { joinNetwork() }
                    text = "Submit"
                }
                submitButton.lparams(matchParent, dimen(R.dimen.button_height)) {
                    alignParentBottom()
                    horizontalMargin = dip(16)
                    bottomMargin = dip(16)
                }

                // LoadingView is added last, so it draws above the inputs and the button. Placing
                // it below the toolbar leaves the toolbar visible.
                loadingView = LoadingView(context).apply {
                    lparams(matchParent, matchParent) {
                        below(toolbar)
                    }
                }
                addView(loadingView)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The keyboard request is delayed by 400 ms. It goes to the name field for a hidden
        // network, and to the password field otherwise.
        Handler().postDelayed({
            if (networkNameInput.isEnabled) {
                networkNameInput.showKeyboard()
            } else {
                passwordInput.showKeyboard()
            }
        }, 400)
    }

    private fun joinNetwork() {
        val networkName = networkNameInput.text.toString()
        val password = passwordInput.text.toString()

        FiLogger.i(TAG, "Attempting to connect to network: $networkName", StructuredLogs.SelectedWifiNetwork(networkName))

        launch {
            try {
                loadingView.show()

                // The connection call only runs when both deviceId and deviceType are non-null. If
                // either is null, the code still reaches the listener and the success tracking
                // below.
                deviceId?.let {id ->
                    deviceType?.let { type ->
                        withContext(Dispatchers.Default) {
                            // This runs on Dispatchers.Default, away from the main thread.
                            // Anything thrown here propagates out of withContext into the catch
                            // below.
                            WifiConfigurationOperations(
                                FiApplication.instance.bleDeviceManager,
                                id,
                                type
                            ).connectToWifi(networkName, password)
                        }
                    }
                }

                // This is reached only when connectToWifi returns without throwing. The hidden
                // flag comes from whether a visible network name was supplied.
                listener?.onNetworkConnected(NetworkCredentials(networkName, password, isHiddenNetwork()))
                Segment.analytics.track("Wifi > Success")
            } catch (e: Exception) {
                // Every Exception from the connection attempt ends here. The user sees the network
                // name in the message, and the listener is not called.
                Utils.showMessage(activity, "Unable to connect to $networkName. Please try again.")
            } finally {
                // The finally block hides the loading view on success and on failure alike, so the
                // form becomes usable again.
                loadingView.hide()
            }
        }
    }

    /**
     * The host sets this through the listener field. If the listener is null, a successful
     * connection is only logged and tracked.
     */
    interface Listener {
        fun onNetworkConnected(networkCredentials: NetworkCredentials)
    }
}
