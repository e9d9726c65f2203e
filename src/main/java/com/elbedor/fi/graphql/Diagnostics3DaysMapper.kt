/*
 * An Apollo ResponseFieldMapper for Diagnostics3Days: map hands the reader to the Diagnostics3Days
 * companion invoke and returns whatever that call builds, without further checks.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class Diagnostics3DaysMapper : ResponseFieldMapper<GetAllDeviceDiagnosticsQuery.Diagnostics3Days> {
  override fun map(responseReader: ResponseReader): GetAllDeviceDiagnosticsQuery.Diagnostics3Days =
      GetAllDeviceDiagnosticsQuery.Diagnostics3Days.invoke(responseReader)
}
