/*
 * An Apollo ResponseFieldMapper for Diagnostics7Days: map forwards the reader to the
 * Diagnostics7Days companion invoke and returns that call's result directly, with no extra
 * handling.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class Diagnostics7DaysMapper : ResponseFieldMapper<GetAllDeviceDiagnosticsQuery.Diagnostics7Days> {
  override fun map(responseReader: ResponseReader): GetAllDeviceDiagnosticsQuery.Diagnostics7Days =
      GetAllDeviceDiagnosticsQuery.Diagnostics7Days.invoke(responseReader)
}
