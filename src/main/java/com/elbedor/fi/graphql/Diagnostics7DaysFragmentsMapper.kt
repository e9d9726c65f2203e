/*
 * Gives Apollo a ResponseFieldMapper for Diagnostics7Days.Fragments: map calls the Fragments
 * companion invoke with the reader it received, and all fragment parsing happens in that call.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class Diagnostics7DaysFragmentsMapper :
    ResponseFieldMapper<GetAllDeviceDiagnosticsQuery.Diagnostics7Days.Fragments> {
  override fun map(responseReader: ResponseReader): GetAllDeviceDiagnosticsQuery.Diagnostics7Days.Fragments =
      GetAllDeviceDiagnosticsQuery.Diagnostics7Days.Fragments.invoke(responseReader)
}
