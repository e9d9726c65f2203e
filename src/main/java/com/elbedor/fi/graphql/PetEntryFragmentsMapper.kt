/*
 * Gives Apollo a mapper for the Pet3 fragment holder, whose invoke factory reads the fields from
 * the same reader.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class PetEntryFragmentsMapper : ResponseFieldMapper<NotificationFeedQuery.Pet3.Fragments> {
  override fun map(responseReader: ResponseReader): NotificationFeedQuery.Pet3.Fragments =
      NotificationFeedQuery.Pet3.Fragments.invoke(responseReader)
}
