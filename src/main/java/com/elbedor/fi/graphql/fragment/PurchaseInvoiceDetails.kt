/*
 * Reads an invoice's type name and id from a GraphQL response and writes them back out, indexing
 * RESPONSE_FIELDS in the same order both ways. The id is the custom scalar CustomType.ID and is
 * carried as a String. The companion's invoke builds an instance from a reader, and Mapper wraps
 * invoke for Apollo.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.type.CustomType

data class PurchaseInvoiceDetails(
  val __typename: String = "Invoice",
  val id: String
) : GraphqlFragment {
  override fun marshaller(): ResponseFieldMarshaller {
    return ResponseFieldMarshaller {
      it.writeString(RESPONSE_FIELDS[0], __typename)
      // The cast is needed because writeCustom takes a CustomTypeField, and it holds because slot
      // 1 is built with forCustomType.
      it.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
    }
  }

  companion object {
    val FRAGMENT_DEFINITION: String = """
        |fragment PurchaseInvoiceDetails on Invoice {
        |  __typename
        |  id
        |}
        """.trimMargin()

    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null)
        )

    operator fun invoke(reader: ResponseReader): PurchaseInvoiceDetails {
      val __typename = reader.readString(RESPONSE_FIELDS[0])!!
      // The id is declared non-null, so !! turns a missing id into a NullPointerException.
      val id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!

      return PurchaseInvoiceDetails(
          __typename = __typename,
          id = id
      )
    }

    fun Mapper(): ResponseFieldMapper<PurchaseInvoiceDetails> = ResponseFieldMapper { invoke(it) }
  }
}
