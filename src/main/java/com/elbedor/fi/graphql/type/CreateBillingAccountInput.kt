/*
 * Apollo GraphQL input for creating a billing account; its marshaller writes the fields into the
 * request's variables.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

data class CreateBillingAccountInput(
  val address: Input<AddressInput> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    if (address.defined) {
      writer.writeObject("address", address.value?.marshaller())
    }
  }
}
