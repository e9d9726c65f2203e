/*
 * An Apollo ResponseFieldMapper for the query's Data: map forwards the reader to the same Data
 * companion invoke that DataMapper calls, so both give the same result.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class DataRootMapper : ResponseFieldMapper<GetAllDeviceDiagnosticsQuery.Data> {
  override fun map(responseReader: ResponseReader): GetAllDeviceDiagnosticsQuery.Data =
      GetAllDeviceDiagnosticsQuery.Data.invoke(responseReader)
}
