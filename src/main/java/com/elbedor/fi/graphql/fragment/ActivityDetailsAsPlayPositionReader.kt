/*
 * Function object that builds a Position1 by forwarding the response reader to
 * ActivityDetails.Position1.invoke, usable as a plain reader-to-value function.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object ActivityDetailsAsPlayPositionReader : Function1<ResponseReader, ActivityDetails.Position1> {
  public override fun invoke(reader: ResponseReader): ActivityDetails.Position1 = reader.run {
      ActivityDetails.Position1.invoke(this)
  }
}
