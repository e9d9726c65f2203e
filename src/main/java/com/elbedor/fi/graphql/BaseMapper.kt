/*
 * Exposes CurrentUserHouseholdsQuery.Base.invoke as a ResponseFieldMapper; the class holds no
 * fields, so one instance can serve any number of reads.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class BaseMapper : ResponseFieldMapper<CurrentUserHouseholdsQuery.Base> {
    override fun map(responseReader: ResponseReader): CurrentUserHouseholdsQuery.Base {
        return CurrentUserHouseholdsQuery.Base.invoke(responseReader)
    }
}
