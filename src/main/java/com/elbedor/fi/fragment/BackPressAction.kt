/*
 * Invoking it presses back on the fragment's activity, if one exists.
 */
package com.elbedor.fi.fragment

/**
 * Back button lambda
 */
class BackPressAction(private val fragment: DiagnosticsFragment) : () -> Unit {
    override fun invoke() {
        fragment.activity?.onBackPressed()
    }
}
