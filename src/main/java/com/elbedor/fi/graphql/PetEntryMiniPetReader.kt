/*
 * Wraps MiniPet's invoke factory as a function value that reads one MiniPet from a response
 * reader.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.fragment.MiniPet

private object PetEntryMiniPetReader : (ResponseReader) -> MiniPet {
  override fun invoke(reader: ResponseReader): MiniPet = MiniPet.invoke(reader)
}
