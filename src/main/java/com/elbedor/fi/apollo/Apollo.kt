/*
 * Builds one ApolloClient lazily on the first read of `client` and keeps it until resetClient
 * clears it. The client sends requests through an OkHttp client that adds session, acting-pet and
 * client-data headers to each network request. Responses go into a 10 MiB in-memory LRU normalized
 * cache keyed by each object's "id". Data is fetched network-first by default, and custom adapters
 * handle the date, JSON and binary scalars. An application interceptor also logs each operation's
 * name to Crashlytics before passing the call on unchanged.
 */
package com.elbedor.fi.apollo

import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.api.CustomTypeAdapter
import com.apollographql.apollo.api.CustomTypeValue
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.cache.normalized.CacheKey
import com.apollographql.apollo.cache.normalized.CacheKeyResolver
import com.apollographql.apollo.cache.normalized.lru.EvictionPolicy
import com.apollographql.apollo.cache.normalized.lru.LruNormalizedCacheFactory
import com.apollographql.apollo.fetcher.ApolloResponseFetchers
import com.apollographql.apollo.interceptor.ApolloInterceptor
import com.apollographql.apollo.interceptor.ApolloInterceptor.CallBack
import com.apollographql.apollo.interceptor.ApolloInterceptor.InterceptorRequest
import com.apollographql.apollo.interceptor.ApolloInterceptorChain
import com.elbedor.fi.constants.ApiUtils
import com.elbedor.fi.di.AppState
import com.elbedor.fi.extensions.toArray
import com.elbedor.fi.graphql.type.CustomType
import com.elbedor.fi.utils.Utils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.nio.ByteBuffer
import java.text.ParseException
import java.util.Date
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

object Apollo : KoinComponent {

  /**
   * Injected lazily by Koin and read on every request, so the pet header follows whichever pet is
   * current at send time.
   */
  val appState: AppState by inject()

  /**
   * Null means the client has not been built yet or was dropped by resetClient.
   */
  private var _client: ApolloClient? = null

  val client: ApolloClient
    get() {
      // Only the first read after start-up or after resetClient builds a client; later reads
      // return the stored instance.
      if (_client == null) {
        val okHttpClient: OkHttpClient = OkHttpClient.Builder()
          .addNetworkInterceptor(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
              val requestBuilder = chain.request().newBuilder()

              // The header is left out entirely when there is no session id, rather than sent
              // empty.
              Utils.sessionId?.let { sessionId ->
                requestBuilder.addHeader("X-Session-Id", sessionId)
              }

              // Added only when there is a current pet and it has an id.
              appState.currentPet.value?.id?.let { petId ->
                requestBuilder.addHeader("X-Acting-Pet-Id", petId)
              }

              // Utils.clientData is turned into JSON text and sent as the X-Client header on every
              // request.
              val clientJson = JSONObject(Utils.clientData)

              requestBuilder.addHeader("X-Client", clientJson.toString())

              // This is a network interceptor, so it runs only for real HTTP calls, not for
              // answers served from the normalized cache.
              return chain.proceed(requestBuilder.build())
            }
          })
          .writeTimeout(120, TimeUnit.SECONDS)
          .readTimeout(120, TimeUnit.SECONDS)
          .build()

        // 10 * 1024 * 1024 = 10,485,760 bytes, after which least-recently-used records are
        // evicted.
        val cacheFactory = LruNormalizedCacheFactory(
          EvictionPolicy.builder().maxSizeBytes(10 * 1024 * 1024).build()
        )

