/*
 * Sends an UpdatePlaceMutation built from the given input through the shared Apollo client and
 * suspends until its response arrives.
 */
package com.elbedor.fi.fragment

import com.apollographql.apollo.api.Response
import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.graphql.UpdatePlaceMutation
import com.elbedor.fi.graphql.type.UpdatePlaceInput

suspend fun updateSafeZone(input: UpdatePlaceInput): Response<UpdatePlaceMutation.Data> {
    val updatePlaceMutation = Apollo.client.mutate(UpdatePlaceMutation(input))
    // The awaited response goes through throwIfHasErrors, and that call's result is returned.
    return throwIfHasErrors(updatePlaceMutation.await())
}
