/*
 * Implements ResponseFieldMapper for Position1, where map passes the reader unchanged to
 * Position1.invoke and returns its result, so all field reading happens there.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.fragment.ActivityDetails.Position1

class Position1Mapper : ResponseFieldMapper<Position1> {
  override fun map(responseReader: ResponseReader): Position1 = Position1.invoke(responseReader)
}
