package com.elbedor.fi.activity

import activitystarter.MakeActivityStarter
import com.elbedor.fi.fragment.ChargingBaseListFragment
import com.elbedor.fi.fragment.ChargingBaseListFragmentStarter

@MakeActivityStarter
class ChargingBasesActivity : FragmentContainerActivity() {
    /**
     * Created once when the activity is constructed and reused as the root; back is allowed from
     * it.
     */
    override val rootFragment: ChargingBaseListFragment = ChargingBaseListFragmentStarter.newInstance()
    override var canGoBackFromRootFragment: Boolean = true
}
