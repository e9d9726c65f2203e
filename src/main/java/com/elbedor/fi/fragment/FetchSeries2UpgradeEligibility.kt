/*
 * Runs the Series 2 upgrade eligibility query through the shared Apollo client. It suspends until
 * the query completes and returns the response once throwIfHasErrors has checked it.
 */
package com.elbedor.fi.fragment

import com.apollographql.apollo.api.Response
import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.graphql.GetSeries2UpgradeEligibilityQuery

suspend fun fetchSeries2UpgradeEligibility(): Response<GetSeries2UpgradeEligibilityQuery.Data> {
  val response = Apollo.client.query(GetSeries2UpgradeEligibilityQuery()).await()
  return response.throwIfHasErrors()
}
