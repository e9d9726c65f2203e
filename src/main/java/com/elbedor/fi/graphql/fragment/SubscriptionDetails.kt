/*
 * Turns the BillingSubscription part of a GraphQL response into an immutable Kotlin value and
 * writes it back out. The companion's RESPONSE_FIELDS array gives each field a fixed position.
 * invoke reads from a ResponseReader by those indices, and marshaller writes by the same ones.
 * Because of that, the array, both methods and FRAGMENT_DEFINITION must change together. Mapper
 * wraps invoke for callers that expect a ResponseFieldMapper.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.type.BillingSubscriptionState
import com.elbedor.fi.graphql.type.CustomType

data class SubscriptionDetails(
  val __typename: String = "BillingSubscription",
  val id: String,
  val state: BillingSubscriptionState,
  val name: String,
  val code: String,
  val quantity: Int,
  val unitAmountInCents: Int
) : GraphqlFragment {
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The id is declared as the custom scalar CustomType.ID, so its field must be cast to
      // CustomTypeField to use the custom-type write path.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      // The enum is written as its raw string, which is the same form invoke turns back into a
      // BillingSubscriptionState.
      writer.writeString(RESPONSE_FIELDS[2], state.rawValue)
      writer.writeString(RESPONSE_FIELDS[3], name)
      writer.writeString(RESPONSE_FIELDS[4], code)
      writer.writeInt(RESPONSE_FIELDS[5], quantity)
      writer.writeInt(RESPONSE_FIELDS[6], unitAmountInCents)
    }

  companion object {
    /**
     * This index order is shared by invoke and marshaller; the false flag in every entry marks
     * each field as non-nullable.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
      ResponseField.forEnum("state", "state", null, false, null),
      ResponseField.forString("name", "name", null, false, null),
      ResponseField.forString("code", "code", null, false, null),
      ResponseField.forInt("quantity", "quantity", null, false, null),
      ResponseField.forInt("unitAmountInCents", "unitAmountInCents", null, false, null)
    )

    val FRAGMENT_DEFINITION: String =
        """fragment SubscriptionDetails on BillingSubscription {
      |  __typename
      |  id
      |  state
      |  name
      |  code
      |  quantity
      |  unitAmountInCents
      |}""".trimMargin()

    /**
     * Every read is forced with !!, so a null in any field throws a NullPointerException and no
     * object is built.
     */
    operator fun invoke(reader: ResponseReader): SubscriptionDetails {
      return SubscriptionDetails(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as
          ResponseField.CustomTypeField)!!,
          state =
              BillingSubscriptionState.safeValueOf(reader.readString(RESPONSE_FIELDS[2])!!),
          name = reader.readString(RESPONSE_FIELDS[3])!!,
          code = reader.readString(RESPONSE_FIELDS[4])!!,
          quantity = reader.readInt(RESPONSE_FIELDS[5])!!,
          unitAmountInCents = reader.readInt(RESPONSE_FIELDS[6])!!
      )
    }

    fun Mapper(): ResponseFieldMapper<SubscriptionDetails> = ResponseFieldMapper.invoke {
      SubscriptionDetails(it)
    }
  }
}
