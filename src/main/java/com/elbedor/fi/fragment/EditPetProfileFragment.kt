/*
 * Shows a scrollable form for editing one pet's profile and sends each change to the GraphQL
 * server as it is made, with no save button. The handle, name and weight fields save after a 400
 * ms pause in typing. Values chosen elsewhere arrive through setUpdatedPet and save at once. The
 * pet property is the shared state: edits replace it with copies, saves read it, and each
 * successful update or deletion is reported to the Listener. Deleting the pet and disconnecting
 * Instagram first ask for confirmation, then show loading while their request runs.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.coroutines.await
import com.apollographql.apollo.exception.ApolloException
import com.elbedor.fi.R
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.extensions.afterTextChanged
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.getColor
import com.elbedor.fi.extensions.kgToLbs
import com.elbedor.fi.extensions.lbsToKg
import com.elbedor.fi.extensions.useDefaultStyle
import com.elbedor.fi.graphql.RemovePetInstagramHandleMutation
import com.elbedor.fi.graphql.RemovePetMutation
import com.elbedor.fi.graphql.UpdatePetMutation
import com.elbedor.fi.graphql.type.Gender
import com.elbedor.fi.graphql.type.UpdatePetInput
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.model.PetModel
import com.elbedor.fi.utils.ImageUtils
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.view.GenericItemView
import com.elbedor.fi.view.GenericToolbar
import com.google.android.material.textfield.TextInputLayout
import com.marcinmoskala.activitystarter.argExtra

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Views are built in createView and filled from pet in onViewCreated, so createView must run
 * first; the lateinit view fields are assigned only there.
 */
class EditPetProfileFragment : BaseFragment() {

    /**
     * Working copy of the pet, taken from the launch argument. It is replaced, never changed in
     * place, by each edit, handle-save result or setUpdatedPet call.
     */
    @Arg
    var pet: PetModel by argExtra()
    /**
     * When null, taps on the gender, breed and birthday fields do nothing, and finished saves and
     * deletions are not reported.
     */
    var listener: Listener? = null

    companion object {
        val TAG = "EditPetProfileFragment"
    }

    /**
     * Short month name in the device locale, such as "Mar" in English; used only to build the
     * birthday text.
     */
    private val monthFormatter = SimpleDateFormat("MMM", Locale.getDefault())

    /**
     * The keyboard starts hidden, and the window resizes when it opens so the scroll view can keep
     * the focused field visible.
     */
    override val softInputMode: Int =
        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

    private lateinit var nameTextView: EditText
    private lateinit var genderTextView: TextView
    private lateinit var breedTextView: TextView
    private lateinit var birthdayTextView: TextView
    private lateinit var weightTextView: EditText
    private lateinit var locationTextView: TextView
    /**
     * Nullable rather than lateinit, so the handle watcher and saveHandle read it with !!.
     */
    private var handleTextView: TextView? = null
    private lateinit var instagramButton: TextView

