/*
 * Provides MiniPet parsing as a reader-to-MiniPet function that simply calls the fragment's invoke
 * factory.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.fragment.MiniPet

private object PetMiniPetReader : (ResponseReader) -> MiniPet {
  override fun invoke(reader: ResponseReader): MiniPet = MiniPet.invoke(reader)
}
