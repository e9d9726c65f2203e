/*
 * Builds the GraphQL input object for creating a place: a required name plus optional fields
 * wrapped in Apollo Input. The marshaller visits the fields in a fixed order and writes only those
 * marked defined, so an Input.absent() default leaves its key out of the request. Enums go out as
 * raw strings, nested positions through their own marshallers, and householdId and boundary
 * through the ID and JSON entries of CustomType.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.google.gson.JsonObject

data class CreatePlaceInput(
  val name: String,
  val address: Input<String> = Input.absent(),
  val householdId: Input<String> = Input.absent(),
  val ignoreIfAlreadyExists: Input<Boolean> = Input.absent(),
  val type: Input<PlaceType> = Input.absent(),
  val radius: Input<Double> = Input.absent(),
  val position: Input<PositionInput> = Input.absent(),
  val boundary: Input<`JsonObject`> = Input.absent(),
  val coordinates: Input<List<PositionInput>> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    writer.writeString("name", name)
    // Testing defined rather than nullness is what tells an omitted field apart from one set
    // explicitly; a defined Input holding null still passes null to the writer.
    if (address.defined) {
      writer.writeString("address", address.value)
    }
    if (householdId.defined) {
      writer.writeCustom("householdId", CustomType.ID, householdId.value)
    }
    if (ignoreIfAlreadyExists.defined) {
      writer.writeBoolean("ignoreIfAlreadyExists", ignoreIfAlreadyExists.value)
    }
    if (type.defined) {
      val __value = type.value
      // The wire value is the enum's rawValue string, not the Kotlin constant name.
      writer.writeString("type", __value?.rawValue)
    }
    if (radius.defined) {
      writer.writeDouble("radius", radius.value)
    }
    if (position.defined) {
      val __value = position.value
      writer.writeObject("position", __value?.marshaller())
    }
    if (boundary.defined) {
      writer.writeCustom("boundary", CustomType.JSON, boundary.value)
    }
    if (coordinates.defined) {
      val __value = coordinates.value
      // A null list gives a null ListWriter; otherwise each PositionInput is written as a nested
      // object, in list order.
      writer.writeList("coordinates", __value?.let { InputFieldWriter.ListWriter { list ->
        for (item in __value) {
          list.writeObject(item.marshaller())
        }
      } })
    }
  }
}
