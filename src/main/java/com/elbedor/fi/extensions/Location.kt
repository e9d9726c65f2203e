/*
 * Turns a platform Location into a Maps LatLng with the same coordinates.
 */
package com.elbedor.fi.extensions

import android.location.Location
import com.google.android.gms.maps.model.LatLng

fun Location.toLatLng() = LatLng(latitude, longitude)
