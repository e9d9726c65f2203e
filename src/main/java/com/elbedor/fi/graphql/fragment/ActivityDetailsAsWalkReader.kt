/*
 * Function object that turns a response reader into ActivityDetails.AsWalk by delegating directly
 * to its invoke.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object ActivityDetailsAsWalkReader : Function1<ResponseReader, ActivityDetails.AsWalk> {
  public override fun invoke(reader: ResponseReader): ActivityDetails.AsWalk = reader.run {
      ActivityDetails.AsWalk.invoke(this)
  }
}
