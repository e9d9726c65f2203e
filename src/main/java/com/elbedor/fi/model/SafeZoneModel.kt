/*
 * Holds a safe zone built from a PlaceDetails fragment as a Serializable data class.
 * fromPlaceDetails copies the plain fields and turns the position and any coordinate list into
 * PositionModel values.
 */
package com.elbedor.fi.model

import com.elbedor.fi.graphql.fragment.PlaceDetails
import com.elbedor.fi.graphql.type.PlaceType
import java.io.Serializable

data class SafeZoneModel(
  val id: String,
  val name: String,
  val address: String?,
  val radius: Double,
  val position: PositionModel,
  val type: PlaceType?,
  val coordinates: List<PositionModel>?
) : Serializable {

  // Safe zones are identified by id alone
  override fun equals(other: Any?): Boolean {
    // Two zones with the same id but a different name or radius are equal; any other kind of
    // argument falls back to identity comparison.
    return if (other is SafeZoneModel) id == other.id else super.equals(other)
  }

  override fun hashCode(): Int {
    return id.hashCode()
  }

  companion object {

    fun fromPlaceDetails(placeDetails: PlaceDetails): SafeZoneModel {
      return SafeZoneModel(
        id = placeDetails.id,
        name = placeDetails.name,
        address = placeDetails.address,
        radius = placeDetails.radius,
        position = placeDetails.position
          .let { pos ->
            PositionModel(pos.fragments.positionCoordinates.latitude, pos.fragments.positionCoordinates.longitude)
          },
        type = placeDetails.type,
        coordinates = placeDetails.coordinates?.map {
          // Each point is unwrapped from its positionCoordinates fragment; a null list stays null
          // instead of becoming empty.
          val pc = it.fragments.positionCoordinates
          PositionModel(pc.latitude, pc.longitude)
        }
      )
    }
  }
}
