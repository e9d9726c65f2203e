/*
 * Maps a Pet3 object for Apollo by handing the response reader directly to Pet3's invoke factory.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class PetEntryMapper : ResponseFieldMapper<NotificationFeedQuery.Pet3> {
  override fun map(responseReader: ResponseReader): NotificationFeedQuery.Pet3 =
      NotificationFeedQuery.Pet3.invoke(responseReader)
}
