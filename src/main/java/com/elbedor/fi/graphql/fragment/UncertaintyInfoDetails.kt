/*
 * Maps a GraphQL fragment on UncertaintyInfo to a Kotlin value and back. invoke, called directly
 * or through Mapper, reads each field from a ResponseReader by its slot in RESPONSE_FIELDS, and
 * marshaller writes the same slots in the same order.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.type.CustomType
import java.util.Date

data class UncertaintyInfoDetails(
  val __typename: String = "UncertaintyInfo",
  val updatedAt: Date
) : GraphqlFragment {
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
    writer.writeString(RESPONSE_FIELDS[0], __typename)
    writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, updatedAt)
  }

  companion object {
    /**
     * The slot order is shared with marshaller and invoke: index 0 is __typename and index 1 is
     * updatedAt, so reordering entries breaks both.
     */
    private val RESPONSE_FIELDS:Array<ResponseField> = arrayOf(
	      ResponseField.forString("__typename", "__typename", null, false, null),
	      ResponseField.forCustomType("updatedAt", "updatedAt", null, false, CustomType.DATETIME,
	          null)
    )

    val FRAGMENT_DEFINITION: String = "fragment UncertaintyInfoDetails on UncertaintyInfo {\n" +
        "  __typename\n" +
        "  updatedAt\n" +
        "}"

    operator fun invoke(reader: ResponseReader): UncertaintyInfoDetails =
      UncertaintyInfoDetails(
      __typename = reader.readString(RESPONSE_FIELDS[0])!!,
      updatedAt = reader.readCustomType<Date>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
    )

    fun Mapper(): ResponseFieldMapper<UncertaintyInfoDetails> = ResponseFieldMapper { invoke(it) }
  }
}
