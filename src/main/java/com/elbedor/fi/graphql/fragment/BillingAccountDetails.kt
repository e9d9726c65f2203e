/*
 * Converts a GraphQL BillingAccount fragment between Apollo's response reader and writer and
 * immutable Kotlin data classes. Reading starts at the companion invoke(reader), which reads each
 * field by its index in RESPONSE_FIELDS and hands nested objects to BillingInfo, Address and
 * Subscription. Each of those reads its __typename and then passes the same reader to its
 * Fragments, which reads one nested fragment type. Writing mirrors reading: each marshaller()
 * writes its fields under the same RESPONSE_FIELDS entries and calls down into nested marshallers,
 * so reader, writer and array order must stay in step.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter

data class BillingAccountDetails(
  val __typename: String = "BillingAccount",
  val code: String,
  val firstName: String?,
  val lastName: String?,
  val email: String?,
  val billingInfo: BillingInfo?,
  val address: Address?,
  val subscriptions: List<Subscription>
) : GraphqlFragment {
  /**
   * Writes each property under the field at the same index invoke reads it from. When billingInfo
   * or address is null, the safe call gives writeObject a null marshaller in its place.
   */
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
    writer.writeString(RESPONSE_FIELDS[0], __typename)
    writer.writeString(RESPONSE_FIELDS[1], code)
    writer.writeString(RESPONSE_FIELDS[2], firstName)
    writer.writeString(RESPONSE_FIELDS[3], lastName)
    writer.writeString(RESPONSE_FIELDS[4], email)
    writer.writeObject(RESPONSE_FIELDS[5], billingInfo?.marshaller())
    writer.writeObject(RESPONSE_FIELDS[6], address?.marshaller())
    // The null check guards the lambda's nullable parameter. Each subscription is written as an
    // object through its own marshaller, in list order.
    writer.writeList(RESPONSE_FIELDS[7], subscriptions) { value, listItemWriter ->
      if (value != null) {
        for (item in value) {
          listItemWriter.writeObject(item.marshaller())
        }
      }
    }
  }

  /**
   * Holds a nested billing object whose data beyond __typename comes entirely from the
   * BillingInfoDetails fragment.
   */
  data class BillingInfo(
    val __typename: String = "BillingInfo",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The fragment marshaller writes into the same writer right after __typename, so its fields
      // share this object's level rather than forming a further nested object.
      fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): BillingInfo {
        // The non-null assertion throws NullPointerException when the response has no __typename,
        // which matches the field being declared non-nullable.
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // Reads from the same reader as __typename, so the fragment's fields are expected in this
        // same object.
        val fragments = Fragments.invoke(reader)
        return BillingInfo(__typename, fragments)
      }

      /**
       * Wraps invoke as a ResponseFieldMapper for callers that take a mapper instead of a
       * function.
       */
      fun Mapper(): ResponseFieldMapper<BillingInfo> = ResponseFieldMapper {
        invoke(it)
      }
    }

    data class Fragments(
      val billingInfoDetails: BillingInfoDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(billingInfoDetails.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          // The non-null assertion makes a missing BillingInfoDetails fragment fail with
          // NullPointerException instead of producing a partial object.
          val billingInfoDetails = reader.readFragment<BillingInfoDetails>(RESPONSE_FIELDS[0]) {
            BillingInfoDetails.invoke(it)
          }!!
          return Fragments(billingInfoDetails)
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { invoke(it) }
      }
    }
  }

  /**
   * Follows the same pattern as BillingInfo, with AddressDetails as its only fragment.
   */
  data class Address(
    val __typename: String = "Address",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Address {
        // A missing __typename throws here, just as it does in BillingInfo.
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments.invoke(reader)
        return Address(__typename, fragments)
      }

      fun Mapper(): ResponseFieldMapper<Address> = ResponseFieldMapper {
        invoke(it)
      }
    }

    data class Fragments(
      val addressDetails: AddressDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(addressDetails.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          // A null fragment result throws here, so every Address carries an AddressDetails.
          val addressDetails = reader.readFragment<AddressDetails>(RESPONSE_FIELDS[0]) {
            AddressDetails.invoke(it)
          }!!
          return Fragments(addressDetails)
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { invoke(it) }
      }
    }
  }

  /**
   * Follows the same pattern as BillingInfo, with SubscriptionDetails as its only fragment; one
   * instance is created for each element of the subscriptions list.
   */
  data class Subscription(
    val __typename: String = "BillingSubscription",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Subscription {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments.invoke(reader)
        return Subscription(__typename, fragments)
      }

      fun Mapper(): ResponseFieldMapper<Subscription> = ResponseFieldMapper {
        invoke(it)
      }
    }

    data class Fragments(
      val subscriptionDetails: SubscriptionDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(subscriptionDetails.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          // A null fragment result throws here, so every Subscription carries a
          // SubscriptionDetails.
          val subscriptionDetails = reader.readFragment<SubscriptionDetails>(RESPONSE_FIELDS[0])
              {
            SubscriptionDetails.invoke(it)
          }!!
          return Fragments(subscriptionDetails)
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { invoke(it) }
      }
    }
  }

  companion object {
    /**
     * trimMargin strips everything up to and including each leading '|', which leaves the plain
     * fragment text. The text spreads three named fragments that it does not define itself.
     */
    val FRAGMENT_DEFINITION: String = """
        |fragment BillingAccountDetails on BillingAccount {
        |  __typename
        |  code
        |  firstName
        |  lastName
        |  email
        |  billingInfo {
        |    __typename
        |    ...BillingInfoDetails
        |  }
        |  address {
        |    __typename
        |    ...AddressDetails
        |  }
        |  subscriptions {
        |    __typename
        |    ...SubscriptionDetails
        |  }
        |}
        """.trimMargin()

    /**
     * The fourth argument marks whether a field is nullable. firstName, lastName, email,
     * billingInfo and address are nullable; __typename, code and subscriptions are not, which
     * matches the non-null assertions in invoke.
     */
    private val RESPONSE_FIELDS = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forString("code", "code", null, false, null),
      ResponseField.forString("firstName", "firstName", null, true, null),
      ResponseField.forString("lastName", "lastName", null, true, null),
      ResponseField.forString("email", "email", null, true, null),
      ResponseField.forObject("billingInfo", "billingInfo", null, true, null),
      ResponseField.forObject("address", "address", null, true, null),
      ResponseField.forList("subscriptions", "subscriptions", null, false, null)
    )

    /**
     * Reads the fields in array order and builds the data class with them in constructor order.
     */
    operator fun invoke(reader: ResponseReader): BillingAccountDetails {
      val __typename = reader.readString(RESPONSE_FIELDS[0])!!
      val code = reader.readString(RESPONSE_FIELDS[1])!!
      val firstName = reader.readString(RESPONSE_FIELDS[2])
      val lastName = reader.readString(RESPONSE_FIELDS[3])
      val email = reader.readString(RESPONSE_FIELDS[4])
      // The result may be null and is stored as is, because billingInfo is nullable.
      val billingInfo = reader.readObject<BillingInfo>(RESPONSE_FIELDS[5]) { reader ->
        BillingInfo.invoke(reader)
      }
      val address = reader.readObject<Address>(RESPONSE_FIELDS[6]) { reader ->
        Address.invoke(reader)
      }
      // Non-null assertions apply to both the list and each element. For example, a list holding
      // one subscription object and then a null fails with NullPointerException at the second
      // element instead of dropping it.
      val subscriptions = reader.readList<Subscription>(RESPONSE_FIELDS[7]) { reader ->
        reader.readObject<Subscription> { reader ->
          Subscription.invoke(reader)
        }
      }!!.map { it!! }
      return BillingAccountDetails(__typename, code, firstName, lastName, email, billingInfo,
          address, subscriptions)
    }

    /**
     * Gives the top-level fragment the same mapper entry point as the nested types.
     */
    fun Mapper(): ResponseFieldMapper<BillingAccountDetails> = ResponseFieldMapper {
      invoke(it)
    }
  }
}
