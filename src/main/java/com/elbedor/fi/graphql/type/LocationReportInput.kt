/*
 * Builds the GraphQL input object for a location report: its marshaller writes date, position and
 * horizontalAccuracy on every call, and each Input-wrapped field only when that field was set.
 * Nested objects and list items delegate to their own marshallers.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.google.gson.JsonObject
import java.util.Date

data class LocationReportInput(
  val date: Date,
  val position: PositionInput,
  val altitude: Input<Double> = Input.absent(),
  val horizontalAccuracy: Double,
  val verticalAccuracy: Input<Double> = Input.absent(),
  val source: Input<String> = Input.absent(),
  val params: Input<JsonObject> = Input.absent(),
  val recentlySeenBases: Input<List<RecentlySeenBaseInput>> = Input.absent(),
  val connectedToSsid: Input<String> = Input.absent(),
  val connectedWifiInput: Input<ConnectedWifiInput> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    writer.writeCustom("date", CustomType.DATETIME, this.date)
    writer.writeObject("position", this.position.marshaller())
    // An absent Input is skipped entirely, while one defined with a null value still reaches the
    // writer, which keeps "not sent" apart from "sent as null"; the same rule holds for every
    // optional field below.
    if (this.altitude.defined) {
      writer.writeDouble("altitude", this.altitude.value)
    }
    writer.writeDouble("horizontalAccuracy", this.horizontalAccuracy)
    if (this.verticalAccuracy.defined) {
      writer.writeDouble("verticalAccuracy", this.verticalAccuracy.value)
    }
    if (this.source.defined) {
      writer.writeString("source", this.source.value)
    }
    if (this.params.defined) {
      writer.writeCustom("params", CustomType.JSON, this.params.value)
    }
    if (this.recentlySeenBases.defined) {
      // A list that is defined but null gives the writer a null ListWriter; otherwise items are
      // written in list order, each through its own marshaller.
      writer.writeList("recentlySeenBases", this.recentlySeenBases.value?.let { value ->
        InputFieldWriter.ListWriter { listItemWriter ->
          value.forEach { it ->
            listItemWriter.writeObject(it.marshaller())
          }
        }
      })
    }
    if (this.connectedToSsid.defined) {
      writer.writeString("connectedToSsid", this.connectedToSsid.value)
    }
    if (this.connectedWifiInput.defined) {
      writer.writeObject("connectedWifiInput", this.connectedWifiInput.value?.marshaller())
    }
  }
}
