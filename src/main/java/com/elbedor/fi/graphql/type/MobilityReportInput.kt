/*
 * Builds the GraphQL input for a mobility report: date and type are always written, while source
 * and recentlySeenBases are written only when their Input was set.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import java.util.Date

data class MobilityReportInput(
  val date: Date,
  val type: MobilityType,
  val source: Input<String> = Input.absent(),
  val recentlySeenBases: Input<List<RecentlySeenBaseInput>> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    writer.writeCustom("date", CustomType.DATETIME, this.date)
    // The enum goes out as its rawValue string, so UNKNOWN__ would also be sent as that literal
    // text.
    writer.writeString("type", this.type.rawValue)
    if (this.source.defined) {
      writer.writeString("source", this.source.value)
    }
    if (this.recentlySeenBases.defined) {
      // A defined null list passes a null ListWriter; otherwise items are written in order, each
      // through its own marshaller.
      writer.writeList("recentlySeenBases", this.recentlySeenBases.value?.let { value ->
              InputFieldWriter.ListWriter { listItemWriter ->
                value.forEach { it ->
                  listItemWriter.writeObject(it.marshaller())
                }
              }
            })
    }
  }
}
