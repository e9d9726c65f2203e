/*
 * Converts map coordinates and tests whether two line segments cross. The test treats latitude and
 * longitude as plane coordinates.
 */
package com.elbedor.fi.extensions

import com.elbedor.fi.graphql.type.PositionInput
import com.google.android.gms.maps.model.LatLng
import java.text.DecimalFormat
import kotlin.math.abs

fun LatLng.toPositionInput() = PositionInput(latitude, longitude)

/**
 * Four decimal places with a non-breaking space, so (51.5, -0.12) gives "(51.5000, -0.1200)" and
 * it never wraps between the two numbers.
 */
fun LatLng.formattedString() =
    DecimalFormat("0.0000").let { "(${it.format(this.latitude)},\u00A0${it.format(this.longitude)})" }

val Pair<LatLng, LatLng>.start
    get() = this.first

val Pair<LatLng, LatLng>.end
    get() = this.second

/**
 * Solves for t1 and t2, each segment's position at the crossing point. For (0,0)-(2,2) against
 * (0,2)-(2,0), cross is -8 and both values are 0.5, so the result is true. Strict bounds mean that
 * touching only at an endpoint does not count.
 */
fun Pair<LatLng, LatLng>.intersects(other: Pair<LatLng, LatLng>): Boolean {
    val d1x = this.end.latitude - this.start.latitude
    val d1y = this.end.longitude - this.start.longitude
    val d2x = other.end.latitude - other.start.latitude
    val d2y = other.end.longitude - other.start.longitude

    val cross = d1x * d2y - d2x * d1y

    if (abs(cross) < 1.0E-10) return false // Parallel or too close to call.

    val t1 = ((this.start.longitude - other.start.longitude) * d2x - (this.start.latitude - other.start.latitude) * d2y) / cross
    if (!(t1 > 0.0 && t1 < 1.0)) return false

    val t2 = ((this.start.longitude - other.start.longitude) * d1x - (this.start.latitude - other.start.latitude) * d1y) / cross
    return t2 > 0.0 && t2 < 1.0
}
