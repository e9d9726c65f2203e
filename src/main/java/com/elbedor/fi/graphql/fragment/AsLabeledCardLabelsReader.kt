/*
 * Reads one element of the labels list by opening it as a nested object and passing that object's
 * reader to AsLabeledCardLabelItemReader.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object AsLabeledCardLabelsReader : Function1<ResponseReader.ListItemReader,
        CardDetails.Label> {
    override fun invoke(reader: ResponseReader.ListItemReader): CardDetails.Label =
        reader.readObject(AsLabeledCardLabelItemReader)
}
