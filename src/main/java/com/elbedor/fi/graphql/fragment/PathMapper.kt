/*
 * Implements ResponseFieldMapper for Path, where map delegates the reader unchanged to Path.invoke
 * and returns its result.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.fragment.ActivityDetails.Path

class PathMapper : ResponseFieldMapper<Path> {
  override fun map(responseReader: ResponseReader): Path = Path.invoke(responseReader)
}
