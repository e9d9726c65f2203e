/*
 * Suspends until operations.processNotifications returns, adding no other logic.
 */
package com.elbedor.fi.ble

suspend fun processNotificationsLoop(operations: ModuleGattOperations) {
    operations.processNotifications()
}
