/*
 * Forwards the response reader to ActivityDetails.PresentUser3.invoke. The declared result is
 * nullable, so callers must handle a null PresentUser3.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object ActivityDetailsAsPlayPresentUserReader : Function1<ResponseReader, ActivityDetails.PresentUser3?> {
  public override fun invoke(reader: ResponseReader): ActivityDetails.PresentUser3? = reader.run {
      ActivityDetails.PresentUser3.invoke(this)
  }
}
