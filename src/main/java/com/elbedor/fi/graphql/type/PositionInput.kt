/*
 * Holds a latitude/longitude pair and writes it as a GraphQL input object with two double fields.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

data class PositionInput(
  val latitude: Double,
  val longitude: Double
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
    writer.writeDouble("latitude", latitude)
    writer.writeDouble("longitude", longitude)
  }
}
