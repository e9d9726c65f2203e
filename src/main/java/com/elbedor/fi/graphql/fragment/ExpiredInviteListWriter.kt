/*
 * Serializes expired invites into a response list, writing each one as an object through its
 * marshaller, in list order; a null list writes nothing.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseWriter

internal object ExpiredInviteListWriter :
    Function2<List<HouseholdDetails.ExpiredInvite>?, ResponseWriter.ListItemWriter, Unit> {
  override fun invoke(list: List<HouseholdDetails.ExpiredInvite>?, listItemWriter: ResponseWriter.ListItemWriter) {
    if (list != null) {
      list.forEach { listItem ->
        listItemWriter.writeObject(listItem.marshaller())
      }
    }
  }
}
