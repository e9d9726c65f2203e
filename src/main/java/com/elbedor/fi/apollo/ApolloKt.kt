/*
 * Gives query calls a chosen response fetcher, each built as a copy of the client's default call.
 * Two suspending helpers first run a query to fill the normalized cache, then return a watcher
 * that reads only from the cache. Later cache writes to those records re-emit through the watcher
 * without another fetch. Non-extension forms with @JvmName repeat these for callers passing the
 * client as an argument.
 */
package com.elbedor.fi.apollo

import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.ApolloQueryCall
import com.apollographql.apollo.ApolloQueryWatcher
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.coroutines.await
import com.apollographql.apollo.fetcher.ApolloResponseFetchers

suspend fun <D: Operation.Data, T, V : Operation.Variables> ApolloClient.cacheFirstQueryThenWatch(q: Query<D, T, V>): ApolloQueryWatcher<T> {
  // Suspends until the first response arrives; the result is discarded because only its write into
  // the cache matters. An error from await escapes before any watcher is made.
  cacheFirstQuery(q).await()
  // The watcher uses CACHE_ONLY, so it only reflects what the cache holds.
  return cacheOnlyQuery(q).watcher()
}
/**
 * The extension compiles to a static method taking the same arguments, so a distinct JVM name is
 * needed to avoid a clash.
 */
@JvmName("cacheFirstQueryThenWatchOf") suspend fun <D: Operation.Data, T, V : Operation.Variables> cacheFirstQueryThenWatch(apolloClient: ApolloClient, query: Query<D, T, V>) = apolloClient.cacheFirstQueryThenWatch(query)

suspend fun <D: Operation.Data, T, V : Operation.Variables> ApolloClient.networkFirstQueryThenWatch(q: Query<D, T, V>): ApolloQueryWatcher<T> {
  // Same sequence as cacheFirstQueryThenWatch, but the first fetch tries the network before the
  // cache.
  networkFirstQuery(q).await()
  return cacheOnlyQuery(q).watcher()
}
@JvmName("networkFirstQueryThenWatchOf") suspend fun <D: Operation.Data, T, V : Operation.Variables> networkFirstQueryThenWatch(apolloClient: ApolloClient, query: Query<D, T, V>) = apolloClient.networkFirstQueryThenWatch(query)

fun <D: Operation.Data, T, V : Operation.Variables> ApolloClient.cacheOnlyQuery(q: Query<D, T, V>): ApolloQueryCall<T> {
  // toBuilder copies the call, so only this call's fetcher changes and the client default stays
  // NETWORK_FIRST.
  return this.query(q).toBuilder()
    .responseFetcher(ApolloResponseFetchers.CACHE_ONLY)
    .build()
}

fun <D: Operation.Data, T, V : Operation.Variables> ApolloClient.cacheFirstQuery(q: Query<D, T, V>): ApolloQueryCall<T> {
  return this.query(q).toBuilder()
    .responseFetcher(ApolloResponseFetchers.CACHE_FIRST)
    .build()
}

fun <D: Operation.Data, T, V : Operation.Variables> ApolloClient.networkOnlyQuery(q: Query<D, T, V>): ApolloQueryCall<T> {
  return this.query(q).toBuilder()
    .responseFetcher(ApolloResponseFetchers.NETWORK_ONLY)
    .build()
}

fun <D: Operation.Data, T, V : Operation.Variables> ApolloClient.networkFirstQuery(q: Query<D, T, V>): ApolloQueryCall<T> {
  return this.query(q).toBuilder()
    .responseFetcher(ApolloResponseFetchers.NETWORK_FIRST)
    .build()
}
