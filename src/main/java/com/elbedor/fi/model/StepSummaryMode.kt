/*
 * The step-summary views: live, daily, weekly and monthly.
 */
package com.elbedor.fi.model

enum class StepSummaryMode {
  LIVE,
  DAILY,
  WEEKLY,
  MONTHLY
}
