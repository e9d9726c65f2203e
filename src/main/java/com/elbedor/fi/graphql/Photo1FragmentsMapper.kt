/*
 * Adapts Apollo's ResponseFieldMapper to the Photo1 fragment holder, and lets that holder's invoke
 * factory read everything from the given reader.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class Photo1FragmentsMapper : ResponseFieldMapper<NotificationFeedQuery.Photo1.Fragments> {
  override fun map(responseReader: ResponseReader): NotificationFeedQuery.Photo1.Fragments =
      NotificationFeedQuery.Photo1.Fragments.invoke(responseReader)
}
