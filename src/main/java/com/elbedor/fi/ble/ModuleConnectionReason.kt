/*
 * Singleton ConnectionReason subtype that marks a connection made for a module.
 */
package com.elbedor.fi.ble

object ModuleConnectionReason: ConnectionReason()
