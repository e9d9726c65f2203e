/*
 * Writes every owner in a possibly null list as one object item through that owner's marshaller; a
 * null list produces no items.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseWriter

internal object OwnerListWriter :
    Function2<List<HouseholdDetails.Owner>?, ResponseWriter.ListItemWriter, Unit> {
  override fun invoke(list: List<HouseholdDetails.Owner>?, listItemWriter: ResponseWriter.ListItemWriter) {
    if (list != null) {
      list.forEach { listItem ->
        listItemWriter.writeObject(listItem.marshaller())
      }
    }
  }
}
