/*
 * Converts a GraphQL Comment selection (typename, id and comment text) between response data and a
 * Kotlin value. Reading goes through invoke, or the Mapper that wraps it, which pulls each field
 * from a ResponseReader by its descriptor in RESPONSE_FIELDS. Writing goes through marshaller,
 * which emits the same descriptors in the same order. Both paths pick descriptors by array
 * position, so the array order and the indices used in each method have to match.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarType
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.type.CustomType

data class MiniComment(
  val __typename: String = "Comment",
  val id: String,
  val comment: String
) : GraphqlFragment {
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
    writer.writeString(RESPONSE_FIELDS[0], __typename)
    // RESPONSE_FIELDS is typed as plain ResponseField, so the id descriptor is cast back to
    // CustomTypeField to be written as the ID custom scalar.
    writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
    writer.writeString(RESPONSE_FIELDS[2], comment)
  }

  companion object {
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forString("__typename",
        "__typename", null, false, null), ResponseField.forCustomType("id", "id", null, false,
        CustomType.ID as ScalarType, null), ResponseField.forString("comment", "comment", null,
        false, null))


        val FRAGMENT_DEFINITION: String = "fragment MiniComment on Comment {\n" +
            "  __typename\n" +
            "  id\n" +
            "  comment\n" +
            "}"

operator fun invoke(reader: ResponseReader): MiniComment {
      // Every field is declared non-optional, and each !! turns a missing or null value into a
      // NullPointerException. The read typename replaces the constructor default.
      val __typename = reader.readString(RESPONSE_FIELDS[0])!!
      val id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
     val comment = reader.readString(RESPONSE_FIELDS[2])!!
      return MiniComment(
          __typename = __typename,
          id = id,
          comment = comment)
    }

    fun Mapper(): ResponseFieldMapper<MiniComment> {
      return ResponseFieldMapper { reader ->
        com.elbedor.fi.graphql.fragment.MiniComment.invoke(reader) }
    }
  }
}
