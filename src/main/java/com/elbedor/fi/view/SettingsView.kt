/*
 * Builds a scrolling settings menu in code with Anko: a "MENU" title followed by rows that each
 * have an icon and a label. Each row's click forwards to the matching Listener method through the
 * nullable listener, so taps do nothing while no listener is set. Rows that need changing after
 * construction are kept in lateinit fields, and the Boolean setters change those rows' visibility
 * or icon. All of those fields are assigned in init, so the setters work as soon as the
 * constructor returns.
 */
package com.elbedor.fi.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.manager.FeatureFlagManager
import org.jetbrains.anko._ScrollView
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.dimen
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.textView

class SettingsView(context: Context) : _ScrollView(context) {

	/**
	 * One callback per row; the view only reports which row was tapped and does no navigation
	 * itself.
	 */
	interface Listener {
		fun onCollarsSelected()
		fun onSafeZonesSelected()
		fun onWifiNetworksSelected()
		fun onChargingBasesSelected()
		fun onOwnersSelected()
		fun onActivateCollarSelected()
		fun onNotificationsSelected()
		fun onAccountSelected()
		fun onHelpCenterSelected()
		fun onReferAFriendSelected()
		fun onSignOutSelected()
		fun onRescuesSelected()
		fun onImpersonateSelected()
		fun onDiagnosticsSelected()
	}

	/**
	 * Inner vertical layout holding the five rows from Collars to Owners / Dog Walkers; later rows
	 * are added straight to the outer layout instead.
	 */
	lateinit var primarySection: ViewGroup

	lateinit var safeZonesItemView: SettingsItemView
	lateinit var wifiNetworksItemView: SettingsItemView

	lateinit var basesItemView: SettingsItemView
	/**
	 * The `= false` initializer sets the backing field without running the setter, so the lateinit
	 * basesItemView is not touched before init. Setting true shows the alert icon on the Bases
	 * row's right image, and setting false removes that image with GONE.
	 */
	var needsBaseReconfiguration: Boolean = false
		set(value) {
			field = value
			if (value) {
				basesItemView.rightImageView.visibility = View.VISIBLE
				basesItemView.rightImageView.imageResource = R.drawable.ic_alert
			} else {
				basesItemView.rightImageView.visibility = View.GONE
			}
		}
	lateinit var ownersItemView: SettingsItemView
	lateinit var activateCollarItemView: SettingsItemView

	lateinit var notificationsView: SettingsItemView

	var listener: Listener? = null

	/**
	 * Setting true undoes the GONE given to the Wifi Networks row in init, and setting false hides
	 * the row again.
	 */
	var shouldShowWifiNetworks: Boolean = false
		set(value) {
			field = value
			wifiNetworksItemView.visibility = if (value) View.VISIBLE else View.GONE
		}

	/**
	 * The Notifications row is built visible, so the row shows even though this field reads false
	 * until the setter is first called.
	 */
	var shouldShowNotifications: Boolean = false
		set(value) {
			field = value
			notificationsView.visibility = if (value) View.VISIBLE else View.GONE
		}

	lateinit var diagnosticsItemView: SettingsItemView

	lateinit var referralItemView: SettingsItemView

