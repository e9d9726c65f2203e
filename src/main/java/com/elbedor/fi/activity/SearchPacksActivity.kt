/*
 * Hosts the pack search fragment as the container's root and sets canGoBackFromRootFragment to
 * true.
 */
package com.elbedor.fi.activity

import activitystarter.MakeActivityStarter
import androidx.fragment.app.Fragment
import com.elbedor.fi.fragment.SearchPacksFragmentStarter

@MakeActivityStarter
class SearchPacksActivity : FragmentContainerActivity() {
    override val canGoBackFromRootFragment = true

    /**
     * Builds a new fragment on each read.
     */
    override val rootFragment: Fragment
        get() = SearchPacksFragmentStarter.newInstance()
}
