/*
 * Holds a latitude and longitude with an optional timestamp, and turns them into a Maps LatLng or
 * a short display string.
 */
package com.elbedor.fi.model

import com.google.android.gms.maps.model.LatLng
import java.io.Serializable
import java.text.DecimalFormat
import java.util.Date

data class PositionModel(
        val latitude: Double,
        val longitude: Double,
        val date: Date? = null) : Serializable {

    fun toLatLng(): LatLng {
        return LatLng(latitude, longitude)
    }

    fun formattedString(): String {
        val format = DecimalFormat("0.0000")
        // For example, 37.77493 and -122.41942 give "(37.7749, -122.4194)". The gap is a
        // non-breaking space, so the pair is not split across lines.
        return "(${format.format(latitude)},\u00a0${format.format(longitude)})"
    }
}
