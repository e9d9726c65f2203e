/*
 * Reports a seen base by its id, with an optional rssi integer.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

data class RecentlySeenBaseInput(
  val baseId: String,
  val rssi: Input<Int> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
    writer.writeString("baseId", baseId)
    // An absent rssi omits the field, while a defined one is written even when its value is null.
    if (rssi.defined) {
      writer.writeInt("rssi", rssi.value)
    }
  }
}
