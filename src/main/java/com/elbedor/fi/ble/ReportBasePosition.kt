package com.elbedor.fi.ble

import android.os.SystemClock
import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.graphql.ReportChargingBaseAtPositionMutation
import com.elbedor.fi.graphql.type.PositionInput
import com.elbedor.fi.utils.Utils
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Report the position of a base we are connected to.
 *
 * @param info Information about the base that is connected to us that is being reported
 */
private suspend fun reportBasePosition(info: BaseDeviceInfo) {
    // Any Exception from the lookup or the mutation is swallowed, so callers never see a failure.
    try {
        val now = SystemClock.elapsedRealtimeNanos()
        // Without a last known location nothing is reported.
        val lastLocation = Utils.getLastLocation() ?: return
        // Both timestamps use the elapsed-realtime clock, so wall-clock changes cannot distort the
        // age.
        val lastLocationAge = (now - lastLocation.elapsedRealtimeNanos).toDuration(DurationUnit.NANOSECONDS)
        // A fix 10 s or older is skipped; one taken 9.9 s ago is reported.
        if (lastLocationAge >= 10.toDuration(DurationUnit.SECONDS)) return
        val mutation = Apollo.client.mutate(
            ReportChargingBaseAtPositionMutation(
                serialNumber = info.serialNumber,
                coordinate = PositionInput(
                    latitude = lastLocation.latitude,
                    longitude = lastLocation.longitude,
                ),
                horizontalAccuracy = lastLocation.accuracy.toDouble(),
            )
        )
        mutation.await().throwIfHasErrors()
    } catch (e: Exception) {
    }
}
