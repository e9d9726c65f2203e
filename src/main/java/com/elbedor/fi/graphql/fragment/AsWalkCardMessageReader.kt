/*
 * Wraps CardDetails.Message1's invoke as a reusable function object that builds a Message1 from
 * the given ResponseReader.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object AsWalkCardMessageReader : Function1<ResponseReader, CardDetails.Message1> {
    override fun invoke(reader: ResponseReader): CardDetails.Message1 = CardDetails.Message1.invoke(reader)
}
