/*
 * Wraps the MiniPhoto fragment factory as a function value that reads one MiniPhoto from a
 * response reader.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.fragment.MiniPhoto

private object Photo1MiniPhotoReader : (ResponseReader) -> MiniPhoto {
  override fun invoke(reader: ResponseReader): MiniPhoto = MiniPhoto.invoke(reader)
}
