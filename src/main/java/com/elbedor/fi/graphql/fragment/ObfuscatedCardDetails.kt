package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter

data class ObfuscatedCardDetails(
  val __typename: String = "ObfuscatedCardInfo",
  val lastFour: Int,
  val type: String,
  val month: Int,
  val year: Int
) : GraphqlFragment {
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer: ResponseWriter ->
    writer.writeString(RESPONSE_FIELDS[0], __typename)
    writer.writeInt(RESPONSE_FIELDS[1], lastFour)
    writer.writeString(RESPONSE_FIELDS[2], type)
    writer.writeInt(RESPONSE_FIELDS[3], month)
    writer.writeInt(RESPONSE_FIELDS[4], year)
  }

  companion object {
    /**
     * Every field is declared non-optional, so a null read makes the !! throw a
     * NullPointerException instead of building a partial object.
     */
    operator fun invoke(reader: ResponseReader): ObfuscatedCardDetails =
      ObfuscatedCardDetails(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        lastFour = reader.readInt(RESPONSE_FIELDS[1])!!,
        type = reader.readString(RESPONSE_FIELDS[2])!!,
        month = reader.readInt(RESPONSE_FIELDS[3])!!,
        year = reader.readInt(RESPONSE_FIELDS[4])!!
      )

    @Suppress("FunctionName")
    fun Mapper(): ResponseFieldMapper<ObfuscatedCardDetails> = ResponseFieldMapper { invoke(it) }

    /**
     * The query text sent to the server selects the same five fields that RESPONSE_FIELDS reads
     * and writes.
     */
    val FRAGMENT_DEFINITION: String =
        "fragment ObfuscatedCardDetails on ObfuscatedCardInfo {\n" +
        "  __typename\n" +
        "  lastFour\n" +
        "  type\n" +
        "  month\n" +
        "  year\n" +
        "}"

    /**
     * Each entry gives the response name, the field name, no arguments, optional set to false and
     * no conditions.
     */
    private val RESPONSE_FIELDS = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forInt("lastFour", "lastFour", null, false, null),
      ResponseField.forString("type", "type", null, false, null),
      ResponseField.forInt("month", "month", null, false, null),
      ResponseField.forInt("year", "year", null, false, null)
    )
  }
}
