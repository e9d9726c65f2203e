/*
 * Exposes the Photo fragment holder's invoke factory through Apollo's mapper interface, passing it
 * the reader untouched.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class PhotoFragmentsMapper : ResponseFieldMapper<NotificationFeedQuery.Photo.Fragments> {
  override fun map(responseReader: ResponseReader): NotificationFeedQuery.Photo.Fragments =
      NotificationFeedQuery.Photo.Fragments.invoke(responseReader)
}
