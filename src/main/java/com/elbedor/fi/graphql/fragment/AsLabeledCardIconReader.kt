/*
 * Wraps CardDetails.Icon2's invoke as a reusable function object that builds an Icon2 from the
 * given ResponseReader.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object AsLabeledCardIconReader : Function1<ResponseReader, CardDetails.Icon2> {
    override fun invoke(reader: ResponseReader): CardDetails.Icon2 = CardDetails.Icon2.invoke(reader)
}
