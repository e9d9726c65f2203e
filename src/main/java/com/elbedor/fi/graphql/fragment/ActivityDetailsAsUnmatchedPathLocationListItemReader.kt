/*
 * Reads one element of an unmatched-path list: readObject opens the nested object, and its reader
 * goes to ActivityDetailsAsUnmatchedPathLocationReader, which builds the Location.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object ActivityDetailsAsUnmatchedPathLocationListItemReader : Function1<ResponseReader.ListItemReader,
    ActivityDetails.Location> {
  public override fun invoke(reader: ResponseReader.ListItemReader): ActivityDetails.Location = reader.readObject {
      it.run {
        ActivityDetailsAsUnmatchedPathLocationReader.invoke(this)
      }
    }
}
