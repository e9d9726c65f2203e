/*
 * A function object for a Diagnostics3Days entry: invoke forwards the reader to the
 * Diagnostics3Days companion invoke and adds no logic of its own.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseReader

internal object DeviceDiagnostics3DaysReader :
    Function1<ResponseReader, GetAllDeviceDiagnosticsQuery.Diagnostics3Days> {
  override fun invoke(reader: ResponseReader): GetAllDeviceDiagnosticsQuery.Diagnostics3Days =
      GetAllDeviceDiagnosticsQuery.Diagnostics3Days.invoke(reader)
}
