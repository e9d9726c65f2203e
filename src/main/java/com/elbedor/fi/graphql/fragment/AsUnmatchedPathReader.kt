/*
 * Wraps AsUnmatchedPath.invoke in a stateless singleton function object, usable wherever a
 * (ResponseReader) -> AsUnmatchedPath function is expected.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.fragment.ActivityDetails.AsUnmatchedPath

internal object AsUnmatchedPathReader : (ResponseReader) -> AsUnmatchedPath {
  override fun invoke(reader: ResponseReader): AsUnmatchedPath = AsUnmatchedPath.invoke(reader)
}
