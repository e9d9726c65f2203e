/*
 * An Apollo ResponseFieldMapper for LastCellularReport: map passes the reader to the
 * LastCellularReport companion invoke, the same call that Diagnostics1DayLastCellularReportReader
 * makes.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class LastCellularReportMapper : ResponseFieldMapper<GetAllDeviceDiagnosticsQuery.LastCellularReport> {
  override fun map(responseReader: ResponseReader): GetAllDeviceDiagnosticsQuery.LastCellularReport =
      GetAllDeviceDiagnosticsQuery.LastCellularReport.invoke(responseReader)
}
