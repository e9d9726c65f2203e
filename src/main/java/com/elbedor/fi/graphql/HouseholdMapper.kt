/*
 * Adapts CurrentUserHouseholdsQuery.Household.invoke to a ResponseFieldMapper; unlike the other
 * mappers here, its declared result is nullable, so callers must handle a null Household.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class HouseholdMapper : ResponseFieldMapper<CurrentUserHouseholdsQuery.Household?> {
    override fun map(responseReader: ResponseReader): CurrentUserHouseholdsQuery.Household? {
        return CurrentUserHouseholdsQuery.Household.invoke(responseReader)
    }
}
