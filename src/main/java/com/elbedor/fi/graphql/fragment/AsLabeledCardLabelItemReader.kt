/*
 * Wraps CardDetails.Label's invoke as a function object; AsLabeledCardLabelsReader hands it each
 * label item's nested object reader.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object AsLabeledCardLabelItemReader : Function1<ResponseReader, CardDetails.Label> {
    override fun invoke(reader: ResponseReader): CardDetails.Label = CardDetails.Label.invoke(reader)
}
