/*
 * Exposes the Pet1 fragment holder's invoke factory through Apollo's ResponseFieldMapper, so it
 * can be used wherever a mapper is expected.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class Pet1FragmentsMapper : ResponseFieldMapper<NotificationFeedQuery.Pet1.Fragments> {
  override fun map(responseReader: ResponseReader): NotificationFeedQuery.Pet1.Fragments =
      NotificationFeedQuery.Pet1.Fragments.invoke(responseReader)
}
