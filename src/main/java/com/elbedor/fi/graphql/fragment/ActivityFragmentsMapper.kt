/*
 * Wraps the Fragments factory of FiFeedItemDetails.Activity as an Apollo ResponseFieldMapper.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class ActivityFragmentsMapper : ResponseFieldMapper<FiFeedItemDetails.Activity.Fragments> {
  /**
   * Reads nothing itself, and all parsing happens in Fragments.invoke on the given reader.
   */
  public override fun map(responseReader: ResponseReader): FiFeedItemDetails.Activity.Fragments =
      FiFeedItemDetails.Activity.Fragments.invoke(responseReader)
}
