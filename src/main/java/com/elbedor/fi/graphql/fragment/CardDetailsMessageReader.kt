/*
 * Wraps CardDetails.Message's invoke as a function object that builds a Message from the given
 * ResponseReader.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object CardDetailsMessageReader : Function1<ResponseReader, CardDetails.Message> {
    override fun invoke(reader: ResponseReader): CardDetails.Message = CardDetails.Message.invoke(reader)
}
