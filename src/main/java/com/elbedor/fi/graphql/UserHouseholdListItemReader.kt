/*
 * Reads one UserHousehold element of a list by opening it as a nested object and delegating its
 * fields to UserHouseholdReader.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseReader

object UserHouseholdListItemReader: (ResponseReader.ListItemReader) -> CurrentUserHouseholdsQuery.UserHousehold {
    override fun invoke(reader: ResponseReader.ListItemReader): CurrentUserHouseholdsQuery.UserHousehold {
        return reader.readObject(UserHouseholdReader)
    }
}
