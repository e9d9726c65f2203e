/*
 * Converts a CredentialUpdate GraphQL fragment between response data and an immutable Kotlin
 * value. The companion invoke reads the three fields from a ResponseReader, and marshaller writes
 * them back to a ResponseWriter. Both look up each field by its position in the shared
 * RESPONSE_FIELDS array, and Mapper wraps invoke for callers that expect a mapper.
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
import java.nio.ByteBuffer

data class CredentialUpdateDetails(
  val __typename: String = "CredentialUpdate",
  val hash: String,
  val encryptedCredentials: ByteBuffer
) : GraphqlFragment {
  /**
   * Fields are written in the same index order that invoke reads them, so the values round-trip
   * unchanged.
   */
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer: ResponseWriter ->
    writer.writeString(RESPONSE_FIELDS[0], __typename)
    writer.writeString(RESPONSE_FIELDS[1], hash)
    // The cast is needed because writeCustom only accepts a CustomTypeField, and index 2 is built
    // as one.
    writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, encryptedCredentials)
  }

  companion object {
    val FRAGMENT_DEFINITION: String = """
        fragment CredentialUpdateDetails on CredentialUpdate {
          __typename
          hash
          encryptedCredentials
        }
        """.trimIndent()

    /**
     * All three fields are declared non-null, matching the !! assertions in invoke, so an absent
     * value makes invoke throw a NullPointerException.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("hash", "hash", null, false, null),
        ResponseField.forCustomType("encryptedCredentials", "encryptedCredentials", null, false,
            CustomType.BINARY as ScalarType, null)
    )

    operator fun invoke(reader: ResponseReader): CredentialUpdateDetails = CredentialUpdateDetails(
        reader.readString(RESPONSE_FIELDS[0])!!,
        reader.readString(RESPONSE_FIELDS[1])!!,
        reader.readCustomType<ByteBuffer>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)!!
        )

    fun Mapper(): ResponseFieldMapper<CredentialUpdateDetails> = ResponseFieldMapper { reader ->
      invoke(reader) }
  }
}
