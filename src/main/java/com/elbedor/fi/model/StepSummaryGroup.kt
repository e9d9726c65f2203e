/*
 * A sealed contract giving total steps, miles and a formatted date.
 */
package com.elbedor.fi.model

sealed interface StepSummaryGroup {

  val totalSteps: Int
  val totalDistanceMiles: Double
  val formattedDate: String
}
