/*
 * Bridges Apollo's mapper interface to the Pet2 fragment holder, whose invoke factory does the
 * actual reading of the fields.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class Pet2FragmentsMapper : ResponseFieldMapper<NotificationFeedQuery.Pet2.Fragments> {
  override fun map(responseReader: ResponseReader): NotificationFeedQuery.Pet2.Fragments =
      NotificationFeedQuery.Pet2.Fragments.invoke(responseReader)
}
