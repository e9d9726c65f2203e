/*
 * Serializable model of a charging base, built from a GraphQL base fragment, whose identity is its
 * base id alone.
 */
package com.elbedor.fi.model

import com.elbedor.fi.graphql.fragment.BaseDetails
import com.elbedor.fi.graphql.type.DiagnosticStatus

import java.io.Serializable

data class ChargingBaseModel(
    val baseId: String,
    val name: String,
    val location: PositionModel?,
    val networkName: String,
    val isOnline: Boolean,
    val hasAccuratePosition: Boolean,
    val connectionQuality: DiagnosticStatus,
) : Serializable {
    // Bases are identified by their id only
    override fun equals(other: Any?): Boolean {
        // Two bases with the same baseId are equal even when name, status or location differ, so
        // sets and maps keep one entry per base.
        return if (other is ChargingBaseModel) {
            baseId == other.baseId
        } else {
            super.equals(other)
        }
    }

    /**
     * Hashes only baseId so hashing stays consistent with equals.
     */
    override fun hashCode(): Int {
        return baseId.hashCode()
    }

    companion object {
        fun fromBaseDetails(baseDetails: BaseDetails): ChargingBaseModel {
            // Location stays null when the fragment lacks a position or its coordinates.
            val location = baseDetails.position?.fragments?.positionCoordinates?.let {
                PositionModel(it.latitude, it.longitude)
            }

            // A missing network name is stored as the string "None".
            return ChargingBaseModel(
                baseDetails.baseId,
                baseDetails.name,
                location,
                baseDetails.networkName ?: "None",
                baseDetails.online,
                baseDetails.hasAccuratePosition,
                baseDetails.onlineQuality,
            )
        }
    }
}
