/*
 * Reads one element of a matched-path list: readObject opens the nested object, and its reader
 * goes to ActivityDetailsAsMapMatchedPathReader, which builds the Path.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object ActivityDetailsAsMapMatchedPathListItemReader : Function1<ResponseReader.ListItemReader,
    ActivityDetails.Path> {
  public override fun invoke(reader: ResponseReader.ListItemReader): ActivityDetails.Path = reader.readObject {
      it.run {
        ActivityDetailsAsMapMatchedPathReader.invoke(this)
      }
    }
}
