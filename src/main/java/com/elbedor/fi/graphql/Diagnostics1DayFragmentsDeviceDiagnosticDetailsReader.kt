/*
 * A function object that builds the DeviceDiagnosticDetails fragment by passing the reader to the
 * fragment's companion invoke; the 3Days and 7Days readers make the same call.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.fragment.DeviceDiagnosticDetails

internal object Diagnostics1DayFragmentsDeviceDiagnosticDetailsReader :
    Function1<ResponseReader, DeviceDiagnosticDetails> {
  override fun invoke(reader: ResponseReader): DeviceDiagnosticDetails = DeviceDiagnosticDetails.invoke(reader)
}
