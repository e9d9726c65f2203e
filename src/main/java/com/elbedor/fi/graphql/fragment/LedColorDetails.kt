/*
 * Holds one LedColor object from a GraphQL response and converts it in both directions with
 * Apollo. The companion's invoke reads the four fields from a ResponseReader, and marshaller
 * writes them back to a writer. Both sides look fields up by index in the same RESPONSE_FIELDS
 * array. Mapper wraps invoke so Apollo can build this fragment while it parses.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader

data class LedColorDetails(
  val __typename: String = "LedColor",
  val ledColorCode: Int,
  val hexCode: String,
  val name: String
) : GraphqlFragment {
  override fun marshaller(): ResponseFieldMarshaller {
    return ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeInt(RESPONSE_FIELDS[1], ledColorCode)
      writer.writeString(RESPONSE_FIELDS[2], hexCode)
      writer.writeString(RESPONSE_FIELDS[3], name)
    }
  }

  companion object {
    /**
     * Indexes 0 to 3 are shared by invoke and marshaller, so a reorder must change both sides. All
     * four entries are declared non-nullable.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null), 
      ResponseField.forInt("ledColorCode", "ledColorCode", null, false, null), 
      ResponseField.forString("hexCode", "hexCode", null, false, null), 
      ResponseField.forString("name", "name", null, false, null)
    )

    val FRAGMENT_DEFINITION: String =
        "fragment LedColorDetails on LedColor {\n  __typename\n  ledColorCode\n  hexCode\n  name\n}"


    /**
     * Every read ends in !!, so a missing or null field throws NullPointerException instead of
     * producing a partial object.
     */
    operator fun invoke(reader: ResponseReader): LedColorDetails = LedColorDetails(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          ledColorCode = reader.readInt(RESPONSE_FIELDS[1])!!,
          hexCode = reader.readString(RESPONSE_FIELDS[2])!!,
          name = reader.readString(RESPONSE_FIELDS[3])!!
    )

    fun Mapper(): ResponseFieldMapper<LedColorDetails> {
      return ResponseFieldMapper { invoke(it) }
    }
  }
}
