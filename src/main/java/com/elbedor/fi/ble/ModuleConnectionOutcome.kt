/*
 * Result of a module connection: whether the module's firmware is updating.
 */
package com.elbedor.fi.ble

data class ModuleConnectionOutcome(
    val firmwareUpdating: Boolean,
)
