/*
 * Wraps the PhotoDetails fragment factory as a singleton function object, usable wherever a reader
 * function is expected.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.fragment.PhotoDetails

internal object PhotoDetailsReader : (ResponseReader) -> PhotoDetails {
  override fun invoke(reader: ResponseReader): PhotoDetails = PhotoDetails.invoke(reader)
}
