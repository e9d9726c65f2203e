/*
 * Maps a Stranger object for Apollo by passing the response reader unchanged to Stranger's invoke
 * factory.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class StrangerMapper : ResponseFieldMapper<NotificationFeedQuery.Stranger> {
  override fun map(responseReader: ResponseReader): NotificationFeedQuery.Stranger =
      NotificationFeedQuery.Stranger.invoke(responseReader)
}
