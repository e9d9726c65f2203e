/*
 * Holds a place's map marker and its optional circle and polygon; remove takes whichever of them
 * are present off the map.
 */
package com.elbedor.fi.extensions

import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polygon

data class PlaceBoundary(val marker: Marker, var circle: Circle?, var polygon: Polygon?) {
    fun remove() {
        marker.remove()
        circle?.remove()
        polygon?.remove()
    }
}
