/*
 * Manages a pet's household. The root fragment shows the household, an invite screen is pushed on
 * request, and a contacts picker is pushed once contacts permission is held. Chosen contacts and
 * submitted invites flow back by popping and handing the data to fragments below, which are held
 * in fields set when they attach.
 */
package com.elbedor.fi.activity

import activitystarter.Arg
import android.Manifest
import android.content.pm.PackageManager
import androidx.fragment.app.Fragment
import com.elbedor.fi.fragment.ContactsFragment
import com.elbedor.fi.fragment.ContactsFragmentStarter
import com.elbedor.fi.fragment.HouseholdFragment
import com.elbedor.fi.fragment.HouseholdFragmentStarter
import com.elbedor.fi.fragment.HouseholdInviteFragment
import com.elbedor.fi.fragment.HouseholdInviteFragmentStarter
import com.elbedor.fi.graphql.type.UserHouseholdRole
import com.elbedor.fi.model.ContactModel
import com.elbedor.fi.model.PetModel
import com.marcinmoskala.activitystarter.argExtra

class HouseholdActivity : FragmentContainerActivity(),
        HouseholdFragment.Listener,
        HouseholdInviteFragment.Listener,
        ContactsFragment.Listener {

    @get:Arg val pet by argExtra<PetModel>()
    override var canGoBackFromRootFragment = true

    override val rootFragment: Fragment
        get() = HouseholdFragmentStarter.newInstance(householdManager.householdForPetWithId(pet.id)!!.id)

    /**
     * These are kept from onAttachFragment so that results can reach fragments hidden under the
     * top one.
     */
    private var householdFragment: HouseholdFragment? = null
    private var householdInviteFragment: HouseholdInviteFragment? = null

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)

        if (fragment is HouseholdFragment) {
            householdFragment = fragment
            fragment.listener = this
        } else if (fragment is HouseholdInviteFragment) {
            householdInviteFragment = fragment
            fragment.listener = this
        } else if (fragment is ContactsFragment) {
            fragment.listener = this
        }
    }

    override fun onInviteSelected() {
        val householdInviteFragment = HouseholdInviteFragmentStarter.newInstance(pet)
        pushFragment(householdInviteFragment)
    }

    override fun onSearchContacts() {
        if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // If the request is granted, the picker is pushed from onRequestPermissionsResult
            // instead.
            requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), 0)
        } else {
            val contactsFragment = ContactsFragmentStarter.newInstance()
            pushFragment(contactsFragment)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The permission is checked again instead of reading grantResults, and if it is still
        // denied nothing is pushed.
        if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            val contactsFragment = ContactsFragmentStarter.newInstance()
            pushFragment(contactsFragment)
        }
    }

    override fun onContactSelected(contact: ContactModel) {
        // The contact goes to the hidden invite fragment first, then the pop reveals it.
        householdInviteFragment?.contact = contact
        popFragment()
    }

    override fun onInviteSubmitted(role: UserHouseholdRole, contact: ContactModel) {
        // The pop removes the invite screen and shows the household list again.
        householdFragment?.addNewUserFromContact(role, contact)
        popFragment()
    }
}
