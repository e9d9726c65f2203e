/*
 * Callback that starts plan activation on the LiveFragment when invoked.
 */
package com.elbedor.fi.fragment

class StartPlanActivationAction(private val fragment: LiveFragment) : () -> Unit {
    override fun invoke() {
        fragment.startPlanActivation()
    }
}
