/*
 * Adapts ActivityDetails.PresentUser3.Fragments to the ResponseFieldMapper interface: map hands
 * the reader straight to Fragments.invoke and returns its result.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class PresentUser3FragmentsMapper : ResponseFieldMapper<ActivityDetails.PresentUser3.Fragments> {
  override fun map(responseReader: ResponseReader): ActivityDetails.PresentUser3.Fragments =
      ActivityDetails.PresentUser3.Fragments.invoke(responseReader)
}
