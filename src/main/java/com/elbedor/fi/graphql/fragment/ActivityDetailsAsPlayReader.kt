/*
 * Function object that turns a response reader into ActivityDetails.AsPlay by delegating directly
 * to its invoke.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object ActivityDetailsAsPlayReader : Function1<ResponseReader, ActivityDetails.AsPlay> {
  public override fun invoke(reader: ResponseReader): ActivityDetails.AsPlay = reader.run {
      ActivityDetails.AsPlay.invoke(this)
  }
}
