/*
 * Carries one subscription option as a Serializable data class. It is built from the
 * SubscriptionOptionDetails fragment by a field-for-field copy with no conversion.
 */
package com.elbedor.fi.model

import com.elbedor.fi.graphql.fragment.SubscriptionOptionDetails
import java.io.Serializable

data class SubscriptionOptionModel(
  val sku: String,
  val name: String,
  val priceInCents: Int,
  val displayedRate: String,
  val displayedRateUnit: String,
  val featured: Boolean,
  val savings: String?
) : Serializable {

  companion object {

    /**
     * The price stays in whole cents, and only savings may be null, passed through unchanged.
     */
    fun fromSubscriptionOptionDetails(details: SubscriptionOptionDetails) : SubscriptionOptionModel {
      return SubscriptionOptionModel(
        sku = details.sku,
        name = details.name,
        priceInCents = details.priceInCents,
        displayedRate = details.displayedRate,
        displayedRateUnit = details.displayedRateUnit,
        featured = details.featured,
        savings = details.savings
      )
    }
  }
}
