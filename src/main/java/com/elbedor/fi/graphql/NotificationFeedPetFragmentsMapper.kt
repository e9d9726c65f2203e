/*
 * Adapts Apollo's ResponseFieldMapper interface to the notification feed pet's fragment holder,
 * and hands the whole reader to that holder's invoke factory.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class NotificationFeedPetFragmentsMapper : ResponseFieldMapper<NotificationFeedQuery.Pet.Fragments> {
  override fun map(responseReader: ResponseReader): NotificationFeedQuery.Pet.Fragments =
      NotificationFeedQuery.Pet.Fragments.invoke(responseReader)
}
