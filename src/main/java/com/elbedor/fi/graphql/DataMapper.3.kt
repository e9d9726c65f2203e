/*
 * Exposes Data parsing through Apollo's ResponseFieldMapper: map passes the reader to the Data
 * companion invoke and returns its result untouched.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class DataMapper : ResponseFieldMapper<GetAllDeviceDiagnosticsQuery.Data> {
  override fun map(responseReader: ResponseReader): GetAllDeviceDiagnosticsQuery.Data =
      GetAllDeviceDiagnosticsQuery.Data.invoke(responseReader)
}
