/*
 * Response field mapper that builds a Path from the reader through the same Path factory that the
 * Path object reader calls.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class OngoingActivityDetailsPathMapper : ResponseFieldMapper<OngoingActivityDetails.Path> {
  override fun map(responseReader: ResponseReader): OngoingActivityDetails.Path =
      OngoingActivityDetails.Path.invoke(responseReader)
}
