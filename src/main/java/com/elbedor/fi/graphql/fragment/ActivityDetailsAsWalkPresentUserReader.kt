/*
 * Forwards the response reader to ActivityDetails.PresentUser1.invoke. The declared result is
 * nullable, so callers must handle a null PresentUser1.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object ActivityDetailsAsWalkPresentUserReader : Function1<ResponseReader, ActivityDetails.PresentUser1?> {
  public override fun invoke(reader: ResponseReader): ActivityDetails.PresentUser1? = reader.run {
      ActivityDetails.PresentUser1.invoke(this)
  }
}
