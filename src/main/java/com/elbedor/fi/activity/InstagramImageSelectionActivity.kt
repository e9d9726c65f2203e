/*
 * Hosts one image-selection fragment built from the launch extras pet id, token and selection
 * limit, with a back button shown on its root toolbar.
 */
package com.elbedor.fi.activity

import activitystarter.Arg
import activitystarter.MakeActivityStarter
import com.elbedor.fi.fragment.InstagramImageSelectionFragment
import com.elbedor.fi.fragment.InstagramImageSelectionFragmentStarter
import com.marcinmoskala.activitystarter.argExtra

@MakeActivityStarter
class InstagramImageSelectionActivity : FragmentContainerActivity() {
    override val rootFragment: InstagramImageSelectionFragment
        get() = InstagramImageSelectionFragmentStarter.newInstance(petId, token, selectionLimit)

    @get:Arg val petId: String by argExtra()
    @get:Arg val token: String by argExtra()
    @get:Arg val selectionLimit: Int by argExtra()
    override var canGoBackFromRootFragment = true
}
