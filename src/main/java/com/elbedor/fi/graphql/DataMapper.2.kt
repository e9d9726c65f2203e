/*
 * Adapts Apollo's ResponseFieldMapper interface for the query's Data type by handing each
 * ResponseReader straight to Data's invoke operator.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class DataMapper : ResponseFieldMapper<CurrentUserHouseholdsQuery.Data> {
  override fun map(responseReader: ResponseReader): CurrentUserHouseholdsQuery.Data =
    CurrentUserHouseholdsQuery.Data.invoke(responseReader)
}
