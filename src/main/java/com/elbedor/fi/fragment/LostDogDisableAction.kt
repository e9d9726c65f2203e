/*
 * Callback that turns off lost-dog mode on the LiveFragment when invoked.
 */
package com.elbedor.fi.fragment

class LostDogDisableAction(private val fragment: LiveFragment) : () -> Unit {
    override fun invoke() {
        fragment.setLostDogEnabled(false)
    }
}
