/*
 * Turns the UserDetails fragment's invoke into a function value, so it can be passed wherever a
 * reader lambda is expected.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.fragment.UserDetails

object UserDetailsReader: (ResponseReader) -> UserDetails {
    override fun invoke(reader: ResponseReader): UserDetails {
        return UserDetails.invoke(reader)
    }
}
