/*
 * Reads one Place element of a list by opening it as a nested object and delegating its fields to
 * PlaceReader.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseReader

object PlaceListItemReader: (ResponseReader.ListItemReader) -> CurrentUserHouseholdsQuery.Place {
    override fun invoke(reader: ResponseReader.ListItemReader): CurrentUserHouseholdsQuery.Place {
        return reader.readObject(PlaceReader)
    }
}
