/*
 * Function object that builds a Position by forwarding the response reader to
 * ActivityDetails.Position.invoke, usable as a plain reader-to-value function.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object ActivityDetailsAsRestPositionReader : Function1<ResponseReader, ActivityDetails.Position> {
  public override fun invoke(reader: ResponseReader): ActivityDetails.Position = reader.run {
      ActivityDetails.Position.invoke(this)
  }
}
