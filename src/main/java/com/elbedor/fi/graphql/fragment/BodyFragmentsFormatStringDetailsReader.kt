/*
 * A singleton function that reads FormatStringDetails by handing the ResponseReader unchanged to
 * FormatStringDetails.invoke.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object BodyFragmentsFormatStringDetailsReader : Function1<ResponseReader,
    FormatStringDetails> {
  public override fun invoke(reader: ResponseReader): FormatStringDetails =
      FormatStringDetails.invoke(reader)
}
