/*
 * Builds a serializable snapshot of an in-progress activity from a GraphQL fragment that may
 * describe either a rest or a walk. Each field tries the rest shape first, then the walk shape,
 * then a fixed default, so the model is always complete. Distance is zero for rests, duration
 * defaults to shown when the server leaves it unset, and uncertainty is true whenever any
 * uncertainty info is present.
 */
package com.elbedor.fi.model

import com.elbedor.fi.extensions.formattedString
import com.elbedor.fi.extensions.metersToMiles
import com.elbedor.fi.graphql.fragment.OngoingActivityDetails
import com.elbedor.fi.graphql.type.ObfuscatedReason
import java.io.Serializable
import java.util.Date

/**
 * Every value is fixed when the object is built, so durationMinutes does not grow while an
 * instance is kept or passed along.
 */
data class OngoingActivityModel(
    val start: Date,
    val lastPosition: PositionModel,
    val locationTrail: List<PositionModel>,
    val locationName: String?,
    val presentUser: AccountModel?,
    val steps: Int,
    val durationMinutes: Int,
    val distanceMiles: Float,
    val lastReportTimestamp: Date,
    val isUncertain: Boolean,
    val obfuscatedReason: ObfuscatedReason,
    val shouldShowDuration: Boolean
) : Serializable {
    companion object {
        /**
         * The with scope lets start, areaName, totalSteps, lastReportTimestamp and the other bare
         * names read straight from the fragment.
         */
        fun fromOngoingActivityDetails(ongoingActivity: OngoingActivityDetails) = with(ongoingActivity) {
            // Both casts are read once into locals; each is null unless the activity has that
            // shape.
            val asOngoingRest = asOngoingRest
            val asOngoingWalk = asOngoingWalk
            // lastPosition falls back to (0.0, 0.0) when neither shape has a position, an empty
            // walk positions list included. durationMinutes uses the device clock and truncates,
            // so a start 90 seconds ago gives 1.
            OngoingActivityModel(
                start = start,
                lastPosition = asOngoingRest?.position?.fragments?.positionCoordinates?.let {
                    // A rest reports a single position, which is used as-is.
                    PositionModel(
                        latitude = it.latitude,
                        longitude = it.longitude
                    )
                }
                    ?: asOngoingWalk?.positions?.lastOrNull()?.fragments?.locationPoint?.position?.fragments?.positionCoordinates?.let {
                        // For a walk, the newest point is the last entry of positions.
                        PositionModel(
                            latitude = it.latitude,
                            longitude = it.longitude
                        )
                    }
                    ?: PositionModel(0.0, 0.0),
                locationTrail = asOngoingRest?.position?.fragments?.positionCoordinates?.let {
                    // A rest becomes a one-point trail, so a map can draw it like a walk; a rest
                    // lacking a position falls through to the walk path check.
                    listOf(
                        PositionModel(
                            latitude = it.latitude,
                            longitude = it.longitude
                        )
                    )
                }
                    ?: asOngoingWalk?.path?.map {
                        // Path entries carry non-null coordinates, so the trail has exactly one
                        // point per path entry, with order kept.
                        it.fragments.positionCoordinates.let {
                            PositionModel(
                                latitude = it.latitude,
                                longitude = it.longitude
                            )
                        }
                    }
                    ?: emptyList(),
                // Place name, then area name, then the formatted coordinates of the last known position
                locationName = asOngoingRest?.place?.fragments?.placeDetails?.name
                    ?: areaName
                    ?: asOngoingRest?.position?.fragments?.positionCoordinates?.let { formattedString(it) }
                    ?: asOngoingWalk?.positions?.lastOrNull()?.fragments?.locationPoint?.position?.fragments?.positionCoordinates?.let { formattedString(it) },
                presentUser = asOngoingRest?.presentUser?.fragments?.userDetails?.let { AccountModel.fromUserDetails(it) }
                    ?: asOngoingWalk?.presentUser?.fragments?.userDetails?.let { AccountModel.fromUserDetails(it) },
                steps = totalSteps,
                durationMinutes = ((Date().time - start.time) / 1000 / 60).toInt(),
                distanceMiles = asOngoingWalk?.let { it.distance.metersToMiles().toFloat() } ?: 0f,
                lastReportTimestamp = lastReportTimestamp,
                isUncertain = uncertaintyInfo != null,
                obfuscatedReason = obfuscatedReason,
                shouldShowDuration = shouldShowDuration ?: true
            )
        }
    }
}
