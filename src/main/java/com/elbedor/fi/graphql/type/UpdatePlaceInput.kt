package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.google.gson.JsonObject

/**
 * UpdatePlaceInput is used to update a place.
 */
data class UpdatePlaceInput(
  /**
   * The ID of the place to update
   */
  val subjectId: String,
  /**
   * Updated name of the place
   */
  val name: Input<String> = Input.absent(),
  /**
   * Updated address of the place
   */
  val address: Input<String> = Input.absent(),
  /**
   * Updated type of the place
   */
  val type: Input<PlaceType> = Input.absent(),
  /**
   * Updated radius of the place
   */
  val radius: Input<Double> = Input.absent(),
  /**
   * Updated position of the place
   */
  val position: Input<PositionInput> = Input.absent(),
  /**
   * Updated boundary of the place
   */
  val boundary: Input<JsonObject> = Input.absent(),
  val coordinates: Input<List<PositionInput>> = Input.absent()
): InputType {
  /**
   * Absent fields are left out entirely, so the update leaves them unchanged; a defined Input
   * holding null still writes the key, as null.
   */
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller {
    it.writeCustom("subjectId", CustomType.ID, subjectId)
    if (name.defined) {
      it.writeString("name", name.value)
    }
    if (address.defined) {
      it.writeString("address", address.value)
    }
    if (type.defined) {
      // The enum goes out as its rawValue string, not its Kotlin constant name.
      it.writeString("type", type.value?.rawValue)
    }
    if (radius.defined) {
      it.writeDouble("radius", radius.value)
    }
    if (position.defined) {
      it.writeObject("position", position.value?.marshaller())
    }
    if (boundary.defined) {
      it.writeCustom("boundary", CustomType.JSON, boundary.value)
    }
    if (coordinates.defined) {
      // Each element is written through its own marshaller; a defined null list writes null rather
      // than an empty list.
      it.writeList("coordinates", coordinates.value?.let { value ->
          InputFieldWriter.ListWriter { listItemWriter ->
            value.forEach { listItemWriter.writeObject(it.marshaller()) }
          }
        })
    }
  }
}
