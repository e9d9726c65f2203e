/*
 * Wraps PresentUser.invoke in a stateless singleton function object, usable wherever a
 * (ResponseReader) -> PresentUser function is expected.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.fragment.ActivityDetails.PresentUser

internal object PresentUserReader : (ResponseReader) -> PresentUser {
  override fun invoke(reader: ResponseReader): PresentUser = PresentUser.invoke(reader)
}
