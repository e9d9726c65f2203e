/*
 * Adapts ActivityDetails.invoke into a stateless function object from ResponseReader to
 * ActivityDetails.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object ActivityDetailsReader : Function1<ResponseReader, ActivityDetails> {
  public override fun invoke(reader: ResponseReader): ActivityDetails =
      ActivityDetails.invoke(reader)
}
