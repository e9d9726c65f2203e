/*
 * Presents MiniPhoto parsing as a function from a response reader to MiniPhoto, calling the
 * fragment's invoke factory.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.fragment.MiniPhoto

private object Photo2MiniPhotoReader : (ResponseReader) -> MiniPhoto {
  override fun invoke(reader: ResponseReader): MiniPhoto = MiniPhoto.invoke(reader)
}
