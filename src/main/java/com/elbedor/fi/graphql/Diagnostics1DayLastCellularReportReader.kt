/*
 * A function object that builds the top-level LastCellularReport type, not one nested under
 * Diagnostics1Day, by passing the reader to its companion invoke.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseReader

internal object Diagnostics1DayLastCellularReportReader :
    Function1<ResponseReader, GetAllDeviceDiagnosticsQuery.LastCellularReport> {
  override fun invoke(reader: ResponseReader): GetAllDeviceDiagnosticsQuery.LastCellularReport =
      GetAllDeviceDiagnosticsQuery.LastCellularReport.invoke(reader)
}
