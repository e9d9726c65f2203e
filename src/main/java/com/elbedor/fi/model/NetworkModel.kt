/*
 * Pairs network credentials with a map position, and builds that pair from a GraphQL
 * network-details fragment by copying its ssid and coordinates.
 */
package com.elbedor.fi.model

import com.elbedor.fi.graphql.fragment.WifiNetworkDetails

import java.io.Serializable

data class NetworkModel(
    val credentials: NetworkCredentials,
    val position: PositionModel
): Serializable {
    companion object {
        fun fromWifiNetworkDetails(wifiNetworkDetails: WifiNetworkDetails): NetworkModel {
            // Only the ssid comes from the details, so psk and isHidden are left null.
            val credentials = NetworkCredentials(
                ssid = wifiNetworkDetails.ssid,
                psk = null,
                isHidden = null
            )

            // Latitude and longitude are read from the nested positionCoordinates fragment.
            val positionCoordinates = wifiNetworkDetails.position.fragments.positionCoordinates
            val positionModel = PositionModel(latitude = positionCoordinates.latitude, longitude = positionCoordinates.longitude)

            return NetworkModel(credentials, positionModel)
        }
    }
}
