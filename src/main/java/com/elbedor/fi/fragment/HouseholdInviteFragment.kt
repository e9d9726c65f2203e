/*
 * Builds, with Anko views, a screen for inviting someone to see a pet's location. A phone field or
 * a contacts button fills in the contact, two buttons pick a role, and a summary with an Invite
 * button appears once the phone number is valid. The setters of both contact and selectedRole call
 * updateView, so any change to either redraws the prompt, the button styling, the role description
 * and the invite section. The fragment does not send anything itself: it reports the contact
 * search and the final submission to its Listener. The views are lateinit fields set in
 * createView, so updateView, and so either setter, may only run after createView.
 */
package com.elbedor.fi.fragment

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Editable
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import activitystarter.Arg
import androidx.core.text.bold
import androidx.core.text.buildSpannedString
import com.elbedor.fi.R
import com.elbedor.fi.extensions.gradientDrawable
import com.elbedor.fi.extensions.useDefaultStyle
import com.elbedor.fi.extensions.useSecondaryStyle
import com.elbedor.fi.extensions.useSmallSecondaryStyle
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.extensions.isValidPhoneNumber
import com.elbedor.fi.graphql.type.UserHouseholdRole
import com.elbedor.fi.model.ContactModel
import com.elbedor.fi.model.PetModel
import com.elbedor.fi.view.GenericToolbar
import com.elbedor.fi.view.IconValueUnitView
import com.marcinmoskala.activitystarter.argExtra
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.button
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.padding
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class HouseholdInviteFragment : BaseFragment() {

    /**
     * Only reports user actions to the host; choosing a contact and sending the invite are left to
     * the implementation.
     */
    interface Listener {
        fun onInviteSubmitted(role: UserHouseholdRole, contact: ContactModel)
        fun onSearchContacts()
    }

    /**
     * Read from the fragment arguments; its name is built into the intro, role description and
     * invite summary texts.
     */
    @get:Arg
    val pet: PetModel by argExtra()

    var listener: Listener? = null

    /**
     * Must only be assigned after createView has run, because the setter calls updateView, which
     * reads the lateinit views. The phone watcher also writes here on every edit.
     */
    var contact: ContactModel = ContactModel.EMPTY
        set(value) {
            field = value
            updateView()
        }

    /**
     * Starts as OWNER, so the first updateView highlights the owner button.
     */
    private var selectedRole: UserHouseholdRole = UserHouseholdRole.OWNER
        set(value) {
            field = value
            updateView()
        }

    /**
     * Keeps the keyboard hidden on entry and resizes the window when it opens, so the scroll view
     * shrinks and the invite section can still be scrolled to.
     */
    override val softInputMode: Int
        get() {
            return WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        }

    private lateinit var inviteTextView: TextView
    private lateinit var phoneNumberInput: TextView
    private lateinit var rolePromptTextView: TextView
    private lateinit var roleDescriptionTextView: TextView
    private lateinit var scrollView: ScrollView
    private lateinit var ownerButton: Button
    private lateinit var walkerButton: Button
    private lateinit var inviteSection: View
    private lateinit var searchContactsView: IconValueUnitView

    override fun createView(ankoContext: AnkoContext<Context>): View = with(ankoContext) {
        verticalLayout {
            GenericToolbar(context, title = "Send an Invite")
                .also { addView(it) }

            scrollView {
                // Kept in a field so updateView can scroll to the bottom when the invite section
                // first appears.
                scrollView = this
                verticalLayout {
                    imageView(R.drawable.img_share_location) {
                        scaleType = ImageView.ScaleType.FIT_CENTER
                    }.lparams(matchParent, dip(180)) {
                        topMargin = dip(12)
                    }

                    textView {
                        gravity = Gravity.CENTER
                        padding = dip(24)
                        dinNarrowLight(18f)
                        setLineSpacing(0f, 1.2f)
                        text = "Share your dog's location with others!\nInvite them to the app to keep an eye on ${pet.name}."
                    }.lparams(matchParent, wrapContent)

                    view {
                        backgroundColorResource = R.color.black20
                    }.lparams(matchParent, dip(1))

                    verticalLayout {
                        verticalPadding = dip(16)
                        horizontalPadding = dip(32)
                        bottomPadding = 0

                        linearLayout {
                            gravity = Gravity.CENTER_VERTICAL

                            textView {
                                gravity = Gravity.CENTER_VERTICAL
                                isAllCaps = true
                                text = "Send invite via text"
                                dinNarrowDemi(12f, R.color.black50)
                            }
                        }
                        // Stored as a TextView so updateView can write a phone number back into
                        // the field.
                        phoneNumberInput = editText {
                            useDefaultStyle()

                            hint = "(123) 456-7890"
                            inputType = InputType.TYPE_CLASS_PHONE

                            // The text is copied after super runs, so contact.phone receives the
                            // already formatted number. The assignment re-enters updateView, which
                            // writes the field only when it differs, and that stops an endless
                            // edit loop.
                            addTextChangedListener(object : PhoneNumberFormattingTextWatcher() {
                                override fun afterTextChanged(s: Editable?) {
                                    super.afterTextChanged(s)
                                    contact = contact.copy(phone = s.toString())
                                }
                            })
                        }.lparams(wrapContent, wrapContent) {
                            // Pulls the field 16dp into the parent's 32dp horizontal padding,
                            // leaving it 16dp from the edge.
                            leftMargin = -dip(16)
                        }
                    }.lparams(matchParent, wrapContent)

                    // Built outside the Anko DSL, so it is added to the parent by hand before
                    // lparams sets its layout params.
                    IconValueUnitView(context).apply {
                        bottomPadding = dip(16)
                        horizontalPadding = dip(32)
                        setIcon(R.drawable.ic_book)
                        iconView.imageTintList = ColorStateList.valueOf(context.getColor(R.color.light_blue))
                        setValue("Add from contacts")
                        valueView.textColorResource = R.color.light_blue
                        setOnClickListener {
                            listener?.onSearchContacts()
                        }
                        searchContactsView = this
                        this@verticalLayout.addView(this)
                    }.lparams(wrapContent, wrapContent)

                    view {
                        backgroundColorResource = R.color.black20
                    }.lparams(matchParent, dip(1))

                    // Left empty here; updateView fills in the wording for the selected role.
                    rolePromptTextView = textView {
                        topPadding = dip(16)
                        horizontalPadding = dip(32)
                        dinNarrowDemi(12f, R.color.black50)
                        isAllCaps = true
                    }

                    linearLayout {
                        verticalPadding = dip(16)
                        horizontalPadding = dip(32)

                        // Clipping is off so the 2dp elevation shadow that updateView gives the
                        // selected button is not cut off by the padding.
                        clipToPadding = false
                        clipChildren = false

                        ownerButton = button {
                            useSmallSecondaryStyle()
                            setOnClickListener { selectedRole = UserHouseholdRole.OWNER }
                            text = "OWNER"
                        }.lparams(0, dimen(R.dimen.small_button_height)) {
                            weight = 1f
                            rightMargin = dip(8)
                        }

                        walkerButton = button {
                            useSmallSecondaryStyle()
                            setOnClickListener { selectedRole = UserHouseholdRole.CARETAKER }
                            text = "DOG WALKER"
                        }.lparams(0, dimen(R.dimen.small_button_height)) {
                            weight = 1f
                            leftMargin = dip(8)
                        }
                    }.lparams(matchParent, wrapContent)

                    roleDescriptionTextView = textView {
                        bottomPadding = dip(16)
                        horizontalPadding = dip(32)
                        dinNarrowLight(16f)
                        setLineSpacing(0f, 1.2f)
                    }

                    // Hidden until updateView finds a valid phone number.
                    inviteSection = verticalLayout {
                        visibility = View.GONE

                        view {
                            backgroundColorResource = R.color.black20
                        }.lparams(matchParent, dip(1))

                        inviteTextView = textView {
                            topPadding = dip(32)
                            horizontalPadding = dip(32)
                            gravity = Gravity.CENTER
                            dinNarrowLight(16f)
                        }

                        button {
                            useSecondaryStyle(true)
                            // Sends the role and contact as they are at the moment of the click.
                            setOnClickListener { listener?.onInviteSubmitted(selectedRole, contact) }
                            text = "Invite"
                        }.lparams(matchParent, dimen(R.dimen.button_height)) {
                            margin = dip(16)
                            bottomMargin = dip(32)
                        }
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Renders the initial state once every lateinit view exists.
        updateView()
    }

    private fun updateView() {

        // A null phone leaves the field untouched. The comparison skips writing identical text,
        // which would fire the formatting watcher again and loop back here.
        contact.phone?.let {
            if (phoneNumberInput.text.toString() != it) {
                phoneNumberInput.text = it
            }
        }

        // Any role other than OWNER takes the dog walker branch.
        if (selectedRole == UserHouseholdRole.OWNER) {
            rolePromptTextView.text = "This person is an..."

            roleDescriptionTextView.text =
                    "An Owner has full access to ${pet.name}\u2019s location and can invite other owners or dog walkers."

            // The previously selected button keeps its highlight until it is reset, so the other
            // button is first restyled plain with no elevation.
            walkerButton.useSmallSecondaryStyle()
            walkerButton.elevation = 0f

            ownerButton.apply {
                // dip converts 2dp to pixels, and elevation needs it as a Float.
                elevation = context.dip(2).toFloat()
                textColorResource = R.color.white
                background = gradientDrawable(ownerButton.context.getColor(R.color.owner_green),
                        cornerRadius = context.dip(4))
            }
        } else {
            rolePromptTextView.text = "This person is a..."

            roleDescriptionTextView.text =
                    "A Dog Walker has temporary access to ${pet.name}\u2019s location and can be turned on or off. "

            ownerButton.useSmallSecondaryStyle()
            ownerButton.elevation = 0f

            walkerButton.apply {
                elevation = context.dip(2).toFloat()
                textColorResource = R.color.white
                background = gradientDrawable(walkerButton.context.getColor(R.color.walker_blue),
                        cornerRadius = context.dip(4))
            }
        }

        // Comparing with true treats a null phone the same as an invalid one.
        if (contact.phone?.isValidPhoneNumber() == true) {
            // Read before the section is shown, so the scroll below runs only when it first
            // appears and not on every keystroke while it is already visible.
            val hidden = inviteSection.visibility == View.GONE

            inviteTextView.text = buildSpannedString {

                // Without a full name the sentence falls back to the generic subject. For example,
                // a null fullName with the OWNER role gives "This person will be added as an Owner
                // for" followed by the pet's name in bold.
                contact.fullName?.let {
                    bold { append(it) }
                } ?: run { append("This person") }

                // True for OWNER; it picks both the article ("an" or "a") and the role label.
                val role = selectedRole == UserHouseholdRole.OWNER

                append(" will be added as ")
                append(if (role) "an " else "a ")
                bold { append(if (role) "Owner" else "Dog Walker") }
                append(" for ")
                bold { append(pet.name) }
            }

            inviteSection.visibility = View.VISIBLE

            // Bring the newly shown invite section into view
            if (hidden) {
                // Posted so the scroll runs after the next layout pass, once the newly visible
                // section has a height to scroll to.
                scrollView.post {
                    scrollView.fullScroll(View.FOCUS_DOWN)
                }
            }
        } else {
            // Hiding again on an invalid number means the next valid number counts as a first
            // appearance and scrolls once more.
            inviteSection.visibility = View.GONE
        }
    }
}
