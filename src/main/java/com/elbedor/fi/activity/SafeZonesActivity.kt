/*
 * Hosts the safe zone list fragment as its root screen.
 */
package com.elbedor.fi.activity

import activitystarter.MakeActivityStarter
import com.elbedor.fi.fragment.SafeZoneListFragmentStarter

/**
 * See SafeZoneListFragment
 */
@MakeActivityStarter
class SafeZonesActivity : FragmentContainerActivity() {
    /**
     * Created once, when the activity instance is constructed, not on each read.
     */
    override val rootFragment = SafeZoneListFragmentStarter.newInstance()
    override var canGoBackFromRootFragment = true
}
