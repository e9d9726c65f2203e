/*
 * Writes every pet in the list as one object item using that pet's own marshaller; when the list
 * is null, nothing is written.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseWriter

internal object PetListWriter :
    Function2<List<HouseholdDetails.Pet>?, ResponseWriter.ListItemWriter, Unit> {
  override fun invoke(list: List<HouseholdDetails.Pet>?, listItemWriter: ResponseWriter.ListItemWriter) {
    if (list != null) {
      list.forEach { listItem ->
        listItemWriter.writeObject(listItem.marshaller())
      }
    }
  }
}
