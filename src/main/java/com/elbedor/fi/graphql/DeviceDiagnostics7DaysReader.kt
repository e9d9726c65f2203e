/*
 * A function object for a Diagnostics7Days entry: invoke passes the reader to the Diagnostics7Days
 * companion invoke, which does all the field reading.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseReader

internal object DeviceDiagnostics7DaysReader :
    Function1<ResponseReader, GetAllDeviceDiagnosticsQuery.Diagnostics7Days> {
  override fun invoke(reader: ResponseReader): GetAllDeviceDiagnosticsQuery.Diagnostics7Days =
      GetAllDeviceDiagnosticsQuery.Diagnostics7Days.invoke(reader)
}
