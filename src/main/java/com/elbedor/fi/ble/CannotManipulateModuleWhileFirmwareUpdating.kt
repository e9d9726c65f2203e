/*
 * Exception whose message is built solely from the given module id.
 */
package com.elbedor.fi.ble

class CannotManipulateModuleWhileFirmwareUpdating(
    moduleId: String
) : Exception(
    "Cannot manipulate module $moduleId while it is firmware updating!"
)
