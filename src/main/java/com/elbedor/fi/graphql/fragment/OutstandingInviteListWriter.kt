/*
 * Serializes outstanding invites into a response list by writing each invite as an object through
 * its marshaller; a null list writes no items at all.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseWriter

internal object OutstandingInviteListWriter :
    Function2<List<HouseholdDetails.OutstandingInvite>?, ResponseWriter.ListItemWriter, Unit> {
  override fun invoke(
    list: List<HouseholdDetails.OutstandingInvite>?,
    listItemWriter: ResponseWriter.ListItemWriter,
  ) {
    if (list != null) {
      list.forEach { listItem ->
        listItemWriter.writeObject(listItem.marshaller())
      }
    }
  }
}
