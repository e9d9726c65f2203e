/*
 * Function object that builds a MapPath by forwarding the response reader to
 * ActivityDetails.MapPath.invoke, usable as a plain reader-to-value function.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object ActivityDetailsAsWalkMapPathReader : Function1<ResponseReader, ActivityDetails.MapPath> {
  public override fun invoke(reader: ResponseReader): ActivityDetails.MapPath = reader.run {
      ActivityDetails.MapPath.invoke(this)
  }
}
