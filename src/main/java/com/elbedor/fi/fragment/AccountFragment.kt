/*
 * Builds an account settings screen in code with Anko: name, email and phone fields, a Save action
 * in the toolbar, and, when a feature flag is off, a news-notification switch and one
 * social-privacy switch per owned household with pets. Edits to name or email run validateInputs,
 * which shows Save only while the name is non-blank and the email passes isValidEmail; Save runs
 * saveAccount, which sends UpdateUserMutation and then notifies the listener. Each switch launches
 * a coroutine that tracks an analytics event and sends a GraphQL mutation on Dispatchers.Default,
 * turning the switch back if anything throws. The view fields are lateinit and set only in
 * createView, so validateInputs, saveAccount and setPhoneNumber must not run before it.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.content.Context
import android.content.res.ColorStateList
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.apollographql.apollo.api.Input
import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.R
import com.elbedor.fi.extensions.afterTextChanged
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.extensions.hideKeyboard
import com.elbedor.fi.extensions.isValidEmail
import com.elbedor.fi.extensions.useDefaultStyle
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.graphql.SetFiNewsNotificationsEnabledMutation
import com.elbedor.fi.graphql.SetSocialOptedOutMutation
import com.elbedor.fi.graphql.UpdateUserMutation
import com.elbedor.fi.graphql.type.UpdateUserInput
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.model.AccountModel
import com.elbedor.fi.tracking.Segment
import com.elbedor.fi.tracking.SocialComponent
import com.elbedor.fi.tracking.SocialEvent
import com.elbedor.fi.tracking.track
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.view.GenericToolbar
import com.elbedor.fi.view.LoadingView
import com.elbedor.fi.view.SwitchView
import com.google.android.material.textfield.TextInputLayout
import com.marcinmoskala.activitystarter.argExtra
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentEnd
import org.jetbrains.anko.alignParentStart
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.below
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class AccountFragment : BaseFragment() {

    companion object {
        val TAG = "AccountFragment"
    }

    /**
     * Callbacks to the host: onUserUpdated fires only after a successful save, and
     * onPhoneNumberSelected fires when the read-only phone field is tapped.
     */
    interface Listener {
        fun onUserUpdated()
        fun onPhoneNumberSelected()
    }

    /**
     * Supplied as an argument extra; its values prefill the three fields, and its id is the
     * subjectId for the user update and the target of the news-notification mutation.
     */
    @get:Arg
    val account: AccountModel by argExtra()
    var listener: Listener? = null
    /**
     * Keeps the keyboard hidden when the screen opens and resizes the window while it is shown, so
     * the scroll view's lower rows stay reachable.
     */
    override val softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
    private lateinit var toolbar: GenericToolbar
    private lateinit var fullNameInput: TextView
    private lateinit var emailInput: TextView
    private lateinit var phoneNumberInput: TextView
    private lateinit var loadingView: LoadingView
    /**
     * Holds the most recent validation coroutine so each new keystroke can cancel the previous run
     * before starting another.
     */
    private var validateInputsJob: Job? = null

    override fun createView(ankoContext: AnkoContext<Context>): View = with(ankoContext) {
        relativeLayout {
            // The right text view acts as the Save button; it starts hidden and only
            // validateInputs makes it visible.
            toolbar = ankoView({ GenericToolbar(it, "Account Settings") }, theme = 0) {
                rightTextView.apply {
                    visibility = View.GONE
                    text = "Save"
                    setOnClickListener {
                        saveAccount()
                    }
                }
            }

            scrollView {
                backgroundColor = context.getColor(R.color.light_gray)
                verticalLayout {
                    backgroundColor = context.getColor(R.color.white)

                    ankoView({ TextInputLayout(it) }, theme = 0) {
                        useDefaultStyle()

                        fullNameInput = editText {
                            useDefaultStyle()
                            hint = "Full Name"
                            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                            // The prefill runs before afterTextChanged is attached, so loading the
                            // saved name does not trigger validation and Save stays hidden until
                            // the user edits name or email.
                            setText(account.fullName)
                            afterTextChanged {
                                validateInputs()
                            }
                        }
                    }.lparams(width = matchParent, height = dimen(R.dimen.input_height)) {
                        topMargin = dip(16)
                    }

                    ankoView({ TextInputLayout(it) }, theme = 0) {
                        useDefaultStyle()

                        emailInput = editText {
                            useDefaultStyle()
                            hint = "Email Address"
                            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                            setText(account.email)
                            afterTextChanged {
                                validateInputs()
                            }
                        }
                    }.lparams(width = matchParent, height = dimen(R.dimen.input_height)) {
                        topMargin = dip(16)
                    }

                    ankoView({ TextInputLayout(it) }, theme = 0) {
                        useDefaultStyle()

                        phoneNumberInput = editText {
                            useDefaultStyle()
                            hint = "Phone Number"
                            inputType = InputType.TYPE_CLASS_PHONE
                            // Not focusable, so the keyboard never opens for this field; a tap is
                            // handed to the listener, and the new number comes back through
                            // setPhoneNumber.
                            isFocusable = false
                            // The formatting watcher is added before setText, so the prefilled
                            // number and any later setPhoneNumber value both pass through it.
                            addTextChangedListener(PhoneNumberFormattingTextWatcher())
                            setText(account.phoneNumber)
                            setOnClickListener {
                                listener?.onPhoneNumberSelected()
                            }
                        }

                    }.lparams(width = matchParent, height = dimen(R.dimen.input_height)) {
                        topMargin = dip(16)
                    }

                    view {
                        backgroundColorResource = R.color.light_gray
                    }.lparams(width = matchParent, height = dip(16))

                    // Everything inside this block, including the news switch, the social rows and
                    // the privacy text, is built only when notificationsMenuItemEnabled is false.
                    if (featureFlagManager.notificationsMenuItemEnabled.not()) {
                        relativeLayout {
                            backgroundResource = R.drawable.border_top_bottom_white_bg
                            textView("Fi News Notifications") {
                                dinNarrowLight(20f, R.color.black)
                            }.lparams {
                                centerVertically()
                                leftMargin = dip(16)
                            }
                            ankoView({ SwitchView(it) }, theme = 0) {
                                onImage = context.getDrawable(R.drawable.ic_bell)
                                offImage = context.getDrawable(R.drawable.ic_bell_off)
                                setOn(account.fiNewsNotificationsEnabled)
                                // A tracking or mutation error is logged and reported to the user,
                                // and the switch is put back.
                                setOnSwitch { enabled ->
                                    launch {
                                        // Tracking runs before the mutation, so an exception from
                                        // tracking also skips the request and takes the same
                                        // recovery path.
                                        try {
                                            if (enabled) {
                                                Segment.analytics.track("Fi News Enabled", "Account Settings")
                                            } else {
                                                Segment.analytics.track("Fi News Disabled", "Account Settings")
                                            }
                                            setFiNewsNotificationsEnabled(enabled)
                                        } catch (exception: Exception) {
                                            FiLogger.e(TAG, "Error updating news notifications", exception)
                                            // Puts the switch back to the state it had before the
                                            // tap, because the server value was not changed.
                                            setOn(!enabled)
                                            Utils.showMessage(activity, "We're unable to update your notification settings. Please try again.")
                                        }
                                    }
                                }
                            }.lparams(width = dip(80), height = wrapContent) {
                                alignParentEnd()
                                centerVertically()
                                rightMargin = dip(16)
                            }
                        }.lparams(width = matchParent, height = dimen(R.dimen.large_input_height))

                        // Social settings are only listed for owned households that have pets
                        val ownedHouseholdsWithPets = householdManager
                            .ownedHouseholds
                            .filter { it.pets.isNotEmpty() }
                            .takeIf { it.isNotEmpty() }
                            ?: return@verticalLayout

                        // The early return above leaves the builder lambda before this divider, so
                        // when no owned household has pets the divider, the rows and the privacy
                        // text are all left out while the news row stays.
                        view {
                            backgroundColorResource = R.color.light_gray
                        }.lparams(width = matchParent, height = dip(16))

                        // One row per qualifying household, each with its own switch bound to that
                        // household's id.
                        for (household in ownedHouseholdsWithPets) {
                            relativeLayout {
                                backgroundResource = R.drawable.border_top_white_bg
                                horizontalPadding = dip(16)
                                verticalLayout {
                                    linearLayout {
                                        gravity = Gravity.CENTER_VERTICAL
                                        imageView {
                                            scaleType = ImageView.ScaleType.FIT_CENTER
                                            imageTintList = ColorStateList.valueOf(context.getColor(R.color.black50))
                                            verticalPadding = dip(4)
                                            setImageResource(R.drawable.ic_household)
                                        }.lparams(width = this.dimen(R.dimen.icon_size), height = this.dimen(R.dimen.icon_size)) {
                                            rightMargin = dip(4)
                                        }

                                        // joinToString with limit 3 shows at most three names and
                                        // then the default truncation marker: pets Rex, Max, Bo
                                        // and Ivy give "Rex, Max, Bo, ...".
                                        textView(household.pets.joinToString(limit = 3) { it.name }) {
                                            dinNarrowDemi(14f)
                                            ellipsize = TextUtils.TruncateAt.END
                                            singleLine = true
                                        }
                                    }
                                    textView("Social Features") {
                                        dinNarrowLight(20f)
                                    }
                                }.lparams {
                                    alignParentStart()
                                    centerVertically()
                                    // Keeps the text column to the left of the switch, so a long
                                    // pet list is ellipsized instead of running under it.
                                    addRule(RelativeLayout.LEFT_OF, R.id.switchView)
                                }
                                ankoView({ SwitchView(it) }, theme = 0) {
                                    // Every row reuses this id; the LEFT_OF rule resolves it
                                    // inside its own RelativeLayout, so each text column lines up
                                    // with its own switch.
                                    id = R.id.switchView
                                    onImage = context.getDrawable(R.drawable.ic_globe)
                                    offImage = context.getDrawable(R.drawable.ic_lock)
                                    // "On" means social features are visible, the inverse of
                                    // socialOptedOut; the handler below passes !isOn as the
                                    // opt-out value and a callback that flips the switch back.
                                    setOn(household.socialOptedOut.not())
                                    setOnSwitch { isOn ->
                                        updateHouseholdSocialOptedOut(!isOn, household.id) { setOn(!isOn) }
                                    }
                                }.lparams(width = dip(80), height = wrapContent) {
                                    leftMargin = dip(16)
                                    alignParentEnd()
                                    centerVertically()
                                }
                            }.lparams(width = matchParent, height = dimen(R.dimen.large_input_height))
                        }

                        textView("Opting out of social features will let you use the Fi Collar in total privacy on the Fi network. You won’t appear to any other dog on the Fi network, your pictures will be kept private to your household and you won’t be included in the Fi rankings.") {
                            setPadding(dip(16), dip(16), dip(16), dip(16))
                            backgroundResource = R.drawable.border_top_bottom_white_bg
                            dinNarrowLight(14f, R.color.black80)
                            setLineSpacing(0f, 1.2f)
                        }
                    }
                }.lparams(width = matchParent, height = wrapContent)
            }.lparams(width = matchParent, height = matchParent) {
                below(toolbar)
            }

            loadingView = ankoView({ LoadingView(it) }, theme = 0) {
            }.lparams(width = matchParent, height = matchParent) {
                below(toolbar)
            }
        }
    }

    /**
     * Runs in the fragment's coroutine scope; cancelling the previous job means only the latest
     * text is judged. Example: name "Ana Lee" with an email that passes isValidEmail shows Save,
     * while a name of only spaces hides it before the email is checked.
     */
    private fun validateInputs() {
        validateInputsJob?.cancel()
        validateInputsJob = launch {
            // Full Name
            val isFullNameFilled = fullNameInput.text.isBlank().not()
            if (!isFullNameFilled) {
                toolbar.rightTextView.visibility = View.GONE
                return@launch
            }

            // Email
            val isEmailFilled = emailInput.text.toString().isValidEmail()
            if (!isEmailFilled) {
                toolbar.rightTextView.visibility = View.GONE
                return@launch
            }

            toolbar.rightTextView.visibility = View.VISIBLE
        }
    }

    /**
     * Hides the keyboard and shows the loading overlay, which the finally block hides again
     * whether the update succeeds or throws.
     */
    private fun saveAccount() {
        view?.hideKeyboard()
        loadingView.show()
        launch {
            try {
                // Splits at the first whitespace only. "Ana Maria Lee" gives first "Ana" and last
                // "Maria Lee"; a single word "Ana" yields a one-item list, so first and last are
                // both "Ana"; an empty field gives "" for both.
                val (firstName, lastName) = fullNameInput.text
                    .toString()
                    .split("\\s".toRegex(), limit = 2)
                    .let { it.firstOrNull() to it.lastOrNull() }
                val updateUserInput = UpdateUserInput(
                    subjectId = account.id,
                    firstName = Input.fromNullable(firstName),
                    lastName = Input.fromNullable(lastName),
                    email = Input.fromNullable(emailInput.text.toString())
                )
                updateUser(updateUserInput)
                // After a successful save Save is hidden again until the next edit; the fields
                // keep what the user typed.
                toolbar.rightTextView.visibility = View.GONE
                listener?.onUserUpdated()
            } catch (exception: Exception) {
                FiLogger.e(TAG, "Error updating account", exception)
                // On failure Save stays visible, so the user can retry with the same input.
                Utils.showMessage(activity, "We're unable to update your account information. Please try again.")
            } finally {
                loadingView.hide()
            }
        }
    }

    private fun updateHouseholdSocialOptedOut(socialOptedOut: Boolean, householdId: String, onFailure: () -> Unit) {
        // Posted before the request is made; put back, with the switch, if the change fails.
        val previousOptedOut = appState.isSociallyOptedOut.value ?: false
        // The new value is posted at once so observers of isSociallyOptedOut react before the
        // request finishes.
        appState.isSociallyOptedOut.postValue(socialOptedOut)
        launch {
            try {
                Segment.analytics.track(
                    if (socialOptedOut) SocialEvent.SocialOptOutEnabled else SocialEvent.SocialOptOutDisabled,
                    SocialComponent.AccountSettings
                )
                setSocialOptedOut(socialOptedOut, householdId)
            } catch (exception: Exception) {
                FiLogger.e(TAG, "Error updating social opt-out", exception)
                // Restores the earlier opt-out value and then calls onFailure, which turns the
                // row's switch back to match.
                appState.isSociallyOptedOut.postValue(previousOptedOut)
                onFailure()
                Utils.showMessage(activity, "We're unable to update your social settings. Please try again.")
                // Leaves the coroutine so the household refresh below runs only after a successful
                // mutation.
                return@launch
            }

            // Reloads household data so socialOptedOut reflects the change; a failure here is
            // ignored because the opt-out itself was already saved.
            try {
                householdManager.refresh()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * await suspends until the mutation response arrives; any exception from the request or from
     * throwIfHasErrors propagates to the caller's catch block, which does the rollback and shows
     * the message.
     */
    private suspend fun setSocialOptedOut(socialOptedOut: Boolean, householdId: String) = withContext(Dispatchers.Default) {
        Apollo.client
            .mutate(SetSocialOptedOutMutation(socialOptedOut, householdId))
            .await()
            .throwIfHasErrors()
    }

    /**
     * Same request pattern as setSocialOptedOut; saveAccount relies on an exception here to skip
     * the listener callback and keep Save visible.
     */
    private suspend fun updateUser(input: UpdateUserInput) = withContext(Dispatchers.Default) {
        Apollo.client
            .mutate(UpdateUserMutation(input))
            .await()
            .throwIfHasErrors()
    }

    /**
     * Targets the account passed in as an argument rather than a household, using account.id as
     * the subject.
     */
    private suspend fun setFiNewsNotificationsEnabled(enabled: Boolean) = withContext(Dispatchers.Default) {
        Apollo.client
            .mutate(SetFiNewsNotificationsEnabledMutation(enabled, account.id))
            .await()
            .throwIfHasErrors()
    }

    /**
     * Writes the number chosen outside this screen into the read-only field; phoneNumberInput is
     * lateinit, so this must run after createView, and the value is not sent to the server by
     * saveAccount.
     */
    fun setPhoneNumber(phoneNumber: String) {
        phoneNumberInput.setText(phoneNumber)
    }
}
