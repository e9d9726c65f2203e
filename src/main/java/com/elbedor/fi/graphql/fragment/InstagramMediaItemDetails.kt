/*
 * Converts the InstagramMediaItem GraphQL fragment between Apollo response data and a Kotlin
 * value. The companion's RESPONSE_FIELDS array holds the four selected fields. The reader-based
 * invoke and the marshaller both look up fields by position in that array, so their indices must
 * stay aligned with the array and with FRAGMENT_DEFINITION.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarType
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.elbedor.fi.graphql.type.CustomType
import java.util.Date

data class InstagramMediaItemDetails(
  val __typename: String = "InstagramMediaItem",
  val id: String,
  val mediaUrl: String,
  val timestamp: Date
) : GraphqlFragment {
  override fun marshaller(): ResponseFieldMarshaller {
    return ResponseFieldMarshaller.invoke { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        // id is a custom scalar, so it is written with writeCustom; the cast only holds while
        // index 1 is built with forCustomType.
        writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
        writer.writeString(RESPONSE_FIELDS[2], mediaUrl)
        writer.writeCustom(RESPONSE_FIELDS[3] as ResponseField.CustomTypeField, timestamp)
      }
  }

  companion object {
    /**
     * Order is positional: 0 __typename, 1 id, 2 mediaUrl, 3 timestamp.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false,
          null),
      ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
      ResponseField.forString("mediaUrl", "mediaUrl", null, false, null),
      ResponseField.forCustomType("timestamp", "timestamp", null, false,
          CustomType.DATETIME, null)
    )

    val FRAGMENT_DEFINITION: String =
        """fragment InstagramMediaItemDetails on InstagramMediaItem {
  |  __typename
  |  id
  |  mediaUrl
  |  timestamp
  |}""".trimMargin()

    /**
     * Every field is declared non-null, so each read is asserted with !!. A missing value throws
     * instead of yielding a partial object.
     */
    operator fun invoke(reader: ResponseReader): InstagramMediaItemDetails = InstagramMediaItemDetails(
            __typename = reader.readString(RESPONSE_FIELDS[0])!!,
      id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
      mediaUrl = reader.readString(RESPONSE_FIELDS[2])!!,
      timestamp = reader.readCustomType(RESPONSE_FIELDS[3] as ResponseField.CustomTypeField)!!
    )

    /**
     * Mapper hands Apollo a mapper that delegates to invoke.
     */
    fun Mapper(): ResponseFieldMapper<InstagramMediaItemDetails> = ResponseFieldMapper { invoke(it) }
  }
}
