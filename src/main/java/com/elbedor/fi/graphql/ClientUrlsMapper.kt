/*
 * Adapts the ClientUrls model to Apollo's ResponseFieldMapper interface: map hands the reader
 * straight to the ClientUrls companion invoke and adds no parsing of its own.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class ClientUrlsMapper : ResponseFieldMapper<GetAllDeviceDiagnosticsQuery.ClientUrls> {
  override fun map(responseReader: ResponseReader): GetAllDeviceDiagnosticsQuery.ClientUrls =
      GetAllDeviceDiagnosticsQuery.ClientUrls.invoke(responseReader)
}
