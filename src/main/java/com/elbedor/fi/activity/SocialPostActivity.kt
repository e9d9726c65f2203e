/*
 * Shows the social post fragment for the photo at the localPhotoPath extra as the container's
 * root; its starter is generated with start-for-result support.
 */
package com.elbedor.fi.activity

import activitystarter.Arg
import activitystarter.MakeActivityStarter
import androidx.fragment.app.Fragment
import com.elbedor.fi.fragment.SocialPostFragmentStarter
import com.marcinmoskala.activitystarter.argExtra

@MakeActivityStarter(includeStartForResult = true)
class SocialPostActivity : FragmentContainerActivity() {
    @Arg
    val localPhotoPath: String by argExtra()

    override val rootFragment: Fragment
        get() {
            return SocialPostFragmentStarter.newInstance(localPhotoPath)
        }
    override var canGoBackFromRootFragment = true

    companion object {
        /**
         * Companion constant, readable without an activity instance.
         */
        const val MEDIA_UPLOADED = 1
    }
}
