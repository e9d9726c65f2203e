/*
 * Maps a Photo object for Apollo by delegating the response reader to Photo's own invoke factory.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class PhotoMapper : ResponseFieldMapper<NotificationFeedQuery.Photo> {
  override fun map(responseReader: ResponseReader): NotificationFeedQuery.Photo =
      NotificationFeedQuery.Photo.invoke(responseReader)
}
