/*
 * Shows the success screen for a just-activated subscription, passing its required extra to the
 * root fragment.
 */
package com.elbedor.fi.activity

import activitystarter.Arg
import com.elbedor.fi.fragment.PlanActivationSuccessFragment
import com.elbedor.fi.fragment.PlanActivationSuccessFragmentStarter
import com.elbedor.fi.model.SubscriptionOptionModel
import com.marcinmoskala.activitystarter.argExtra

class PlanActivationSuccessActivity : FragmentContainerActivity() {
    @get:Arg
    val activatedSubscription: SubscriptionOptionModel by argExtra()

    /**
     * The getter builds a new fragment on each read, always from the same extra.
     */
    override val rootFragment: PlanActivationSuccessFragment
        get() = PlanActivationSuccessFragmentStarter.newInstance(activatedSubscription)
}
