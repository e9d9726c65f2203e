/*
 * Lets Apollo map a notification feed pet object by passing the response reader straight to that
 * type's invoke factory.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class NotificationFeedPetMapper : ResponseFieldMapper<NotificationFeedQuery.Pet> {
  override fun map(responseReader: ResponseReader): NotificationFeedQuery.Pet =
      NotificationFeedQuery.Pet.invoke(responseReader)
}
