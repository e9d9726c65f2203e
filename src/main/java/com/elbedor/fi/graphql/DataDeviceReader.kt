/*
 * A singleton function object that builds a Device by passing the reader, unchanged, to the Device
 * companion invoke.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseReader

internal object DataDeviceReader : Function1<ResponseReader, GetAllDeviceDiagnosticsQuery.Device> {
  override fun invoke(reader: ResponseReader): GetAllDeviceDiagnosticsQuery.Device =
      GetAllDeviceDiagnosticsQuery.Device.invoke(reader)
}
