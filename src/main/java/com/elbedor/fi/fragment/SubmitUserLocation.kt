package com.elbedor.fi.fragment

import android.location.Location
import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.graphql.UpdateUserLocationMutation
import com.elbedor.fi.graphql.type.LocationReportInput
import com.elbedor.fi.graphql.type.PositionInput
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun LiveFragment.submitUserLocation(userLocation: Location) {
    try {
        // The network call runs off the main thread. Any exception, including GraphQL errors, is
        // swallowed.
        withContext(Dispatchers.Default) {
            sendUserLocation(userLocation)
        }
    } catch (error: Exception) {
        // Failed location reports are silently dropped
    }
}

private suspend fun sendUserLocation(userLocation: Location) = Apollo.client
        .mutate(UpdateUserLocationMutation(LocationReportInput(
                date = Date(),
                position = PositionInput(latitude = userLocation.latitude, longitude = userLocation.longitude),
                horizontalAccuracy = userLocation.accuracy.toDouble())))
        .await()
        .throwIfHasErrors()
