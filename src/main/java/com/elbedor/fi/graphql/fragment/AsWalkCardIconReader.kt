/*
 * Wraps CardDetails.Icon1's invoke as a function object that builds an Icon1 from the given
 * ResponseReader.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object AsWalkCardIconReader : Function1<ResponseReader, CardDetails.Icon1> {
    override fun invoke(reader: ResponseReader): CardDetails.Icon1 = CardDetails.Icon1.invoke(reader)
}
