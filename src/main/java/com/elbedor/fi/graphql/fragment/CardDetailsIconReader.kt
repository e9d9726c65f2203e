/*
 * Wraps CardDetails.Icon's invoke as a function object that builds an Icon from the given
 * ResponseReader.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object CardDetailsIconReader : Function1<ResponseReader, CardDetails.Icon> {
    override fun invoke(reader: ResponseReader): CardDetails.Icon = CardDetails.Icon.invoke(reader)
}
