/*
 * Builds a public photo list fragment for one pet from the petId and initialPhotoId intent extras
 * and serves it as the container's root fragment.
 */
package com.elbedor.fi.activity

import activitystarter.Arg
import androidx.fragment.app.Fragment
import com.elbedor.fi.fragment.PublicPetPhotosListFragmentStarter
import com.marcinmoskala.activitystarter.argExtra

class PublicPetPhotosListActivity : FragmentContainerActivity() {
    @Arg
    val petId: String by argExtra()

    @Arg
    val initialPhotoId: String by argExtra()
    /**
     * Each read of this getter builds a new fragment instance.
     */
    override val rootFragment: Fragment
        get() {
            return PublicPetPhotosListFragmentStarter.newInstance(petId, initialPhotoId)
        }
    override var canGoBackFromRootFragment = true
}
