/*
 * Implements ResponseFieldMapper for Path.Fragments by handing the reader straight to
 * Path.Fragments.invoke, keeping no state between calls.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.fragment.ActivityDetails.Path

class PathFragmentsMapper : ResponseFieldMapper<Path.Fragments> {
  override fun map(responseReader: ResponseReader): Path.Fragments = Path.Fragments.invoke(responseReader)
}
