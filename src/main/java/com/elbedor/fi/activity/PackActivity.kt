/*
 * Shows one pack: the pack id passed in as an extra goes to the root fragment, and back is allowed
 * from it.
 */
package com.elbedor.fi.activity

import activitystarter.Arg
import androidx.fragment.app.Fragment
import com.elbedor.fi.fragment.PackFragmentStarter
import com.marcinmoskala.activitystarter.argExtra

class PackActivity : FragmentContainerActivity() {
    @get:Arg
    val packId: String by argExtra()

    override val canGoBackFromRootFragment = true

    override val rootFragment: Fragment
        get() = PackFragmentStarter.newInstance(packId)
}
