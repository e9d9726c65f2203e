/*
 * Hosts the Wi-Fi networks list fragment as its root screen, and lets the user press back from
 * that root.
 */
package com.elbedor.fi.activity

import activitystarter.MakeActivityStarter
import com.elbedor.fi.fragment.WifiNetworksFragment
import com.elbedor.fi.fragment.WifiNetworksFragmentStarter

@MakeActivityStarter
class WifiNetworksActivity : FragmentContainerActivity() {

    override val canGoBackFromRootFragment = true

    override val rootFragment: WifiNetworksFragment = WifiNetworksFragmentStarter.newInstance()
}
