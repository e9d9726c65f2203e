/*
 * Adapts CurrentUserHouseholdsQuery.CurrentUser.Fragments.invoke to Apollo's ResponseFieldMapper
 * interface, passing the given reader through unchanged and returning whatever that invoke builds.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class CurrentUserFragmentsMapper : ResponseFieldMapper<CurrentUserHouseholdsQuery.CurrentUser.Fragments> {
    override fun map(responseReader: ResponseReader): CurrentUserHouseholdsQuery.CurrentUser.Fragments {
        return CurrentUserHouseholdsQuery.CurrentUser.Fragments.invoke(responseReader)
    }
}
