/*
 * Builds a Path by passing the response reader straight to ActivityDetails.Path.invoke. The
 * matched-path list item reader calls it for each element.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object ActivityDetailsAsMapMatchedPathReader : Function1<ResponseReader, ActivityDetails.Path> {
  public override fun invoke(reader: ResponseReader): ActivityDetails.Path = reader.run {
      ActivityDetails.Path.invoke(this)
  }
}
