/*
 * Shows the given account in a fragment and acts as that fragment's listener. The fragment is
 * built from the account passed in as an activity argument. The activity sets itself as the
 * listener when the fragment attaches. When the fragment asks for a phone number, a phone number
 * screen opens for a result, and the returned number goes back to the top fragment. When the
 * fragment reports the user was updated, the activity closes.
 */
package com.elbedor.fi.activity

import activitystarter.Arg
import android.content.Intent
import androidx.fragment.app.Fragment
import com.elbedor.fi.constants.BundleKey
import com.elbedor.fi.fragment.AccountFragment
import com.elbedor.fi.fragment.AccountFragmentStarter
import com.elbedor.fi.model.AccountModel
import com.marcinmoskala.activitystarter.argExtra

class AccountActivity : FragmentContainerActivity(), AccountFragment.Listener {

    //------------------------------------------------------------------------//
    // properties
    //------------------------------------------------------------------------//

    @get:Arg
    val account: AccountModel by argExtra()

    /**
     * Lets back navigation leave from the root fragment.
     */
    override var canGoBackFromRootFragment: Boolean = true

    //------------------------------------------------------------------------//
    // overrides
    //------------------------------------------------------------------------//

    override val rootFragment: Fragment get() {
        // A new fragment instance is built every time this getter is read.
        return AccountFragmentStarter.newInstance(account)
    }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)

        if (fragment is AccountFragment) {
            // The listener is set here on attach, so a fragment that is recreated gets its
            // listener again.
            fragment.listener = this
        }
    }

    override fun onUserUpdated() {
        finish()
    }

    override fun onPhoneNumberSelected() {
        // Request code 0 is fixed, and onActivityResult does not check it.
        PhoneNumberActivityStarter.startForResult(this, false, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled or empty result carries no data and is ignored.
        if (data == null) return

        val phoneNumber = data.getStringExtra(BundleKey.UPDATED_PHONE_NUMBER)
        // The number is only applied if the top fragment is still an AccountFragment.
        if (phoneNumber != null) {
            (topFragment as? AccountFragment)?.setPhoneNumber(phoneNumber)
        }
    }
}
