/*
 * Singleton function object that turns a ResponseReader into a PetProfile fragment by delegating
 * to PetProfile.invoke.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.fragment.PetProfile

internal object PetProfileReader : Function1<ResponseReader, PetProfile> {
  override operator fun invoke(reader: ResponseReader): PetProfile = PetProfile.invoke(reader)
}
