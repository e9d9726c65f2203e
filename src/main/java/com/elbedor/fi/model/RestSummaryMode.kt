/*
 * Lists the four time granularities for rest summaries, from hourly through monthly.
 */
package com.elbedor.fi.model

enum class RestSummaryMode {
    HOURLY,
    DAILY,
    WEEKLY,
    MONTHLY
}
