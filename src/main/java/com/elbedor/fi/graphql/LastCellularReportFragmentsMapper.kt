/*
 * An Apollo ResponseFieldMapper for LastCellularReport.Fragments: map hands the reader to the
 * Fragments companion invoke, which reads the fragment data; this class adds nothing further.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class LastCellularReportFragmentsMapper :
    ResponseFieldMapper<GetAllDeviceDiagnosticsQuery.LastCellularReport.Fragments> {
  override fun map(responseReader: ResponseReader): GetAllDeviceDiagnosticsQuery.LastCellularReport.Fragments =
      GetAllDeviceDiagnosticsQuery.LastCellularReport.Fragments.invoke(responseReader)
}
