/*
 * Wraps AsMapMatchedPath.invoke in a stateless singleton function object, usable wherever a
 * (ResponseReader) -> AsMapMatchedPath function is expected.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.fragment.ActivityDetails.AsMapMatchedPath

internal object AsMapMatchedPathReader : (ResponseReader) -> AsMapMatchedPath {
  override fun invoke(reader: ResponseReader): AsMapMatchedPath = AsMapMatchedPath.invoke(reader)
}
