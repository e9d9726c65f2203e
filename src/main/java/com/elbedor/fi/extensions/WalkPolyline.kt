/*
 * Groups a map polyline with its start marker, optional end marker and any other markers, so they
 * can be removed together or checked against a tapped marker.
 */
package com.elbedor.fi.extensions

import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polyline

data class WalkPolyline(val polyline: Polyline, val startMarker: Marker, val endMarker: Marker?, val otherMarkers: List<Marker>){

    fun remove(){
        polyline.remove()
        startMarker.remove()
        // The end marker may be null, so it is removed only when one exists.
        endMarker?.remove()
        for (marker in otherMarkers) {
            marker.remove()
        }
    }

    fun hasMarker(marker: Marker): Boolean {
        return startMarker.equals(marker) ||
            (endMarker != null && endMarker.equals(marker)) ||
            otherMarkers.contains(marker)
    }
}
