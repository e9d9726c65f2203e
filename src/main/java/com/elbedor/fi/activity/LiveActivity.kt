/*
 * Hosts the live fragment for one pet inside FragmentContainerActivity, reading the pet from the
 * intent extras through the activity-starter argExtra delegate and requesting a translucent status
 * bar.
 */
package com.elbedor.fi.activity

import activitystarter.Arg
import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.Fragment
import com.elbedor.fi.fragment.LiveFragmentStarter
import com.elbedor.fi.model.PetModel
import com.marcinmoskala.activitystarter.argExtra

class LiveActivity : FragmentContainerActivity() {

    @Arg
    val pet: PetModel by argExtra()

    /**
     * This custom getter builds a new fragment on every read, passing the pet and true.
     */
    override val rootFragment: Fragment get() {
        return LiveFragmentStarter.newInstance(pet, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        )
    }

    companion object {

        val TAG: String = "LiveActivity"

    }

}
