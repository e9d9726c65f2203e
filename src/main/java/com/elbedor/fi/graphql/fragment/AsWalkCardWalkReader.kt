/*
 * Wraps CardDetails.Walk's invoke as a function object that builds a Walk from the given
 * ResponseReader.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object AsWalkCardWalkReader : Function1<ResponseReader, CardDetails.Walk> {
    override fun invoke(reader: ResponseReader): CardDetails.Walk = CardDetails.Walk.invoke(reader)
}
