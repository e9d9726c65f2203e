/*
 * Builds the input for a subscription purchase: sku and moduleId are always written as ID custom
 * types, while the gift card object is written only when set.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

data class PurchaseSubscriptionInput(
  val sku: String,
  val moduleId: String,
  val redeemGiftCard: Input<RedeemGiftCardInput> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
    writer.writeCustom("sku", CustomType.ID, sku)
    writer.writeCustom("moduleId", CustomType.ID, moduleId)
    // An absent input leaves the field out, while a defined null value writes an explicit null
    // through value?.marshaller().
    if (redeemGiftCard.defined) {
      val value = redeemGiftCard.value
      writer.writeObject("redeemGiftCard", value?.marshaller())
    }
  }
}
