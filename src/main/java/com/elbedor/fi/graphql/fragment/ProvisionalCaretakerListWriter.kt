/*
 * Serializes provisional caretakers into a response list, writing each as an object through its
 * own marshaller in list order; a null list writes no items.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseWriter

internal object ProvisionalCaretakerListWriter :
    Function2<List<HouseholdDetails.ProvisionalCaretaker>?, ResponseWriter.ListItemWriter, Unit> {
  override fun invoke(
    list: List<HouseholdDetails.ProvisionalCaretaker>?,
    listItemWriter: ResponseWriter.ListItemWriter,
  ) {
    if (list != null) {
      list.forEach { listItem ->
        listItemWriter.writeObject(listItem.marshaller())
      }
    }
  }
}
