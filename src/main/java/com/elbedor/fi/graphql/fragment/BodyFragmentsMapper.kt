/*
 * Exposes FiFeedItemDetails.Body.Fragments.invoke as an Apollo ResponseFieldMapper; it reads
 * nothing itself and keeps no state between calls.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class BodyFragmentsMapper : ResponseFieldMapper<FiFeedItemDetails.Body.Fragments> {
  public override fun map(responseReader: ResponseReader): FiFeedItemDetails.Body.Fragments =
      FiFeedItemDetails.Body.Fragments.invoke(responseReader)
}
