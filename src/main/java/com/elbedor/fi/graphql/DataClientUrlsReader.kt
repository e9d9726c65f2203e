/*
 * Wraps the ClientUrls companion invoke as a singleton function object, so it can be passed
 * anywhere a (ResponseReader) -> ClientUrls function is expected.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseReader

internal object DataClientUrlsReader : Function1<ResponseReader, GetAllDeviceDiagnosticsQuery.ClientUrls> {
  override fun invoke(reader: ResponseReader): GetAllDeviceDiagnosticsQuery.ClientUrls =
      GetAllDeviceDiagnosticsQuery.ClientUrls.invoke(reader)
}
