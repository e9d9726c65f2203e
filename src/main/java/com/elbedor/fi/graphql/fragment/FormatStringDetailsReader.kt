/*
 * Exposes the reader-based invoke of FormatStringDetails as a function object, usable wherever a
 * (ResponseReader) -> FormatStringDetails lambda is expected.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object FormatStringDetailsReader : Function1<ResponseReader, FormatStringDetails> {
  override operator fun invoke(reader: ResponseReader): FormatStringDetails {
      return FormatStringDetails.invoke(reader)
  }
}
