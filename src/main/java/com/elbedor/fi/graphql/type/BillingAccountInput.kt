/*
 * Groups optional billing info and an optional address into one input object. Each nested object's
 * fields are written by that object's own marshaller.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

data class BillingAccountInput(
  val billingInfo: Input<BillingInfoInput> = Input.absent(),
  val address: Input<AddressInput> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    if (billingInfo.defined) {
      writer.writeObject("billingInfo", billingInfo.value?.marshaller())
    }
    if (address.defined) {
      writer.writeObject("address", address.value?.marshaller())
    }
  }
}
