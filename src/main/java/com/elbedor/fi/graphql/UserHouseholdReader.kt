/*
 * Function-object form of CurrentUserHouseholdsQuery.UserHousehold.invoke, which
 * UserHouseholdListItemReader passes to readObject for every list element.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseReader

object UserHouseholdReader: (ResponseReader) -> CurrentUserHouseholdsQuery.UserHousehold {
    override fun invoke(reader: ResponseReader): CurrentUserHouseholdsQuery.UserHousehold {
        return CurrentUserHouseholdsQuery.UserHousehold.invoke(reader)
    }
}
