/*
 * Maps a Pet1 object for Apollo by passing the response reader unchanged to Pet1's own invoke
 * factory.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class Pet1Mapper : ResponseFieldMapper<NotificationFeedQuery.Pet1> {
  override fun map(responseReader: ResponseReader): NotificationFeedQuery.Pet1 =
      NotificationFeedQuery.Pet1.invoke(responseReader)
}
