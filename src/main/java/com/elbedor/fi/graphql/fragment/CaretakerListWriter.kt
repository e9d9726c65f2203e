/*
 * Writes every caretaker in the list as one object item, using that caretaker's own marshaller; a
 * null list writes no items.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseWriter

internal object CaretakerListWriter : Function2<List<HouseholdDetails.Caretaker>?, ResponseWriter.ListItemWriter,
    Unit> {
  override fun invoke(list: List<HouseholdDetails.Caretaker>?, listItemWriter: ResponseWriter.ListItemWriter) {
    if (list != null) {
      list.forEach { listItem ->
        listItemWriter.writeObject(listItem.marshaller())
      }
    }
  }
}
