/*
 * A function object that builds the LastCellularReportDetails fragment by passing the reader,
 * unchanged, to the fragment's companion invoke, with no reading of its own.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.fragment.LastCellularReportDetails

internal object LastCellularReportFragmentsDetailsReader :
    Function1<ResponseReader, LastCellularReportDetails> {
  override fun invoke(reader: ResponseReader): LastCellularReportDetails = LastCellularReportDetails.invoke(reader)
}
