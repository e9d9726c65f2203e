/*
 * Maps a Photo2 object for Apollo, handing the reader directly to Photo2's invoke factory, which
 * builds the result.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class Photo2Mapper : ResponseFieldMapper<NotificationFeedQuery.Photo2> {
  override fun map(responseReader: ResponseReader): NotificationFeedQuery.Photo2 =
      NotificationFeedQuery.Photo2.invoke(responseReader)
}
