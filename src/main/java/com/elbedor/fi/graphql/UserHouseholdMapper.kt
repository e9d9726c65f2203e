/*
 * ResponseFieldMapper for UserHousehold that forwards the reader to UserHousehold.invoke and
 * returns its result, which the signature allows to be null.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class UserHouseholdMapper : ResponseFieldMapper<CurrentUserHouseholdsQuery.UserHousehold?> {
  override fun map(responseReader: ResponseReader): CurrentUserHouseholdsQuery.UserHousehold? =
    CurrentUserHouseholdsQuery.UserHousehold.invoke(responseReader)
}
