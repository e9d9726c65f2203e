/*
 * Function object that turns a response reader into ActivityDetails.AsRest by delegating directly
 * to its invoke.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object ActivityDetailsAsRestReader : Function1<ResponseReader, ActivityDetails.AsRest> {
  public override fun invoke(reader: ResponseReader): ActivityDetails.AsRest = reader.run {
      ActivityDetails.AsRest.invoke(this)
  }
}
