package com.elbedor.fi.fragment

import com.apollographql.apollo.api.Response
import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.graphql.GetGpsTestResultQuery
import java.util.Date

/**
 * Checks with the server if there is a new GPS test result since a given start time
 */
suspend fun checkGpsTestResult(
    moduleId: String,
    gpsTestStart: Date
    ): Response<GetGpsTestResultQuery.Data> =
    Apollo.client.query(GetGpsTestResultQuery(moduleId, gpsTestStart))
        .await()
        .throwIfHasErrors()
