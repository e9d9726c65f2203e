/*
 * Exposes ActivityDetails.PresentUser2 as a ResponseFieldMapper whose map call only forwards the
 * reader to PresentUser2.invoke.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class PresentUser2Mapper : ResponseFieldMapper<ActivityDetails.PresentUser2> {
  override fun map(responseReader: ResponseReader): ActivityDetails.PresentUser2 =
      ActivityDetails.PresentUser2.invoke(responseReader)
}
