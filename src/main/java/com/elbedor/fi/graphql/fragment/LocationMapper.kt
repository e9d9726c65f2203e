/*
 * Implements ResponseFieldMapper for Location, where map passes the reader unchanged to
 * Location.invoke, so all field reading happens there.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.fragment.ActivityDetails.Location

class LocationMapper : ResponseFieldMapper<Location> {
  override fun map(responseReader: ResponseReader): Location = Location.invoke(responseReader)
}
