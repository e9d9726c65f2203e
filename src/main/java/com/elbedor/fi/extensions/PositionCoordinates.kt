/*
 * Adapts GraphQL position coordinates to map LatLng values, reusing LatLng formatting.
 */
package com.elbedor.fi.extensions

import com.elbedor.fi.graphql.fragment.PositionCoordinates
import com.google.android.gms.maps.model.LatLng

fun PositionCoordinates.toLatLng(): LatLng = LatLng(latitude, longitude)

fun PositionCoordinates.formattedString(): String = toLatLng().formattedString()
/**
 * JvmName avoids a JVM signature clash with the extension above.
 */
@JvmName("formattedStringOf") fun formattedString(coordinates: PositionCoordinates) = coordinates.formattedString()
