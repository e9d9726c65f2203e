/*
 * Presents MiniPet parsing as a function from a response reader to MiniPet by calling the
 * fragment's invoke factory.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.fragment.MiniPet

private object Pet2MiniPetReader : (ResponseReader) -> MiniPet {
  override fun invoke(reader: ResponseReader): MiniPet = MiniPet.invoke(reader)
}
