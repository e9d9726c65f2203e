/*
 * Holds one SubscriptionOption entry from a GraphQL response: its price, billing cadence, display
 * strings and optional savings text. The companion's RESPONSE_FIELDS array gives each field an
 * index. invoke reads a ResponseReader by those indices, and marshaller writes by the same ones.
 * Adding or reordering a field therefore means changing the array, both methods and
 * FRAGMENT_DEFINITION together. Mapper adapts invoke to the ResponseFieldMapper interface.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.type.BillingCadence

/**
 * __typename defaults to the schema type name, so code that builds an instance directly can leave
 * it out; savings is the only nullable property.
 */
data class SubscriptionOptionDetails(
  val __typename: String = "SubscriptionOption",
  val sku: String,
  val name: String,
  val priceInCents: Int,
  val billingCadence: BillingCadence,
  val displayedRate: String,
  val displayedRateUnit: String,
  val featured: Boolean,
  val savings: String?
) : GraphqlFragment {
  override fun marshaller(): ResponseFieldMarshaller =
      ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeString(RESPONSE_FIELDS[1], sku)
      writer.writeString(RESPONSE_FIELDS[2], name)
      writer.writeInt(RESPONSE_FIELDS[3], priceInCents)
      // billingCadence is written as its raw enum string, which matches the forEnum field declared
      // for index 4.
      writer.writeString(RESPONSE_FIELDS[4], billingCadence.rawValue)
      writer.writeString(RESPONSE_FIELDS[5], displayedRate)
      writer.writeString(RESPONSE_FIELDS[6], displayedRateUnit)
      writer.writeBoolean(RESPONSE_FIELDS[7], featured)
      // savings may be null and is written as it is, since its field is declared nullable.
      writer.writeString(RESPONSE_FIELDS[8], savings)
    }

  companion object {
    /**
     * The fourth argument is the nullable flag; only savings, at index 8, sets it to true.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forString("sku", "sku", null, false, null),
      ResponseField.forString("name", "name", null, false, null),
      ResponseField.forInt("priceInCents", "priceInCents", null, false, null),
      ResponseField.forEnum("billingCadence", "billingCadence", null, false, null),
      ResponseField.forString("displayedRate", "displayedRate", null, false, null),
      ResponseField.forString("displayedRateUnit", "displayedRateUnit", null, false, null),
      ResponseField.forBoolean("featured", "featured", null, false, null),
      ResponseField.forString("savings", "savings", null, true, null)
    )

    val FRAGMENT_DEFINITION: String =
        """fragment SubscriptionOptionDetails on SubscriptionOption {
      |  __typename
      |  sku
      |  name
      |  priceInCents
      |  billingCadence
      |  displayedRate
      |  displayedRateUnit
      |  featured
      |  savings
      |}""".trimMargin()

    /**
     * Each non-null field is forced with !!, so a missing value throws a NullPointerException.
     * savings is read without !! and may stay null.
     */
    operator fun invoke(reader: ResponseReader): SubscriptionOptionDetails {
      return SubscriptionOptionDetails(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          sku = reader.readString(RESPONSE_FIELDS[1])!!,
          name = reader.readString(RESPONSE_FIELDS[2])!!,
          priceInCents = reader.readInt(RESPONSE_FIELDS[3])!!,
          billingCadence =
              BillingCadence.safeValueOf(reader.readString(RESPONSE_FIELDS[4])!!),
          displayedRate = reader.readString(RESPONSE_FIELDS[5])!!,
          displayedRateUnit = reader.readString(RESPONSE_FIELDS[6])!!,
          featured = reader.readBoolean(RESPONSE_FIELDS[7])!!,
          savings = reader.readString(RESPONSE_FIELDS[8])
      )
    }

    fun Mapper(): ResponseFieldMapper<SubscriptionOptionDetails> = ResponseFieldMapper.invoke {
      SubscriptionOptionDetails(it)
    }
  }
}
