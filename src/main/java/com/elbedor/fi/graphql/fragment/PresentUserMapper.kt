/*
 * Implements ResponseFieldMapper for PresentUser, where map passes the reader unchanged to
 * PresentUser.invoke and returns its result, so all field reading happens there.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.fragment.ActivityDetails.PresentUser

class PresentUserMapper : ResponseFieldMapper<PresentUser> {
  override fun map(responseReader: ResponseReader): PresentUser = PresentUser.invoke(responseReader)
}