    override fun createView(ankoContext: AnkoContext<Context>): LinearLayout {

        return with(ankoContext) {
            verticalLayout {
                ankoView({ GenericToolbar(it, "Edit Profile") }, theme = 0) {}

                scrollView {
                    backgroundColor = context.getColor(R.color.light_gray)

                    verticalLayout {
                        backgroundColor = context.getColor(R.color.white)

                        linearLayout {
                            ankoView({ TextInputLayout(it) }, theme = 0) {
                                useDefaultStyle()

                                // The watcher is added after setText, so filling in the stored
                                // handle does not start a save.
                                handleTextView = editText {
                                    useDefaultStyle()
                                    hint = "Username"
                                    setText("@${(pet.fiHandle ?: "")}")

                                    // Inserting "@" edits the Editable inside afterTextChanged,
                                    // which calls this watcher again. That second call cancels the
                                    // first call's pending save job and restarts the 400 ms wait.
                                    addTextChangedListener(object : TextWatcher {
                                        override fun afterTextChanged(s: Editable?) {
                                            // Every edit clears the red error or green success
                                            // color left by the last save attempt.
                                            handleTextView!!.textColorResource = R.color.black
                                            if (s != null && !s.startsWith("@")) {
                                                s.insert(0, "@")
                                            }

                                            saveHandle()
                                        }

                                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                                    })
                                }
                            }.lparams {
                                // The handle and Instagram columns split the row 7:5; a width of 0
                                // lets the weights alone set their widths.
                                width = 0
                                height = matchParent
                                weight = 7.0f
                            }

                            verticalLayout {
                                backgroundResource = R.drawable.border_bottom_white_bg
                                horizontalPadding = dip(16)

                                textView("Instagram") {
                                    dinNarrowRegular(12.0f, R.color.black38)
                                }

                                linearLayout {
                                    gravity = Gravity.CENTER_VERTICAL
                                    imageView {
                                        imageTintList = ColorStateList.valueOf(context.getColor(R.color.black50))
                                        imageResource = R.drawable.ic_instagram_outline
                                    }.lparams {
                                        width = dip(20)
                                        height = dip(20)

                                        rightMargin = dip(8)
                                    }

                                    // Its text and click action are set in setUpdatedPet, because
                                    // both depend on whether an Instagram handle is linked.
                                    instagramButton = textView {
                                        dinNarrowRegular(18.0f, R.color.light_blue)

                                        singleLine = true
                                    }
                                }.lparams {
                                    width = matchParent
                                    height = wrapContent

                                    topMargin = dip(8)
                                }
                            }.lparams {
                                width = 0
                                height = matchParent
                                weight = 5.0f
                            }
                        }.lparams {
                            width = matchParent
                            height = context.dimen(R.dimen.input_height)
                        }

                        linearLayout {
                            ankoView({ TextInputLayout(it) }, theme = 0) {
                                useDefaultStyle()

                                nameTextView = editText {
                                    useDefaultStyle()
                                    hint = "Dog Name"
                                    setText(pet.name)
                                    inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS or
                                            InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                                }

                                // Added after setText, so the initial name does not start a save;
                                // a later blank name is ignored by validateInputsAndSaveProfile.
                                nameTextView.afterTextChanged {
                                    validateInputsAndSaveProfile()
                                }
                            }.lparams {
                                width = 0
                                height = matchParent
                                weight = 7.0f
                            }

                            ankoView({ TextInputLayout(it) }, theme = 0) {
                                useDefaultStyle()

                                genderTextView = editText {
                                    useDefaultStyle()
                                    hint = "Gender"
                                    // Not focusable, so a tap opens no keyboard and only the
                                    // listener reacts; setUpdatedPet fills in the text.
                                    isFocusable = false
                                    setOnClickListener { listener?.onGenderSelected() }
                                }
                            }.lparams {
                                width = 0
                                height = matchParent
                                weight = 5.0f
                            }
                        }.lparams {
                            width = matchParent
                            height = context.dimen(R.dimen.input_height)

                            topMargin = dip(16)
                        }

                        ankoView({ TextInputLayout(it) }, theme = 0) {
                            useDefaultStyle()

                            breedTextView = editText {
                                useDefaultStyle()
                                hint = "Breed"
                                // Same tap-only pattern as gender: the text is written only by
                                // setUpdatedPet from pet.breed.
                                isFocusable = false
                                setOnClickListener { listener?.onBreedSelected() }
                            }
                        }.lparams {
                            width = matchParent
                            height = context.dimen(R.dimen.input_height)

                            topMargin = dip(16)
                        }

                        linearLayout {
                            ankoView({ TextInputLayout(it) }, theme = 0) {
                                useDefaultStyle()

                                birthdayTextView = editText {
                                    useDefaultStyle()
                                    hint = "Birth/Adoption Date"
                                    // Tap-only like gender and breed; setUpdatedPet formats the
                                    // text from the month, day and year of birth.
                                    isFocusable = false
                                    setOnClickListener { listener?.onBirthdaySelected() }
                                }
                            }.lparams {
                                width = 0
                                height = context.dimen(R.dimen.input_height)
                                weight = 0.6f
                            }

                            ankoView({ TextInputLayout(it) }, theme = 0) {
                                useDefaultStyle()

                                weightTextView = editText {
                                    useDefaultStyle()
                                    hint = "Weight (Lbs)"
                                    // Shown as whole pounds. A later save keeps the stored kg
                                    // value unless the shown pounds are changed.
                                    setText(pet.weight.kgToLbs().roundToInt().toString())
                                    // Allows whole numbers only, but an empty or oversized entry
                                    // is still rejected later by toIntOrNull.
                                    inputType = InputType.TYPE_CLASS_NUMBER
                                }

                                weightTextView.afterTextChanged {
                                    validateInputsAndSaveProfile()
                                }
                            }.lparams {
                                width = 0
                                height = matchParent
                                weight = 0.4f
                            }
                        }.lparams {
                            width = matchParent
                            height = context.dimen(R.dimen.input_height)

                            topMargin = dip(16)
                        }

                        ankoView({ TextInputLayout(it) }, theme = 0) {
                            useDefaultStyle()

                            locationTextView = editText {
                                useDefaultStyle()
                                hint = "Location"
                                // Read-only: not focusable and without a click handler, so it only
                                // shows homeCityState.
                                isFocusable = false
                            }
                        }.lparams {
                            width = matchParent
                            height = context.dimen(R.dimen.input_height)

                            topMargin = dip(16)
                        }

                        // This row exists only when chipId is non-null, and it is read-only. It is
                        // built once, so a chipId that changes in setUpdatedPet neither adds nor
                        // removes it.
                        pet.chipId?.let {
                            ankoView({ TextInputLayout(it) }, theme = 0) {
                                useDefaultStyle()

                                editText {
                                    useDefaultStyle()
                                    hint = "Fi Nano"
                                    setText(it)
                                    isFocusable = false
                                }
                            }.lparams {
                                width = matchParent
                                height = context.dimen(R.dimen.input_height)

                                topMargin = dip(16)
                            }
                        }

                        view {
                            backgroundColorResource = R.color.light_gray
                        }.lparams {
                            width = matchParent
                            height = dip(40)
                        }

                        ankoView({ GenericItemView(it) }, theme = 0) {
                            titleTextView.text = "Delete Profile"
                            titleTextView.setTextColor(context.getColor(R.color.red))
                            background = context.getDrawable(R.drawable.border_top_bottom_white_bg)

                            // Deletion starts only after the user confirms the dialog.
                            setOnClickListener {
                                Utils.showConfirmation(
                                    activity,
                                    "Are you sure you want to permanently delete ${pet.name}'s profile?",
                                    { handleRemovePet() }
                                )
                            }
                        }.lparams {
                            width = matchParent
                            height = context.dimen(R.dimen.input_height)
                        }
                    }.lparams {
                        width = matchParent
                        height = wrapContent
                    }
                }.lparams {
                    width = matchParent
                    height = matchParent
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Fills the tap-only fields and the Instagram button from the argument without saving,
        // since nothing has been edited yet.
        setUpdatedPet(pet, false)
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, including the first one, whether or not anything changed.
        listener?.onInvalidatePet()
    }

    /**
     * Called on each name or weight edit. It folds both fields into pet and schedules a debounced
     * profile save.
     */
    private fun validateInputsAndSaveProfile() {
        val name = nameTextView.text.toString().trim()
        val weight = weightTextView.text.toString().trim()
        val weightLbs = weight.toIntOrNull()

        // A blank name, or a weight that is empty or not an Int, leaves pet unchanged and sends
        // nothing.
        if (name.isNotBlank() && weightLbs != null) {
            // Weight example: if the stored kg value converts and rounds to 22 lb, an entry of 22
            // keeps the stored kg exactly, while 23 stores 23.lbsToKg(). This stops name-only
            // edits from drifting the weight through repeated rounding.
            pet = pet.copy(
                name = name,
                weight = if (weightLbs == pet.weight.kgToLbs().roundToInt()) pet.weight else weightLbs.lbsToKg()
            )

            saveProfile(false)
        }
    }

    /**
     * Public entry point for a changed pet. It writes the pet into the tap-only fields and the
     * Instagram button, then by default saves at once. Pass shouldSave = false to only refresh the
     * display.
     */
    fun setUpdatedPet(updatedPet: PetModel, shouldSave: Boolean = true) {
        pet = updatedPet

        // Any gender other than MALE, including null, is shown as "Female".
        genderTextView.text = if (updatedPet.gender == Gender.MALE) "Male" else "Female"
        breedTextView.text = updatedPet.breed.name

        // Without a month only the year is shown. With one, the text is "Mar 14 year", or "Mar
        // year" when dayOfBirth is null.
        birthdayTextView.text = updatedPet.monthOfBirth?.let {
            val monthBirthCalendar = Calendar.getInstance()
            // The day is set to 1 before the month, so a current day such as 31 cannot roll a
            // shorter month over into the next one.
            monthBirthCalendar.set(Calendar.DAY_OF_MONTH, 1)
            // monthOfBirth counts from 1 and Calendar.MONTH from 0, so month 3 becomes 2, which
            // formats as March.
            monthBirthCalendar.set(Calendar.MONTH, it - 1)

            val monthOfBirth = monthFormatter.format(monthBirthCalendar.time)
            val birthdayText = updatedPet.dayOfBirth?.let { dayOfBirth ->
                "$monthOfBirth $dayOfBirth"
            } ?: monthOfBirth

            "$birthdayText ${updatedPet.yearOfBirth}"
        } ?: "${updatedPet.yearOfBirth}"

        locationTextView.text = (updatedPet.homeCityState ?: "--")

        // The click handler is replaced on every call, so the button always matches the latest
        // pet. Each handler reads pet when tapped, not when set.
        if (updatedPet.instagramHandle != null) {
            instagramButton.text = "Disconnect"
            instagramButton.setOnClickListener {
                Utils.showConfirmation(
                    activity,
                    "Are you sure you want to disconnect ${pet.name}'s Instagram account?",
                    { disconnectInstagram() }
                )
            }
        } else {
            instagramButton.text = "Connect"
            instagramButton.setOnClickListener {
                ImageUtils.loadInstagramAuthDialog(this, pet.id)
            }
        }

        // Immediate save, with no 400 ms wait, because a picked value is a single finished change.
        if (shouldSave) {
            saveProfile(true)
        }
    }

    /**
     * Handle and profile saves keep separate jobs, so typing in one field group never cancels a
     * pending save of the other.
     */
    private var saveHandleJob: Job? = null
    private var handleColorAnimator: ValueAnimator? = null
    private fun saveHandle() {
        // Debounce: each keystroke cancels the previous wait. Only a handle left alone for 400 ms
        // is sent.
        saveHandleJob?.cancel()
        saveHandleJob = launch {
            try {
                delay(400)

                // Stops a running success fade so it cannot overwrite the color set for this
                // attempt.
                handleColorAnimator?.cancel()

                // substring(1) drops the leading "@". Empty text throws here, and that exception
                // is caught below without turning the text red.
                val inputHandle = handleTextView!!.text.toString().trim().substring(1)
                // Fewer than 3 characters after the "@" sends no request; the exception only exits
                // to the catch, leaving the color black.
                if (inputHandle.length < 3) {
                    throw Exception("FiHandle too short")
                }

                val input = UpdatePetInput(
                    id = pet.id,
                    fiHandle = Input.fromNullable(inputHandle)
                )
                val response = updatePet(input)

                // Only handle saves read the server's returned profile; a null data throws and is
                // caught without turning the text red.
                val updatedPet = response.data!!.updatePet.fragments.petProfile

                // On success the handle text flashes green and fades to black over 5 seconds.
                handleColorAnimator = ValueAnimator().apply {
                    setObjectValues(
                        getColor(R.color.green),
                        getColor(R.color.black)
                    )

                    setEvaluator(ArgbEvaluator())
                    duration = 5000
                    addUpdateListener { animator -> handleTextView!!.setTextColor(animator.animatedValue as Int) }
                }
                handleColorAnimator?.run { start() }

                // The local pet is replaced with the server's profile, keeping the local name and
                // weight.
                pet = PetModel.fromPetProfile(updatedPet).copy(name = pet.name, weight = pet.weight)
                listener?.onPetUpdated(pet)
            } catch (ex: Exception) {
                // Only ApolloException marks the handle red. A too-short handle, a cancelled wait
                // or other exceptions end silently.
                if (ex is ApolloException) {
                    handleTextView!!.textColorResource = R.color.red
                }
            }
        }
    }

    private var saveProfileJob: Job? = null
    private fun saveProfile(immediate: Boolean) {
        // Same debounce as saveHandle; a newer call replaces any pending profile save.
        saveProfileJob?.cancel()
        saveProfileJob = launch {
            try {
                if (!immediate) {
                    delay(400)
                }

                // Sends the name, gender, purebred flag, breed, birth date and weight from pet.
                // The handle and Instagram link are left out, so a profile save never changes
                // them.
                val input = UpdatePetInput(
                    id = pet.id,
                    name = Input.fromNullable(pet.name),
                    gender = Input.fromNullable(pet.gender),
                    isPurebred = Input.fromNullable(pet.isPurebred),
                    breedId = Input.fromNullable(pet.breed.breedId),
                    yearOfBirth = Input.fromNullable(pet.yearOfBirth),
                    monthOfBirth = Input.fromNullable(pet.monthOfBirth),
                    dayOfBirth = Input.fromNullable(pet.dayOfBirth),
                    weight = Input.fromNullable(pet.weight)
                )
                updatePet(input)

                // Reports the local pet as sent, not a server response.
                listener?.onPetUpdated(pet)
            } catch (ex: Exception) {
                FiLogger.e(TAG, "Error updating pet profile", ex)
            }
        }
    }

    /**
     * Callbacks to the host. The three Selected methods are fired by taps on the gender, breed and
     * birthday fields; the other three are fired on resume, on deletion and after each successful
     * update.
     */
    interface Listener {
        fun onBirthdaySelected()
        fun onBreedSelected()
        fun onGenderSelected()
        fun onInvalidatePet()
        fun onPetDeleted(deletedPet: PetModel)
        fun onPetUpdated(updatedPet: PetModel)
    }

    /**
     * Runs the mutation on Dispatchers.Default. Any exception from the request or from
     * throwIfHasErrors reaches the caller's catch.
     */
    private suspend fun updatePet(input: UpdatePetInput): Response<UpdatePetMutation.Data> {
        return withContext(Dispatchers.Default) {
            Apollo.client.mutate(UpdatePetMutation(input))
                .await()
                .throwIfHasErrors()
        }
    }

    /**
     * Shows loading until the removal finishes; the finally block always clears it, whether the
     * request succeeds or fails.
     */
    private fun handleRemovePet() {
        setLoading(true)

        launch {
            try {
                removePet()

                // Reported only after the server call succeeds; on failure the user sees a message
                // and the pet stays.
                listener?.onPetDeleted(pet)
            } catch (ex: Exception) {
                Utils.showMessage(
                    activity,
                    "We're unable to process this action at this time. Please try again later."
                )

                FiLogger.e(TAG, "Unable to remove pet ${pet.id}")
            } finally {
                setLoading(false)
            }
        }
    }

    private fun disconnectInstagram() {
        setLoading(true)

        launch {
            try {
                removePetInstagramHandle()

                // The handle is cleared locally only after the server confirms the disconnect.
                pet = pet.copy(instagramHandle = null)

                // This switches the button back to "Connect" and, with the default shouldSave,
                // starts an immediate profile save. The listener therefore gets onPetUpdated here
                // and again when that save completes.
                setUpdatedPet(pet)

                listener?.onPetUpdated(pet)
            } catch (ex: Exception) {
                Utils.showMessage(
                    activity,
                    "We're unable to process this action at this time. Please try again later."
                )

                FiLogger.e(TAG, "Unable to remove pet Instagram handle ${pet.id}")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Uses the pet id at the moment the request starts.
     */
    private suspend fun removePet(): Response<RemovePetMutation.Data> {
        return withContext(Dispatchers.Default) {
            Apollo.client.mutate(RemovePetMutation(pet.id))
                    .await()
                    .throwIfHasErrors()
        }
    }

    /**
     * Same pattern as removePet: one mutation on Dispatchers.Default, with any exception passed to
     * the caller.
     */
    private suspend fun removePetInstagramHandle(): Response<RemovePetInstagramHandleMutation.Data> {
        return withContext(Dispatchers.Default) {
            Apollo.client.mutate(RemovePetInstagramHandleMutation(pet.id))
                .await()
                .throwIfHasErrors()
        }
    }
}
