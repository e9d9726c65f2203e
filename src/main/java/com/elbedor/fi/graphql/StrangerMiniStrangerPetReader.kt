/*
 * Wraps the MiniStrangerPet fragment factory as a function value that reads one MiniStrangerPet
 * from a response reader.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.fragment.MiniStrangerPet

private object StrangerMiniStrangerPetReader : (ResponseReader) -> MiniStrangerPet {
  override fun invoke(reader: ResponseReader): MiniStrangerPet = MiniStrangerPet.invoke(reader)
}
