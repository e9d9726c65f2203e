/*
 * Describes a partial charging-base update in which name and position are each optional and
 * written only when set.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

data class UpdateChargingBaseInput(
  val name: Input<String> = Input.absent(),
  val position: Input<PositionInput> = Input.absent()
) : InputType {
  /**
   * With both inputs absent, an empty object is written, and a defined null position writes null
   * rather than omitting the field.
   */
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
    if (name.defined) {
      writer.writeString("name", name.value)
    }
    if (position.defined) {
      val value = position.value
      writer.writeObject("position", value?.marshaller())
    }
  }
}
