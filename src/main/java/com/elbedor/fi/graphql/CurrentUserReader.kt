/*
 * Function-object wrapper that reads a CurrentUser by forwarding the reader to
 * CurrentUserHouseholdsQuery.CurrentUser.invoke, for APIs expecting a lambda.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseReader

object CurrentUserReader: (ResponseReader) -> CurrentUserHouseholdsQuery.CurrentUser {
    override fun invoke(reader: ResponseReader): CurrentUserHouseholdsQuery.CurrentUser {
        return CurrentUserHouseholdsQuery.CurrentUser.invoke(reader)
    }
}
