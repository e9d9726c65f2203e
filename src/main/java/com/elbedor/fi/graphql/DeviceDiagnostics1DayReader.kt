/*
 * A function object for a Diagnostics1Day entry: invoke hands the reader to the Diagnostics1Day
 * companion invoke and does no reading itself.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseReader

internal object DeviceDiagnostics1DayReader :
    Function1<ResponseReader, GetAllDeviceDiagnosticsQuery.Diagnostics1Day> {
  override fun invoke(reader: ResponseReader): GetAllDeviceDiagnosticsQuery.Diagnostics1Day =
      GetAllDeviceDiagnosticsQuery.Diagnostics1Day.invoke(reader)
}
