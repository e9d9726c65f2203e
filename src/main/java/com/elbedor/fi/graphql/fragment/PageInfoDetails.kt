/*
 * Holds one page-info record from a GraphQL response and converts it in both directions. The
 * companion's invoke reads five fields from a ResponseReader, and marshaller writes them back,
 * both using RESPONSE_FIELDS by index. FRAGMENT_DEFINITION is the query text those descriptors
 * mirror, so adding a field means updating the query, the array, the reader and the writer at one
 * shared index. Mapper wraps invoke for Apollo calls that take a ResponseFieldMapper.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader

data class PageInfoDetails(
  val __typename: String = "PageInfo",
  val startCursor: String?,
  val endCursor: String?,
  val hasNextPage: Boolean,
  val hasPreviousPage: Boolean
) : GraphqlFragment {
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeString(RESPONSE_FIELDS[1], startCursor)
      writer.writeString(RESPONSE_FIELDS[2], endCursor)
      writer.writeBoolean(RESPONSE_FIELDS[3], hasNextPage)
      writer.writeBoolean(RESPONSE_FIELDS[4], hasPreviousPage)
    }

  companion object {
    /**
     * The fourth argument marks a field as optional. Only startCursor and endCursor are optional
     * here, matching their String? types.
     */
    private val RESPONSE_FIELDS = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forString("startCursor", "startCursor", null, true, null),
      ResponseField.forString("endCursor", "endCursor", null, true, null),
      ResponseField.forBoolean("hasNextPage", "hasNextPage", null, false, null),
      ResponseField.forBoolean("hasPreviousPage", "hasPreviousPage", null, false, null)
    )

    val FRAGMENT_DEFINITION: String = """fragment PageInfoDetails on PageInfo {
  __typename
  startCursor
  endCursor
  hasNextPage
  hasPreviousPage
}"""

    operator fun invoke(reader: ResponseReader): PageInfoDetails = with(reader) {
      // The !! makes a missing required field throw NullPointerException instead of building a
      // partial object. The two cursors are read without it, so null passes through.
      val __typename = readString(RESPONSE_FIELDS[0])!!
      val startCursor = readString(RESPONSE_FIELDS[1])
      val endCursor = readString(RESPONSE_FIELDS[2])
      val hasNextPage = readBoolean(RESPONSE_FIELDS[3])!!
      val hasPreviousPage = readBoolean(RESPONSE_FIELDS[4])!!
      PageInfoDetails(
        __typename = __typename,
        startCursor = startCursor,
        endCursor = endCursor,
        hasNextPage = hasNextPage,
        hasPreviousPage = hasPreviousPage
      )
    }

    fun Mapper(): ResponseFieldMapper<PageInfoDetails> = ResponseFieldMapper { invoke(it) }
  }
}
