/*
 * Writes DiscoverFeedQuery's variables to Apollo's input writer, emitting only the variables the
 * caller marked as defined.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * A [InputFieldMarshaller] for [com.elbedor.fi.graphql.DiscoverFeedQuery]
 */
class VariablesMarshaller(private val query: DiscoverFeedQuery) : InputFieldMarshaller {
  override fun marshal(writer: InputFieldWriter) {
    // An undefined input leaves the key out entirely, rather than writing it as null.
    if (query.limit.defined) {
      writer.writeInt("limit", query.limit.value)
    }
    if (query.pagingInstruction.defined) {
      // If the defined value is null, the safe call hands the writer a null marshaller.
      writer.writeObject("pagingInstruction", query.pagingInstruction.value?.marshaller())
    }
  }
}
