/*
 * Maps a Photo1 object for Apollo by passing the response reader unchanged to Photo1's invoke
 * factory.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class Photo1Mapper : ResponseFieldMapper<NotificationFeedQuery.Photo1> {
  override fun map(responseReader: ResponseReader): NotificationFeedQuery.Photo1 =
      NotificationFeedQuery.Photo1.invoke(responseReader)
}
