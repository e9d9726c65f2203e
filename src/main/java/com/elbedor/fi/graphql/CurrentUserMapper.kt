/*
 * Exposes CurrentUserHouseholdsQuery.CurrentUser.invoke through Apollo's ResponseFieldMapper
 * interface; the class keeps no state and only forwards the reader it receives.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class CurrentUserMapper : ResponseFieldMapper<CurrentUserHouseholdsQuery.CurrentUser> {
    override fun map(responseReader: ResponseReader): CurrentUserHouseholdsQuery.CurrentUser {
        return CurrentUserHouseholdsQuery.CurrentUser.invoke(responseReader)
    }
}
