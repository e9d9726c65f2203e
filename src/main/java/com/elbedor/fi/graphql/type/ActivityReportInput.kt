/*
 * Carries one activity report as a GraphQL input object. Its marshaller always writes date, steps
 * and duration, and writes params only when it is set.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.google.gson.JsonObject
import java.util.Date

data class ActivityReportInput(
  val date: Date,
  val steps: Int,
  val duration: Double,
  val params: Input<JsonObject> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    writer.writeCustom("date", CustomType.DATETIME, date)
    writer.writeInt("steps", steps)
    writer.writeDouble("duration", duration)
    // Only a defined params is written. An absent one leaves the key out of the object instead of
    // sending null.
    if (params.defined) {
      writer.writeCustom("params", CustomType.JSON, params.value)
    }
  }
}
