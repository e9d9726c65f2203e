/*
 * Shows the follow-contacts fragment as the only root screen and closes the activity when that
 * fragment signals to continue.
 */
package com.elbedor.fi.activity

import activitystarter.MakeActivityStarter
import androidx.fragment.app.Fragment
import com.elbedor.fi.fragment.FollowContactsFragment
import com.elbedor.fi.fragment.FollowContactsFragmentStarter

@MakeActivityStarter
class FollowContactsActivity :
    FragmentContainerActivity(),
    FollowContactsFragment.Listener
{
    companion object {
        val TAG = FollowContactsActivity::class.java.simpleName
    }

    // Created once, when the activity is constructed, with the string "Done" as its argument.
    override val rootFragment: FollowContactsFragment =
        FollowContactsFragmentStarter.newInstance("Done")

    override val canGoBackFromRootFragment: Boolean = true

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        (fragment as? FollowContactsFragment)?.listener = this
    }

    override fun onContinueFromFollowContacts() {
        finish()
    }
}
