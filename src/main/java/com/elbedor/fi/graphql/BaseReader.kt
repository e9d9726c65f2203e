/*
 * Function-object form of CurrentUserHouseholdsQuery.Base.invoke, which BaseListItemReader passes
 * to readObject for each list item.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseReader

object BaseReader: (ResponseReader) -> CurrentUserHouseholdsQuery.Base {
    override fun invoke(reader: ResponseReader): CurrentUserHouseholdsQuery.Base {
        return CurrentUserHouseholdsQuery.Base.invoke(reader)
    }
}
