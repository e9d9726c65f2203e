/*
 * Adapts CurrentUserHouseholdsQuery.Base.Fragments.invoke to Apollo's ResponseFieldMapper
 * interface, so the fragment fields are parsed from the same reader the mapper is handed.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class BaseFragmentsMapper : ResponseFieldMapper<CurrentUserHouseholdsQuery.Base.Fragments> {
    override fun map(responseReader: ResponseReader): CurrentUserHouseholdsQuery.Base.Fragments {
        return CurrentUserHouseholdsQuery.Base.Fragments.invoke(responseReader)
    }
}
