/*
 * Hosts the collar list as its root fragment, which is created once when the activity is
 * constructed, and allows leaving it with back.
 */
package com.elbedor.fi.activity

import activitystarter.MakeActivityStarter

import com.elbedor.fi.fragment.CollarsFragment
import com.elbedor.fi.fragment.CollarsFragmentStarter

@MakeActivityStarter
class CollarsActivity : FragmentContainerActivity() {

    override var canGoBackFromRootFragment = true
    override val rootFragment: CollarsFragment = CollarsFragmentStarter.newInstance()
}