        // NETWORK_FIRST is only the default; the helpers in ApolloKt swap the fetcher for each
        // call.
        _client = ApolloClient.builder()
          .serverUrl(ApiUtils.apiUrl + "/graphql")
          .normalizedCache(cacheFactory, getCacheKeyResolver())
          .defaultResponseFetcher(ApolloResponseFetchers.NETWORK_FIRST)
          .okHttpClient(okHttpClient)
          .addApplicationInterceptor(object : ApolloInterceptor {
            override fun interceptAsync(
              request: InterceptorRequest,
              chain: ApolloInterceptorChain,
              dispatcher: Executor,
              callBack: CallBack
            ) {
              // create a breadcrumb with the name of the GraphQL query
              val queryName: String = request.operation.name().name()
              FirebaseCrashlytics.getInstance().log("Apollo: $queryName")
              // The request is forwarded untouched; only the breadcrumb is a side effect.
              chain.proceedAsync(request, dispatcher, callBack)
            }
            // Holds no resources, so there is nothing to release.
            override fun dispose() {}
          })
          .addCustomTypeAdapter(CustomType.DATETIME, getDateCustomTypeAdapter())
          .addCustomTypeAdapter(CustomType.JSON, getJsonCustomTypeAdapter())
          .addCustomTypeAdapter(CustomType.BINARY, getBinaryCustomTypeAdapter())
          .build()
      }
      return _client!!
    }

  private fun getCacheKeyResolver(): CacheKeyResolver =
    object : CacheKeyResolver() {
      override fun fromFieldRecordSet(
        field: ResponseField,
        recordSet: Map<String, Any>
      ): CacheKey {
        // An object with a string "id" is stored under that id, so {"id":"42"} becomes record "42"
        // no matter which query returned it. Without an id it gets NO_KEY and is stored by its
        // path.
        return CacheKey.from(recordSet["id"] as String? ?: return CacheKey.NO_KEY)
      }

      override fun fromFieldArguments(
        field: ResponseField,
        variables: Operation.Variables
      ): CacheKey {
        // Lets a field called with an "id" argument be read straight from cache. For example, an
        // id argument of "42" resolves to the same record "42" written above.
        return CacheKey.from(field.resolveArgument("id", variables) as String? ?: return CacheKey.NO_KEY)
      }
    }

  private fun getDateCustomTypeAdapter(): CustomTypeAdapter<Date> =
    object : CustomTypeAdapter<Date> {
      override fun decode(value: CustomTypeValue<*>): Date {
        try {
          // The raw value is turned into text first. A ParseException is checked, so it is
          // rethrown wrapped in an unchecked RuntimeException.
          return Utils.isoDateFormat.parse("${value.value}")!!
        } catch (e: ParseException) {
          throw RuntimeException(e)
        }
      }

      // Uses the same Utils.isoDateFormat as decode, so an encoded date decodes back with that
      // format.
      override fun encode(value: Date): CustomTypeValue<String> =
        CustomTypeValue.GraphQLString(Utils.isoDateFormat.format(value))
    }

  private fun getJsonCustomTypeAdapter(): CustomTypeAdapter<JsonObject> =
    object : CustomTypeAdapter<JsonObject> {
      override fun decode(value: CustomTypeValue<*>): JsonObject {
        // Expects the scalar to arrive as a GraphQLJsonObject whose map Gson turns into a tree.
        return Utils.gson.toJsonTree((value as CustomTypeValue.GraphQLJsonObject).value) as JsonObject
      }

      override fun encode(value: JsonObject): CustomTypeValue<*> {
        // An anonymous TypeToken keeps the generic Map type at runtime, so Gson builds a map
        // instead of a plain object.
        val type = object : TypeToken<Map<String, Any?>>() {}.type
        val map: Map<String, Any> = Utils.gson.fromJson(value, type)
        return CustomTypeValue.GraphQLJsonObject(map)
      }
    }

  private fun getBinaryCustomTypeAdapter(): CustomTypeAdapter<ByteBuffer> =
    object : CustomTypeAdapter<ByteBuffer> {
      // The text form of the value is Base64-decoded with DEFAULT flags and wrapped without
      // copying.
      override fun decode(value: CustomTypeValue<*>): ByteBuffer =
        ByteBuffer.wrap(android.util.Base64.decode("${value.value}", android.util.Base64.DEFAULT))
      // Bytes taken from the buffer via toArray are Base64 text; DEFAULT flags insert line breaks
      // in long output.
      override fun encode(value: ByteBuffer): CustomTypeValue<String> =
        CustomTypeValue.GraphQLString(android.util.Base64.encodeToString(value.toArray(), android.util.Base64.DEFAULT))
    }

  /**
   * The next read of `client` builds a new client with new headers wiring and an empty cache; the
   * old in-memory cache is discarded with it.
   */
  fun resetClient() {
    _client = null
  }
}
