/*
 * Converts a GraphQL Pet selection (typename, id and name) to and from a Kotlin value. The
 * companion's invoke builds an instance from a ResponseReader, and Mapper exposes that as a
 * ResponseFieldMapper. marshaller writes the fields back out, and FRAGMENT_DEFINITION holds the
 * matching query text. Reader and writer both index the shared RESPONSE_FIELDS array, so positions
 * 0 to 2 mean typename, id and name everywhere.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarType
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.type.CustomType

data class MiniPet(
  val __typename: String = "Pet",
  val id: String,
  val name: String
) : GraphqlFragment {
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
    writer.writeString(RESPONSE_FIELDS[0], __typename)
    writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
    writer.writeString(RESPONSE_FIELDS[2], name)
  }

  companion object {
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forString("__typename",
        "__typename", null, false, null), ResponseField.forCustomType("id", "id", null, false,
        CustomType.ID as ScalarType, null), ResponseField.forString("name", "name", null, false,
        null))


        val FRAGMENT_DEFINITION: String = "fragment MiniPet on Pet {\n" +
            "  __typename\n" +
            "  id\n" +
            "  name\n" +
            "}"

operator fun invoke(reader: ResponseReader): MiniPet {
      val __typename = reader.readString(RESPONSE_FIELDS[0])!!
      // The id is read as a String through the adapter for the ID custom scalar. A null or absent
      // value fails at !! with a NullPointerException rather than producing a partial MiniPet.
      val id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
     val name = reader.readString(RESPONSE_FIELDS[2])!!
      return MiniPet(
          __typename = __typename,
          id = id,
          name = name)
    }

    fun Mapper(): ResponseFieldMapper<MiniPet> {
      // The mapper only delegates to invoke, so any change to parsing belongs there.
      return ResponseFieldMapper { reader -> com.elbedor.fi.graphql.fragment.MiniPet.invoke(
          reader) }
    }
  }
}
