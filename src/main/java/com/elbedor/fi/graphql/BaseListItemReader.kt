/*
 * Reads one Base element of a list by opening it as a nested object and handing that object to
 * BaseReader.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseReader

object BaseListItemReader: (ResponseReader.ListItemReader) -> CurrentUserHouseholdsQuery.Base {
    override fun invoke(reader: ResponseReader.ListItemReader): CurrentUserHouseholdsQuery.Base {
        return reader.readObject(BaseReader)
    }
}
