package com.elbedor.fi.fragment

import com.elbedor.fi.extensions.addPetMarker
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng

/**
 * Adds a marker on the map at the specified point with the pet's image
 */
suspend fun addPetLocationMarker(
    fragment: DiagnosticsFragment,
    map: GoogleMap,
    position: LatLng
) {
    // Plain let, not ?.let: a marker is still added when the pet has no photo, with a null URL.
    fragment.petLocationMarker = fragment.pet.primaryPhoto?.photoUrl.let { imageUrl ->
        map.addPetMarker(position, imageUrl)
    }
}
