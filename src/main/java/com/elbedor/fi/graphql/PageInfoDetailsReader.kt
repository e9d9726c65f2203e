/*
 * Wraps the PageInfoDetails fragment factory as a plain function value that reads page info from a
 * response reader.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.fragment.PageInfoDetails

private object PageInfoDetailsReader : (ResponseReader) -> PageInfoDetails {
  override fun invoke(reader: ResponseReader): PageInfoDetails =
      PageInfoDetails.invoke(reader)
}
