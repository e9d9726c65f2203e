/*
 * Implements ResponseFieldMapper for MapPath, where map forwards the reader unchanged to
 * MapPath.invoke and returns its result as is.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.fragment.ActivityDetails.MapPath

class MapPathMapper : ResponseFieldMapper<MapPath> {
  override fun map(responseReader: ResponseReader): MapPath = MapPath.invoke(responseReader)
}
