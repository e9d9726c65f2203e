/*
 * Supplies Apollo with a mapper for the page info fragment holder, and all parsing happens inside
 * that holder's invoke factory.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class PageInfoFragmentsMapper : ResponseFieldMapper<NotificationFeedQuery.PageInfo.Fragments> {
  override fun map(responseReader: ResponseReader): NotificationFeedQuery.PageInfo.Fragments =
      NotificationFeedQuery.PageInfo.Fragments.invoke(responseReader)
}
