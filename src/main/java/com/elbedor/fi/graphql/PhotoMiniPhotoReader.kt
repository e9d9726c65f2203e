/*
 * Turns MiniPhoto's invoke factory into a function value that reads one MiniPhoto from a reader.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.fragment.MiniPhoto

private object PhotoMiniPhotoReader : (ResponseReader) -> MiniPhoto {
  override fun invoke(reader: ResponseReader): MiniPhoto = MiniPhoto.invoke(reader)
}
