/*
 * Sealed root type for the reasons behind a connection.
 */
package com.elbedor.fi.ble

sealed class ConnectionReason
