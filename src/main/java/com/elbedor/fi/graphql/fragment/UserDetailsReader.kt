/*
 * Stateless singleton function object that builds UserDetails by forwarding the reader to
 * UserDetails.invoke.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object UserDetailsReader : (ResponseReader) -> UserDetails {
  override fun invoke(reader: ResponseReader): UserDetails = UserDetails.invoke(reader)
}
