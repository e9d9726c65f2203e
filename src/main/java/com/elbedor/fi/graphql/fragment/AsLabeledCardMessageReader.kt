/*
 * Wraps CardDetails.Message2's invoke as a reusable function object that builds a Message2 from
 * the given ResponseReader.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object AsLabeledCardMessageReader : Function1<ResponseReader, CardDetails.Message2> {
    override fun invoke(reader: ResponseReader): CardDetails.Message2 = CardDetails.Message2.invoke(reader)
}
