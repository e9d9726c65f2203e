/*
 * Wraps PageInfoDetails.invoke as a function from ResponseReader to PageInfoDetails, so it can be
 * supplied wherever such a reader function is required.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.fragment.PageInfoDetails

internal object PageInfoFragmentsPageInfoDetailsReader : Function1<ResponseReader, PageInfoDetails> {
  override fun invoke(reader: ResponseReader): PageInfoDetails = PageInfoDetails.invoke(reader)
}
