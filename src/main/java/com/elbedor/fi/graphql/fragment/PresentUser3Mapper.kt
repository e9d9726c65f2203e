/*
 * Exposes ActivityDetails.PresentUser3 as a ResponseFieldMapper whose map call only forwards the
 * reader to PresentUser3.invoke.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class PresentUser3Mapper : ResponseFieldMapper<ActivityDetails.PresentUser3> {
  override fun map(responseReader: ResponseReader): ActivityDetails.PresentUser3 =
      ActivityDetails.PresentUser3.invoke(responseReader)
}
