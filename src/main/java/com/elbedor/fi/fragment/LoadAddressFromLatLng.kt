/*
 * Runs a ReverseGeocodeQuery with a map coordinate's latitude and longitude through the shared
 * Apollo client and suspends until the response arrives.
 */
package com.elbedor.fi.fragment

import com.apollographql.apollo.api.Response
import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.graphql.ReverseGeocodeQuery
import com.google.android.gms.maps.model.LatLng

suspend fun loadAddressFromLatLng(location: LatLng): Response<ReverseGeocodeQuery.Data> {
    val reverseGeocodeQuery = Apollo.client.query(ReverseGeocodeQuery(location.latitude, location.longitude))
    // The awaited response goes through throwIfHasErrors before it is returned.
    return throwIfHasErrors(reverseGeocodeQuery.await())
}
