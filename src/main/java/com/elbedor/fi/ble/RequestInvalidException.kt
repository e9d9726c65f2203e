/*
 * One shared exception instance signalling an invalid BLE request.
 */
package com.elbedor.fi.ble

object RequestInvalidException : Exception("BLE request invalid")
