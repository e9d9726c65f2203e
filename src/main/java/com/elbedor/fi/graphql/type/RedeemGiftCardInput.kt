/*
 * Wraps one required redemption code and writes it as the single string field of its GraphQL input
 * object.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

data class RedeemGiftCardInput(
  val redemptionCode: String
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
    writer.writeString("redemptionCode", redemptionCode)
  }
}
