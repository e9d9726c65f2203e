/*
 * A function object that builds UserDetails from a reader by calling UserDetails.invoke.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object PresentUser1UserDetailsReader : (ResponseReader) -> UserDetails {
  override fun invoke(reader: ResponseReader): UserDetails = UserDetails.invoke(reader)
}
