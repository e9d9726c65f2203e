/*
 * Holds a Breed's typename, id and name, read from a GraphQL response and written back in the same
 * order. The companion's RESPONSE_FIELDS array is shared by invoke and the marshaller, so index 0,
 * 1 and 2 must mean the same field in both.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.type.CustomType

data class BreedDetails(
  val __typename: String = "Breed",
  val id: String,
  val name: String
) : GraphqlFragment {
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
    writer.writeString(RESPONSE_FIELDS[0], __typename)
    // The cast only holds because index 1 was built with forCustomType, so id goes out through the
    // ID custom type and reordering the array would break this line.
    writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
    writer.writeString(RESPONSE_FIELDS[2], name)
  }

  companion object {
    val FRAGMENT_DEFINITION: String = "fragment BreedDetails on Breed {\n" +
        "  __typename\n" +
        "  id\n" +
        "  name\n" +
        "}"

    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
      ResponseField.forString("name", "name", null, false, null)
    )

    /**
     * Every field is declared non-optional, and each read is asserted with !!, so a null in the
     * response throws here.
     */
    operator fun invoke(reader: ResponseReader): BreedDetails = BreedDetails(
      __typename = reader.readString(RESPONSE_FIELDS[0])!!,
      id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
      name = reader.readString(RESPONSE_FIELDS[2])!!
    )

    fun Mapper(): ResponseFieldMapper<BreedDetails> = ResponseFieldMapper.invoke { reader ->
      BreedDetails.invoke(reader)
    }
  }
}
