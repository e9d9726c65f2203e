/*
 * Builds a vertical white panel with these rows in order: a header, a Collar Alerts row, a social
 * opt-in switch, a privacy notice and a Social Notifications row. All of them are created once in
 * init. bind fills them from a HouseholdNotifications value: the switch and notice show only for
 * owners, and the social row shows only while the household is not opted out. bind also rewires
 * the listeners to that item. User actions go out through three nullable callbacks, which do
 * nothing while unset.
 */
package com.elbedor.fi.view

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.model.HouseholdNotifications
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class HouseholdNotificationsView(context: Context) : _LinearLayout(context) {
    var onCollarAlertsSelected: ((HouseholdNotifications) -> Unit)? = null
    var onSocialNotificationsSelected: ((HouseholdNotifications) -> Unit)? = null
    /**
     * Receives the household id and the switch's new on state.
     */
    var onSocialOptIn: ((String, Boolean) -> Unit)? = null

    private val headerView: GenericItemView
    private val collarAlertsView: View
    private val socialOptInSwitchView: LabeledSwitchView
    private val socialOptOutNoticeView: TextView
    private val socialNotificationsView: View

    init {
        orientation = LinearLayout.VERTICAL
        backgroundColorResource = R.color.white
        // Each ankoView call adds its child to this layout in turn, so the order of these blocks
        // sets the on-screen order.
        headerView = ankoView({ GenericItemView(it) }, 0) {
            headerStyle()
            rightImageView.visibility = View.GONE
        }.lparams(width = matchParent, height = dip(40))
        collarAlertsView = ankoView({ GenericItemView(it) }, 0) {
            backgroundResource = R.drawable.border_bottom_white_bg
            titleTextView.text = "Collar Alerts"
            rightImageView.visibility = View.VISIBLE
            rightImageView.imageResource = R.drawable.ic_caret
        }.lparams(width = matchParent, height = dimen(R.dimen.input_height))
        socialOptInSwitchView = ankoView({ LabeledSwitchView(it) }, 0) {
            backgroundResource = R.drawable.border_bottom_white_bg
            labelView.text = "Social Features"
            // The switch shows a globe image when on and a lock when off.
            switchView.setOnImage(ContextCompat.getDrawable(context, R.drawable.ic_globe))
            switchView.setOffImage(ContextCompat.getDrawable(context, R.drawable.ic_lock))
        }.lparams(width = matchParent, height = dimen(R.dimen.input_height))
        socialOptOutNoticeView = textView("Opting out of social features will let you use the Fi Collar in total privacy on the Fi network. You won\u2019t appear to any other dog on the Fi network, your pictures will be kept private to your household and you won\u2019t be included in the Fi rankings.") {
            setPadding(dip(16), dip(16), dip(16), dip(16))
            backgroundResource = R.drawable.border_bottom_white_bg
            dinNarrowLight(14.0f, R.color.black80)
            setLineSpacing(0.0f, 1.2f)
        }.lparams(width = matchParent, height = wrapContent)
        socialNotificationsView = ankoView({ GenericItemView(it) }, 0) {
            backgroundResource = R.drawable.border_bottom_white_bg
            titleTextView.text = "Social Notifications"
            rightImageView.visibility = View.VISIBLE
            rightImageView.imageResource = R.drawable.ic_caret
        }.lparams(width = matchParent, height = dimen(R.dimen.input_height))
    }

    fun bind(item: HouseholdNotifications) {
        // Pet names are joined with ", " and cut off after three. For example, pets A, B, C and D
        // give "A, B, C, ...".
        headerView.titleTextView.text = item.pets.joinToString(limit = 3) { it.name }
        // Non-owners see neither the switch nor the notice, but they still see the social row when
        // not opted out.
        socialOptInSwitchView.isVisible = item.isOwner
        socialOptOutNoticeView.isVisible = item.isOwner
        // On means taking part in social features, so the switch state is the inverse of
        // isSocialOptedOut.
        socialOptInSwitchView.switchView.setOn(!item.isSocialOptedOut)
        socialNotificationsView.isVisible = !item.isSocialOptedOut
        // The handlers are replaced on every bind so they capture the current item. Toggling the
        // switch also shows or hides the social row at once, without waiting for a rebind.
        socialOptInSwitchView.switchView.setOnSwitch { isOn ->
            this.onSocialOptIn?.invoke(item.householdId, isOn)
            socialNotificationsView.isVisible = isOn
        }
        // This callback passes the whole item, while the switch callback passes only the household
        // id.
        collarAlertsView.setOnClickListener {
            this.onCollarAlertsSelected?.invoke(item)
        }
        socialNotificationsView.setOnClickListener {
            this.onSocialNotificationsSelected?.invoke(item)
        }
    }
}
