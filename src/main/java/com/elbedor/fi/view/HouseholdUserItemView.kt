/*
 * Builds one fixed-height household member row with Anko: a name on the left and three end-aligned
 * controls (a reinvite button, a location privacy switch and a delete icon) that all start hidden
 * and sit in the same spot. bind fills in the name and picks which controls show from the member's
 * state and whether the list is being edited. It then wires their taps to the caller's callbacks.
 * Because the controls overlap, the visibility rules in bind decide what the user sees at the end
 * of the row.
 */
package com.elbedor.fi.view

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.useSmallSecondaryStyle
import com.elbedor.fi.graphql.type.UserHouseholdRole
import com.elbedor.fi.model.HouseholdUserModel
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.button
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class HouseholdUserItemView(context: Context): _RelativeLayout(context) {
    private val titleTextView: TextView
    private val reinviteButton: Button
    private val privacySwitchView: SwitchView
    private val deleteButton: ImageView

    init {
        backgroundResource = R.drawable.border_bottom_white_bg

        titleTextView = textView {
            dinNarrowLight(20f, R.color.black)
        }.lparams {
            addRule(RelativeLayout.CENTER_VERTICAL)
            leftMargin = dip(16)
        }

        reinviteButton = button("Reinvite") {
            useSmallSecondaryStyle()

            horizontalPadding = dip(8)
            dinNarrowRegular(14f, R.color.black50)
            visibility = View.GONE
        }.lparams(wrapContent, dimen(R.dimen.small_button_height)){
            addRule(RelativeLayout.ALIGN_PARENT_END)
            addRule(RelativeLayout.CENTER_VERTICAL)
            rightMargin = dip(16)
        }

        // SwitchView has no Anko builder here, so it is created and added with default params,
        // then given RelativeLayout params so that the end and centre rules apply.
        privacySwitchView = SwitchView(context).apply {
            visibility = View.GONE
            onBackgroundColor = context.getColor(R.color.walker_blue)
            onTintColor = context.getColor(R.color.white)
            onImage = context.getDrawable(R.drawable.ic_location_on)
            offImage = context.getDrawable(R.drawable.ic_location_off)
        }
        addView(privacySwitchView)
        privacySwitchView.layoutParams = RelativeLayout.LayoutParams(context.dip(80), wrapContent).apply {
            addRule(RelativeLayout.ALIGN_PARENT_END)
            addRule(RelativeLayout.CENTER_VERTICAL)
            rightMargin = dip(16)
        }

        deleteButton = imageView {
            visibility = GONE
            setImageResource(R.drawable.ic_delete)
        }.lparams {
            addRule(RelativeLayout.ALIGN_PARENT_END)
            addRule(RelativeLayout.CENTER_VERTICAL)
            rightMargin = dip(16)
        }

        layoutParams = RelativeLayout.LayoutParams(matchParent, dimen(R.dimen.input_height))
    }

    /**
     * This runs on every bind of a recycled row, and each listener is set again so taps reach this
     * user's callbacks and not those of a row shown earlier.
     */
    fun bind(user: HouseholdUserModel, isEditing: Boolean, onReinvite: () -> Unit, onChangeRole: (UserHouseholdRole) -> Unit, onDelete: () -> Unit) {
        titleTextView.text = user.fullName
        // For example, when not editing, a pending member with a phone number gets the button, but
        // a member with no phone never sees it.
        reinviteButton.visibility = if(!isEditing && (user.isPending || user.isInviteExpired) && user.phone != null) VISIBLE else GONE
        reinviteButton.setOnClickListener { onReinvite() }
        deleteButton.visibility = if(isEditing) VISIBLE else GONE
        deleteButton.setOnClickListener { onDelete() }
        // Owners and pending members get no switch, and editing hides it so the delete icon can
        // show.
        privacySwitchView.visibility = if(!isEditing && user.role != UserHouseholdRole.OWNER && !user.isPending) VISIBLE else GONE
        privacySwitchView.isOn = user.role == UserHouseholdRole.PROVISIONAL_CARETAKER
        // Turning the switch on asks for PROVISIONAL_CARETAKER and turning it off asks for
        // CARETAKER, which matches how isOn was derived above.
        privacySwitchView.onSwitch = { isOn ->
            onChangeRole(if (isOn) UserHouseholdRole.PROVISIONAL_CARETAKER else UserHouseholdRole.CARETAKER)
        }
    }
}
