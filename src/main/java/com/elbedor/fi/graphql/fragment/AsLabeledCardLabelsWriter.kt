/*
 * Writes a list of labels, one nested object per label, each produced by that label's own
 * marshaller in list order.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseWriter

internal object AsLabeledCardLabelsWriter : Function2<List<CardDetails.Label>?,
        ResponseWriter.ListItemWriter, Unit> {
    override fun invoke(list: List<CardDetails.Label>?, listItemWriter: ResponseWriter.ListItemWriter) {
        // A null list writes no items, so the output list stays empty.
        if (list != null) {
            for (label in list) {
                listItemWriter.writeObject(label.marshaller())
            }
        }
    }
}
