/*
 * Builds a postal address input object. The five required strings are written every time, while
 * line2 and phone are written only when they are defined.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

data class AddressInput(
  val line1: String,
  val line2: Input<String> = Input.absent(),
  val city: String,
  val state: String,
  val country: String,
  val zip: String,
  val phone: Input<String> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    writer.writeString("line1", line1)
    // A defined Input can still hold null. In that case writeString gets a null value rather than
    // the key being skipped.
    if (line2.defined) {
      writer.writeString("line2", line2.value)
    }
    writer.writeString("city", city)
    writer.writeString("state", state)
    writer.writeString("country", country)
    writer.writeString("zip", zip)
    if (phone.defined) {
      writer.writeString("phone", phone.value)
    }
  }
}
