/*
 * Adapts ActivityDetails.PresentUser2.Fragments to the ResponseFieldMapper interface: map hands
 * the reader straight to Fragments.invoke and returns its result.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class PresentUser2FragmentsMapper : ResponseFieldMapper<ActivityDetails.PresentUser2.Fragments> {
  override fun map(responseReader: ResponseReader): ActivityDetails.PresentUser2.Fragments =
      ActivityDetails.PresentUser2.Fragments.invoke(responseReader)
}
