/*
 * Implements ResponseFieldMapper for Place1, where map passes the reader unchanged to
 * Place1.invoke, so all field reading happens there.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.fragment.ActivityDetails.Place1

class Place1Mapper : ResponseFieldMapper<Place1> {
  override fun map(responseReader: ResponseReader): Place1 = Place1.invoke(responseReader)
}
