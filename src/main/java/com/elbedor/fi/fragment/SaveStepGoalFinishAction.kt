/*
 * Finishes the step-goal fragment's host activity, or does nothing when the fragment has no
 * activity.
 */
package com.elbedor.fi.fragment

internal class SaveStepGoalFinishAction(private val fragment: SmartStepGoalFragment) : () -> Unit {
    override fun invoke() {
        fragment.activity?.finish()
    }
}
