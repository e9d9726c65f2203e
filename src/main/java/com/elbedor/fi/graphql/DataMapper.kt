/*
 * Adapts CurrentUserHouseholdsQuery.Data.invoke to Apollo's ResponseFieldMapper, giving a mapper
 * that builds the operation's Data result from the response reader.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class DataMapper : ResponseFieldMapper<CurrentUserHouseholdsQuery.Data> {
    override fun map(responseReader: ResponseReader): CurrentUserHouseholdsQuery.Data {
        return CurrentUserHouseholdsQuery.Data.invoke(responseReader)
    }
}
