/*
 * Turns a connection ratio's seconds count into a readable duration, choosing seconds, minutes,
 * hours or days by size; each larger unit is reached by truncating integer division, so remainders
 * are dropped.
 */
package com.elbedor.fi.extensions

import com.elbedor.fi.graphql.fragment.DeviceConnectionRatioDetails

/**
 * Long form with pluralSuffix: 59 gives "59 seconds", 90 gives "1 minute", 7199 gives "1 hour",
 * 90000 gives "1 day", and 0 gives "0 seconds".
 */
fun DeviceConnectionRatioDetails.durationText() =
    when {
        this.seconds < 60 -> {
            "${this.seconds} second".plus(this.seconds.pluralSuffix())
        }
        this.seconds < 3600 -> {
            this.seconds
                .div(60)
                .let { "$it minute".plus(it.pluralSuffix()) }
        }
        this.seconds < 86400 -> {
            this.seconds
                .div(60)
                .div(60)
                .let { "$it hour".plus(it.pluralSuffix()) }
        }
        else -> {
            this.seconds
                .div(60)
                .div(60)
                .div(24)
                .let { "$it day".plus(it.pluralSuffix()) }
        }
    }

/**
 * Same thresholds and truncation with a one-letter unit and no plural, so 3700 gives "1h".
 */
fun DeviceConnectionRatioDetails.shortDurationText() =
    when {
        this.seconds < 60 -> {
            "${this.seconds}s"
        }
        this.seconds < 3600 -> {
            this.seconds
                .div(60)
                .let { "${it}m" }
        }
        this.seconds < 86400 -> {
            this.seconds
                .div(60)
                .div(60)
                .let { "${it}h" }
        }
        else -> {
            this.seconds
                .div(60)
                .div(60)
                .div(24)
                .let { "${it}d" }
        }
    }
