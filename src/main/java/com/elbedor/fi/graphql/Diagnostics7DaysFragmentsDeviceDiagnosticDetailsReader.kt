/*
 * A function object that reads the DeviceDiagnosticDetails fragment by delegating to its companion
 * invoke; it is the same as the 1Day and 3Days readers.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.fragment.DeviceDiagnosticDetails

internal object Diagnostics7DaysFragmentsDeviceDiagnosticDetailsReader :
    Function1<ResponseReader, DeviceDiagnosticDetails> {
  override fun invoke(reader: ResponseReader): DeviceDiagnosticDetails = DeviceDiagnosticDetails.invoke(reader)
}
