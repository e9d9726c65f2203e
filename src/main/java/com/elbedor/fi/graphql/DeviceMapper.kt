/*
 * A ResponseFieldMapper that yields a Device: map only forwards the reader to the Device companion
 * invoke, so any change to parsing belongs there.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class DeviceMapper : ResponseFieldMapper<GetAllDeviceDiagnosticsQuery.Device> {
  override fun map(responseReader: ResponseReader): GetAllDeviceDiagnosticsQuery.Device =
      GetAllDeviceDiagnosticsQuery.Device.invoke(responseReader)
}
