/*
 * Forwards the response reader to ActivityDetails.PresentUser2.invoke. The declared result is
 * nullable, so callers must handle a null PresentUser2.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object ActivityDetailsAsRestPresentUserReader : Function1<ResponseReader, ActivityDetails.PresentUser2?> {
  public override fun invoke(reader: ResponseReader): ActivityDetails.PresentUser2? = reader.run {
      ActivityDetails.PresentUser2.invoke(this)
  }
}
