/*
 * Holds the OperationParams fragment data and converts it in both directions with Apollo. The
 * companion's invoke reads a response into the data class, and marshaller writes it back out. Both
 * directions index the same RESPONSE_FIELDS array, so each position must describe the same field
 * for reading and for writing. FRAGMENT_DEFINITION lists those same four fields.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.type.CustomType
import com.elbedor.fi.graphql.type.OperationParamsMode
import java.util.Date

data class OperationParamsDetails(
  val __typename: String = "OperationParams",
  val mode: OperationParamsMode?,
  val ledEnabled: Boolean?,
  val ledOffAt: Date?
) : GraphqlFragment {
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
    writer.writeString(RESPONSE_FIELDS[0], __typename)
    // The enum is written as its rawValue string, and a null mode writes null, which the optional
    // field declared at index 1 allows.
    writer.writeString(RESPONSE_FIELDS[1], mode?.rawValue)
    writer.writeBoolean(RESPONSE_FIELDS[2], ledEnabled)
    // The cast holds only because index 3 is built with forCustomType and CustomType.DATETIME;
    // reordering the array would make it throw ClassCastException.
    writer.writeCustom(RESPONSE_FIELDS[3] as ResponseField.CustomTypeField, ledOffAt)
  }

  companion object {
    val FRAGMENT_DEFINITION: String = """
    |fragment OperationParamsDetails on OperationParams {
    |  __typename
    |  mode
    |  ledEnabled
    |  ledOffAt
    |}
    """.trimMargin()

    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forEnum("mode", "mode", null, true, null),
      ResponseField.forBoolean("ledEnabled", "ledEnabled", null, true, null),
      ResponseField.forCustomType("ledOffAt", "ledOffAt", null, true, CustomType.DATETIME, null)
    )

    operator fun invoke(reader: ResponseReader): OperationParamsDetails = reader.run {
      // __typename is declared non-optional, so !! throws NullPointerException if a response
      // carries null for it.
      val __typename = readString(RESPONSE_FIELDS[0])!!
      val mode = readString(RESPONSE_FIELDS[1])?.let {
        OperationParamsMode.safeValueOf(it)
      }
      val ledEnabled = readBoolean(RESPONSE_FIELDS[2])
      val ledOffAt = readCustomType<Date>(RESPONSE_FIELDS[3] as ResponseField.CustomTypeField)
      OperationParamsDetails(
        __typename = __typename,
        mode = mode,
        ledEnabled = ledEnabled,
        ledOffAt = ledOffAt
      )
    }

    fun Mapper(): ResponseFieldMapper<OperationParamsDetails> = ResponseFieldMapper.invoke { reader
        ->
      OperationParamsDetails.invoke(reader)
    }
  }
}
