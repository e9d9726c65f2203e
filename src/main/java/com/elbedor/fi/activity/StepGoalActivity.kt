/*
 * Hosts the smart step goal fragment for the pet given by the petId extra, and after the base
 * creation it paints the loading view white.
 */
package com.elbedor.fi.activity

import activitystarter.Arg
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.elbedor.fi.R
import com.elbedor.fi.fragment.SmartStepGoalFragmentStarter
import com.marcinmoskala.activitystarter.argExtra
import org.jetbrains.anko.setBackgroundColorResource

class StepGoalActivity : FragmentContainerActivity() {
    @Arg
    val petId: String by argExtra()

    override var canGoBackFromRootFragment = true

    override val rootFragment: Fragment
        get() {
            return SmartStepGoalFragmentStarter.newInstance(petId)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Placed after super.onCreate, which runs the base activity's creation first.
        loadingView.setBackgroundColorResource(R.color.white)
    }

}
