/*
 * Sends an UpdateBaseMutation that sets the position of the base with the given id, through the
 * shared Apollo client.
 */
package com.elbedor.fi.fragment

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.graphql.UpdateBaseMutation
import com.elbedor.fi.graphql.type.PositionInput
import com.elbedor.fi.graphql.type.UpdateChargingBaseInput

suspend fun updateBaseLocationMutation(baseId: String, position: PositionInput): Response<UpdateBaseMutation.Data> {
    // Input.fromNullable wraps position as a provided value, and it is the only field given to
    // UpdateChargingBaseInput.
    val updateBaseLocationMutation = Apollo.client.mutate(
            UpdateBaseMutation(
                    baseId = baseId,
                    input = UpdateChargingBaseInput(
                            position = Input.fromNullable(position)
                    )
            )
    )
    // Suspends until the response arrives, then returns the result of throwIfHasErrors on it.
    return throwIfHasErrors(updateBaseLocationMutation.await())
}
