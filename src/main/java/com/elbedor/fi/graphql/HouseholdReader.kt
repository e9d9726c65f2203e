/*
 * Stateless singleton function from ResponseReader to Household, usable wherever such a function
 * is expected; it only delegates to Household.invoke.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseReader

internal object HouseholdReader : Function1<ResponseReader, CurrentUserHouseholdsQuery.Household> {
  override operator fun invoke(reader: ResponseReader): CurrentUserHouseholdsQuery.Household =
    CurrentUserHouseholdsQuery.Household.invoke(reader)
}
