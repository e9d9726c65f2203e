/*
 * Gives Apollo a ResponseFieldMapper for Diagnostics3Days.Fragments: map calls the Fragments
 * companion invoke with the same reader, and that call does all the fragment parsing.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class Diagnostics3DaysFragmentsMapper :
    ResponseFieldMapper<GetAllDeviceDiagnosticsQuery.Diagnostics3Days.Fragments> {
  override fun map(responseReader: ResponseReader): GetAllDeviceDiagnosticsQuery.Diagnostics3Days.Fragments =
      GetAllDeviceDiagnosticsQuery.Diagnostics3Days.Fragments.invoke(responseReader)
}
