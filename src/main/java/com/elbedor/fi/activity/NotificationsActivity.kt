/*
 * Drives the notification settings flow: the overview fragment is the root, and actions raised by
 * fragments either push the next screen or open the phone number activity. A chosen category goes
 * straight to editing when there is exactly one pet; otherwise it goes through a pet selection
 * step that then leads to editing.
 */
package com.elbedor.fi.activity

import activitystarter.MakeActivityStarter
import com.elbedor.fi.fragment.BaseFragment
import com.elbedor.fi.fragment.EditNotificationsFragment
import com.elbedor.fi.fragment.EditNotificationsFragmentStarter
import com.elbedor.fi.fragment.NotificationsOverviewFragment
import com.elbedor.fi.fragment.NotificationsOverviewFragmentStarter
import com.elbedor.fi.fragment.NotificationsPetSelectionFragment
import com.elbedor.fi.fragment.NotificationsPetSelectionFragmentStarter

@MakeActivityStarter
class NotificationsActivity : FragmentContainerActivity() {
    override val rootFragment: NotificationsOverviewFragment by lazy {
        NotificationsOverviewFragmentStarter.newInstance()
    }

    override val canGoBackFromRootFragment = true

    override fun handleFragmentAction(action: BaseFragment.FragmentAction) {
        when (action) {
            is NotificationsOverviewFragment.CategorySelected -> {
                // With one pet the editor opens for that pet's id; with two or more, or with none,
                // the pet list is shown instead.
                val fragment = if (action.pets.size == 1) {
                    EditNotificationsFragmentStarter.newInstance(action.category.name, action.pets.first().id)
                }
                else {
                    NotificationsPetSelectionFragmentStarter.newInstance(action.category.name, ArrayList(action.pets))
                }
                pushFragment(fragment)
            }
            is NotificationsPetSelectionFragment.PetSelected -> {
                val fragment = EditNotificationsFragmentStarter.newInstance(action.category.name, action.petId)
                pushFragment(fragment)
            }
            is EditNotificationsFragment.SetPhoneNumber -> {
                PhoneNumberActivityStarter.start(this, false)
            }
        }
    }
}
