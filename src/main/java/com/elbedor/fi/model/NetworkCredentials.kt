/*
 * Carries a network's ssid, a nullable psk and a nullable hidden flag.
 */
package com.elbedor.fi.model

import java.io.Serializable

data class NetworkCredentials(val ssid: String, val psk: String?, val isHidden: Boolean?) : Serializable
