package com.elbedor.fi.fragment

import com.elbedor.fi.ble.FiModuleManager

/**
 * Lambda that starts the GPS test for the given module
 */
class StartGpsTestAction(
    private val fragment: DiagnosticsFragment,
    private val module: FiModuleManager
) : () -> Unit {
    /**
     * Wraps the fragment and module so the GPS test can be passed wherever a plain () -> Unit is
     * expected.
     */
    override fun invoke() {
        fragment.startGPSTest(module)
    }
}
