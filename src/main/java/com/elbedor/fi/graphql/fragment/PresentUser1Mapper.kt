/*
 * Implements ResponseFieldMapper for PresentUser1, where map passes the reader unchanged to
 * PresentUser1.invoke and returns its result, so all field reading happens there.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.fragment.ActivityDetails.PresentUser1

class PresentUser1Mapper : ResponseFieldMapper<PresentUser1> {
  override fun map(responseReader: ResponseReader): PresentUser1 =
      PresentUser1.invoke(responseReader)
}
