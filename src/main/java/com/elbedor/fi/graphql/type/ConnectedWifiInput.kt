/*
 * Builds the GraphQL input for a connected Wi-Fi network, writing ssid and bssid only when their
 * Input is defined, so absent fields stay out of the request.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

data class ConnectedWifiInput(
  val ssid: Input<String> = Input.absent(),
  val bssid: Input<String> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    if (ssid.defined) {
      writer.writeString("ssid", ssid.value)
    }
    if (bssid.defined) {
      writer.writeString("bssid", bssid.value)
    }
  }
}
