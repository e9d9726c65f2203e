/*
 * An Apollo ResponseFieldMapper for Diagnostics1Day: map forwards the reader to the
 * Diagnostics1Day companion invoke, and its result is returned with no further checks.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class Diagnostics1DayMapper : ResponseFieldMapper<GetAllDeviceDiagnosticsQuery.Diagnostics1Day> {
  override fun map(responseReader: ResponseReader): GetAllDeviceDiagnosticsQuery.Diagnostics1Day =
      GetAllDeviceDiagnosticsQuery.Diagnostics1Day.invoke(responseReader)
}
