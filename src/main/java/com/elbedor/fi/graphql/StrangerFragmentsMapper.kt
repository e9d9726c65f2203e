/*
 * Bridges Apollo's ResponseFieldMapper to the Stranger fragment holder, whose invoke factory reads
 * its fields from the given reader.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class StrangerFragmentsMapper : ResponseFieldMapper<NotificationFeedQuery.Stranger.Fragments> {
  override fun map(responseReader: ResponseReader): NotificationFeedQuery.Stranger.Fragments =
      NotificationFeedQuery.Stranger.Fragments.invoke(responseReader)
}
