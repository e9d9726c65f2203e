/*
 * Maps a Pet2 object for Apollo, handing the reader unchanged to Pet2's invoke factory, which
 * builds the result.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class Pet2Mapper : ResponseFieldMapper<NotificationFeedQuery.Pet2> {
  override fun map(responseReader: ResponseReader): NotificationFeedQuery.Pet2 =
      NotificationFeedQuery.Pet2.invoke(responseReader)
}
