/*
 * Models a GraphQL fragment on DeviceConnectionRatio, a connection mode with its percent and
 * seconds, read from a response by invoke or Mapper and written back by marshaller, both going
 * through RESPONSE_FIELDS by index.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.elbedor.fi.graphql.type.DeviceConnectionMode

data class DeviceConnectionRatioDetails(
  val __typename: String = "DeviceConnectionRatio",
  val mode: DeviceConnectionMode,
  val percent: Int,
  val seconds: Int
) : GraphqlFragment {
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
    writer.writeString(RESPONSE_FIELDS[0], __typename)
    // The enum is written as its raw string, which invoke turns back with safeValueOf.
    writer.writeString(RESPONSE_FIELDS[1], mode.rawValue)
    writer.writeInt(RESPONSE_FIELDS[2], percent)
    writer.writeInt(RESPONSE_FIELDS[3], seconds)
  }

  companion object {
    /**
     * marshaller and invoke use these by position, so reordering breaks both; all four are
     * declared non-null.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forEnum("mode", "mode", null, false, null),
      ResponseField.forInt("percent", "percent", null, false, null),
      ResponseField.forInt("seconds", "seconds", null, false, null)
    )

    val FRAGMENT_DEFINITION: String =
        "fragment DeviceConnectionRatioDetails on DeviceConnectionRatio {\n" +
        "  __typename\n" +
        "  mode\n" +
        "  percent\n" +
        "  seconds\n" +
        "}"

    /**
     * Arguments are positional, so the __typename read from the response replaces the default;
     * each !! throws if a field reads null.
     */
    operator fun invoke(reader: ResponseReader): DeviceConnectionRatioDetails = DeviceConnectionRatioDetails(
      reader.readString(RESPONSE_FIELDS[0])!!,
      DeviceConnectionMode.safeValueOf(reader.readString(RESPONSE_FIELDS[1])!!),
      reader.readInt(RESPONSE_FIELDS[2])!!,
      reader.readInt(RESPONSE_FIELDS[3])!!
    )

    /**
     * Wraps invoke as a mapper for Apollo response readers.
     */
    fun Mapper() = ResponseFieldMapper { responseReader ->
      invoke(responseReader)
    }
  }
}
