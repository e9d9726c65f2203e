/*
 * Shows the details of one charging base, whose id arrives as the baseId extra; the root fragment
 * is built from that id, and back is allowed from the root.
 */
package com.elbedor.fi.activity

import activitystarter.Arg
import androidx.fragment.app.Fragment
import com.elbedor.fi.fragment.ChargingBaseDetailsFragmentStarter
import com.marcinmoskala.activitystarter.argExtra

class ChargingBaseActivity : FragmentContainerActivity() {

    @Arg val baseId: String by argExtra()

    override val canGoBackFromRootFragment: Boolean = true
    override val rootFragment: Fragment
        get() = ChargingBaseDetailsFragmentStarter.newInstance(baseId)

}
