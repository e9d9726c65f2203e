/*
 * Supplies Apollo with a mapper for the Photo2 fragment holder, and all field reading is done by
 * that holder's invoke factory.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class Photo2FragmentsMapper : ResponseFieldMapper<NotificationFeedQuery.Photo2.Fragments> {
  override fun map(responseReader: ResponseReader): NotificationFeedQuery.Photo2.Fragments =
      NotificationFeedQuery.Photo2.Fragments.invoke(responseReader)
}