	init {
		// Rows are added inside the verticalLayout below in screen order, so the order of the
		// settingsItem calls is the order the user sees.
		isVerticalScrollBarEnabled = false

		verticalLayout {
			// The title uses the button_height dimension, while every row below uses input_height.
			textView {
				text = "MENU"
				dinNarrowDemi(22f)
				gravity = Gravity.CENTER
			}.lparams(width = matchParent, height = dimen(R.dimen.button_height))

			primarySection = verticalLayout {
				settingsItem {
					leftImageView.imageResource = R.drawable.ic_collar
					titleTextView.text = "Collars"
					setOnClickListener { listener?.onCollarsSelected() }
				}.lparams(width = matchParent, height = dimen(R.dimen.input_height))

				safeZonesItemView = settingsItem {
					leftImageView.imageResource = R.drawable.ic_pin
					titleTextView.text = "Safe Zones"
					setOnClickListener { listener?.onSafeZonesSelected() }
				}.lparams(width = matchParent, height = dimen(R.dimen.input_height))

				wifiNetworksItemView = settingsItem {
					// Hidden until shown through shouldShowWifiNetworks
					visibility = View.GONE

					leftImageView.imageResource = R.drawable.ic_wifi
					titleTextView.text = "Wifi Networks"
					setOnClickListener { listener?.onWifiNetworksSelected() }
				}.lparams(width = matchParent, height = dimen(R.dimen.input_height))

				basesItemView = settingsItem {
					leftImageView.imageResource = R.drawable.ic_base
					titleTextView.text = "Bases"
					setOnClickListener { listener?.onChargingBasesSelected() }
				}.lparams(width = matchParent, height = dimen(R.dimen.input_height))

				ownersItemView = settingsItem {
					leftImageView.imageResource = R.drawable.ic_person
					titleTextView.text = "Owners / Dog Walkers"
					setOnClickListener { listener?.onOwnersSelected() }
				}.lparams(width = matchParent, height = dimen(R.dimen.input_height))
			}

			activateCollarItemView = settingsItem {
				leftImageView.imageResource = R.drawable.ic_collar
				titleTextView.text = "Activate Collar"
				setOnClickListener { listener?.onActivateCollarSelected() }
			}.lparams(width = matchParent, height = dimen(R.dimen.input_height))

			notificationsView = settingsItem {
				leftImageView.imageResource = R.drawable.ic_bell
				titleTextView.text = "Notifications"
				setOnClickListener { listener?.onNotificationsSelected() }
			}.lparams(width = matchParent, height = dimen(R.dimen.input_height))

			settingsItem {
				leftImageView.imageResource = R.drawable.ic_gear
				titleTextView.text = "Account Settings"
				setOnClickListener { listener?.onAccountSelected() }
			}.lparams(width = matchParent, height = dimen(R.dimen.input_height))

			// The flag is read only once, while the view is built, so a later change to it does
			// not add or remove the Rescues row; the row is not kept in a field.
			if (FeatureFlagManager.getInstance().rescueOrganizationAccess) {
				settingsItem {
					leftImageView.imageResource = R.drawable.ic_dog
					titleTextView.text = "Rescues"
					setOnClickListener { listener?.onRescuesSelected() }
				}.lparams(width = matchParent, height = dimen(R.dimen.input_height))
			}

			// Nothing in this class hides or changes this row; the field only exposes it to other
			// code.
			diagnosticsItemView = settingsItem {
				leftImageView.imageResource = R.drawable.ic_diagnostics
				titleTextView.text = "System Diagnostics"
				setOnClickListener { listener?.onDiagnosticsSelected() }
			}.lparams(width = matchParent, height = dimen(R.dimen.input_height))

			settingsItem {
				leftImageView.imageResource = R.drawable.ic_help
				titleTextView.text = "Help Center"
				setOnClickListener { listener?.onHelpCenterSelected() }
			}.lparams(width = matchParent, height = dimen(R.dimen.input_height))

			// Starts hidden, and no setter here shows it; it becomes visible only if other code
			// changes referralItemView's visibility.
			referralItemView = settingsItem {
				visibility = View.GONE

				leftImageView.imageResource = R.drawable.ic_gift
				titleTextView.text = "Share Fi"
				setOnClickListener { listener?.onReferAFriendSelected() }
			}.lparams(width = matchParent, height = dimen(R.dimen.input_height))

			// Like Rescues, the Impersonate row exists only if the flag is on at construction time
			// and is not kept in a field.
			if (FeatureFlagManager.getInstance().userImpersonationEnabled) {
				settingsItem {
					leftImageView.imageResource = R.drawable.ic_eye
					titleTextView.text = "Impersonate"
					setOnClickListener { listener?.onImpersonateSelected() }
				}.lparams(width = matchParent, height = dimen(R.dimen.input_height))
			}

			// Sign Out is the last row and the only one here given a background colour explicitly.
			settingsItem {
				backgroundColorResource = R.color.white
				leftImageView.imageResource = R.drawable.ic_sign_out
				titleTextView.text = "Sign Out"
				setOnClickListener { listener?.onSignOutSelected() }
			}.lparams(width = matchParent, height = dimen(R.dimen.input_height))
		}
	}
}
