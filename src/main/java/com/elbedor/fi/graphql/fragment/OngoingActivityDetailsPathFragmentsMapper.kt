/*
 * Response field mapper for a Path's Fragments: map passes the reader to the Fragments factory and
 * returns what that factory builds.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class OngoingActivityDetailsPathFragmentsMapper : ResponseFieldMapper<OngoingActivityDetails.Path.Fragments> {
  override fun map(responseReader: ResponseReader): OngoingActivityDetails.Path.Fragments =
      OngoingActivityDetails.Path.Fragments.invoke(responseReader)
}
