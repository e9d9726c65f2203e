/*
 * Function object that builds a Place1 by forwarding the response reader to
 * ActivityDetails.Place1.invoke, usable wherever a reader-to-value function is expected.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object ActivityDetailsAsPlayPlaceReader : Function1<ResponseReader, ActivityDetails.Place1> {
  public override fun invoke(reader: ResponseReader): ActivityDetails.Place1 = reader.run {
      ActivityDetails.Place1.invoke(this)
  }
}
