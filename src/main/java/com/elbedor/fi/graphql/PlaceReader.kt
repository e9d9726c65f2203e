/*
 * Function-object form of CurrentUserHouseholdsQuery.Place.invoke, which PlaceListItemReader hands
 * to readObject for each list item.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseReader

object PlaceReader: (ResponseReader) -> CurrentUserHouseholdsQuery.Place {
    override fun invoke(reader: ResponseReader): CurrentUserHouseholdsQuery.Place {
        return CurrentUserHouseholdsQuery.Place.invoke(reader)
    }
}
