/*
 * Carries one required device token, written as the only string field when this input is
 * marshalled.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

data class RegisterHandsetInput(
  val deviceToken: String
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
    writer.writeString("deviceToken", deviceToken)
  }
}
