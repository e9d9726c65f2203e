/*
 * Closes the step-goal fragment's activity when the fragment is attached to one.
 */
package com.elbedor.fi.fragment

internal class ViewCreatedFinishAction(private val fragment: SmartStepGoalFragment) : () -> Unit {
    override fun invoke() {
        fragment.activity?.finish()
    }
}
