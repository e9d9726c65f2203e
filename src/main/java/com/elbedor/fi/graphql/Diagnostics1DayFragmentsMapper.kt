/*
 * Maps a reader to Diagnostics1Day.Fragments for Apollo by calling the Fragments companion invoke;
 * all fragment reading happens inside that call, not in this class.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class Diagnostics1DayFragmentsMapper :
    ResponseFieldMapper<GetAllDeviceDiagnosticsQuery.Diagnostics1Day.Fragments> {
  override fun map(responseReader: ResponseReader): GetAllDeviceDiagnosticsQuery.Diagnostics1Day.Fragments =
      GetAllDeviceDiagnosticsQuery.Diagnostics1Day.Fragments.invoke(responseReader)
}
