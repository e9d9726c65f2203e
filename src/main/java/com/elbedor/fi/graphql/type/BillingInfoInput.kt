/*
 * Wraps one required token string and writes it under the key "token" whenever the input is
 * marshalled.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

data class BillingInfoInput(
  val token: String
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    writer.writeString("token", token)
  }
}
