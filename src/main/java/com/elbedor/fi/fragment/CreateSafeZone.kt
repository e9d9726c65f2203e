/*
 * Sends a CreatePlaceMutation built from the given input through the shared Apollo client and
 * suspends until its response arrives.
 */
package com.elbedor.fi.fragment

import com.apollographql.apollo.api.Response
import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.graphql.CreatePlaceMutation
import com.elbedor.fi.graphql.type.CreatePlaceInput

suspend fun createSafeZone(input: CreatePlaceInput): Response<CreatePlaceMutation.Data> {
    val createPlaceMutation = Apollo.client.mutate(CreatePlaceMutation(input))
    // The awaited response goes through throwIfHasErrors, and that call's result is returned.
    return throwIfHasErrors(createPlaceMutation.await())
}
