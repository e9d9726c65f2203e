/*
 * Apollo GraphQL input for creating a pet. The marshaller writes the required fields every time,
 * and writes each Input-wrapped optional only when it is defined.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

data class CreatePetInput(
  val name: String,
  val gender: Gender,
  val isPurebred: Boolean,
  val breedId: Input<String> = Input.absent(),
  val birthYear: Int,
  val birthMonth: Input<Int> = Input.absent(),
  val birthDay: Input<Int> = Input.absent(),
  val weightKg: Double
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    writer.writeString("name", name)
    // Gender is sent as its schema raw value, not as the Kotlin enum name.
    writer.writeString("gender", gender.rawValue)
    writer.writeBoolean("isPurebred", isPurebred)
    if (breedId.defined) {
      // breedId goes through the ID custom-type adapter rather than being written as a plain
      // string.
      writer.writeCustom("breedId", CustomType.ID, breedId.value)
    }
    writer.writeInt("birthYear", birthYear)
    if (birthMonth.defined) {
      writer.writeInt("birthMonth", birthMonth.value)
    }
    if (birthDay.defined) {
      writer.writeInt("birthDay", birthDay.value)
    }
    writer.writeDouble("weightKg", weightKg)
  }
}
