/*
 * Converts the BillingInfo part of a GraphQL response to and from Kotlin data classes. In each
 * class a companion invoke reads fields from a ResponseReader, and a marshaller writes the same
 * fields back through a ResponseWriter. Both address their fields by index into that class's
 * RESPONSE_FIELDS array. Reading starts at BillingInfoDetails.invoke, which descends into address
 * and paymentInfo. The payment object splits into a card branch and a PayPal branch, chosen by the
 * response typename. Address and the card branch read their nested fields through other fragment
 * types, using the same reader.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter

/**
 * Holds one BillingInfo result; firstName, lastName, address and paymentInfo are non-null because
 * invoke force-unwraps each one when reading.
 */
data class BillingInfoDetails(
  val __typename: String = "BillingInfo",
  val firstName: String,
  val lastName: String,
  val address: Address,
  val paymentInfo: PaymentInfo
) : GraphqlFragment {
  /**
   * Writes the fields in RESPONSE_FIELDS order, so indexes 3 and 4 must stay the address and
   * paymentInfo object fields; each nested object writes itself through its own marshaller.
   */
  override fun marshaller(): ResponseFieldMarshaller {
    return ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeString(RESPONSE_FIELDS[1], firstName)
      writer.writeString(RESPONSE_FIELDS[2], lastName)
      writer.writeObject(RESPONSE_FIELDS[3], address.marshaller())
      writer.writeObject(RESPONSE_FIELDS[4], paymentInfo.marshaller())
    }
  }

  /**
   * Wraps the address object: its typename plus the fields spread in from AddressDetails, which
   * are kept in Fragments.
   */
  data class Address(
    val __typename: String = "Address",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        // The fragment fields go into the same writer as the typename, not into a nested object,
        // matching how Fragments.invoke reads them from the same reader.
        fragments.marshaller().marshal(writer)
      }
    }

    data class Fragments(
      val addressDetails: AddressDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller { writer ->
          writer.writeFragment(addressDetails.marshaller())
        }
      }

      companion object {
        /**
         * A single fragment field keyed on __typename with no type condition, so the
         * AddressDetails spread is read for every address.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          // The !! turns a null fragment result into a NullPointerException, so the whole read
          // fails instead of yielding a partial address.
          val addressDetails = reader.readFragment<AddressDetails>(RESPONSE_FIELDS[0]) {
            com.elbedor.fi.graphql.fragment.AddressDetails.invoke(it)
          }!!

          return Fragments(addressDetails)
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper {
          Fragments.invoke(it)
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * Reads the typename, then passes the same reader to Fragments rather than a child reader,
       * because the spread fields sit in the address object itself.
       */
      operator fun invoke(reader: ResponseReader): Address {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments.invoke(reader)

        return Address(__typename, fragments)
      }

      fun Mapper(): ResponseFieldMapper<Address> = ResponseFieldMapper {
        Address.invoke(it)
      }
    }
  }

  /**
   * Common type for both payment branches, so each exposes its marshaller through one interface.
   */
  interface PaymentInfoPaymentInfo {
    fun marshaller(): ResponseFieldMarshaller
  }

  /**
   * Card branch of paymentInfo; like Address, it holds only its typename and one spread fragment.
   */
  data class AsObfuscatedCardInfo(
    val __typename: String = "ObfuscatedCardInfo",
    val fragments: Fragments
  ) : PaymentInfoPaymentInfo {
    override fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        fragments.marshaller().marshal(writer)
      }
    }

    data class Fragments(
      val obfuscatedCardDetails: ObfuscatedCardDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller { writer ->
          writer.writeFragment(obfuscatedCardDetails.marshaller())
        }
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          // As with the address spread, a null result is forced with !! and throws.
          val obfuscatedCardDetails = reader.readFragment<ObfuscatedCardDetails>(RESPONSE_FIELDS[0]) {
            com.elbedor.fi.graphql.fragment.ObfuscatedCardDetails.invoke(it)
          }!!

          return Fragments(obfuscatedCardDetails)
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper {
          Fragments.invoke(it)
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): AsObfuscatedCardInfo {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments.invoke(reader)

        return AsObfuscatedCardInfo(__typename, fragments)
      }

      fun Mapper(): ResponseFieldMapper<AsObfuscatedCardInfo> = ResponseFieldMapper {
        AsObfuscatedCardInfo.invoke(it)
      }
    }
  }

  /**
   * PayPal branch of paymentInfo; its only field of its own is billingAgreementId, which may be
   * absent.
   */
  data class AsPayPalInfo(
    val __typename: String = "PayPalInfo",
    val billingAgreementId: String?
  ) : PaymentInfoPaymentInfo {
    override fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        writer.writeString(RESPONSE_FIELDS[1], billingAgreementId)
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("billingAgreementId", "billingAgreementId", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): AsPayPalInfo {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // The field is declared nullable by the true argument in RESPONSE_FIELDS, so a null from
        // readString passes through without being unwrapped.
        val billingAgreementId = reader.readString(RESPONSE_FIELDS[1])

        return AsPayPalInfo(__typename, billingAgreementId)
      }

      fun Mapper(): ResponseFieldMapper<AsPayPalInfo> = ResponseFieldMapper {
        AsPayPalInfo.invoke(it)
      }
    }
  }

  /**
   * Each branch is filled only when the response typename matches its type condition, so for a
   * PayPalInfo typename only asPayPalInfo is expected to be set.
   */
  data class PaymentInfo(
    val __typename: String = "PaymentInfo",
    val asObfuscatedCardInfo: AsObfuscatedCardInfo?,
    val asPayPalInfo: AsPayPalInfo?
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        // Both branch marshallers are passed; the safe call turns the absent branch's marshaller
        // into null.
        writer.writeFragment(asObfuscatedCardInfo?.marshaller())
        writer.writeFragment(asPayPalInfo?.marshaller())
      }
    }

    companion object {
      /**
       * Index 0 is the plain typename; indexes 1 and 2 are fragment fields that differ only by
       * their type conditions, so their order must match the reads in invoke.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forFragment("__typename", "__typename",
          listOf<ResponseField.Condition>(ResponseField.Condition.typeCondition(arrayOf("ObfuscatedCardInfo")))
        ),
        ResponseField.forFragment("__typename", "__typename",
          listOf<ResponseField.Condition>(ResponseField.Condition.typeCondition(arrayOf("PayPalInfo")))
        )
      )

      operator fun invoke(reader: ResponseReader): PaymentInfo {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // There is no !! here, so a branch whose condition does not match leaves its property null
        // instead of failing.
        val asObfuscatedCardInfo = reader.readFragment<AsObfuscatedCardInfo>(RESPONSE_FIELDS[1]) {
          AsObfuscatedCardInfo.invoke(it)
        }
        val asPayPalInfo = reader.readFragment<AsPayPalInfo>(RESPONSE_FIELDS[2]) {
          AsPayPalInfo.invoke(it)
        }

        return PaymentInfo(__typename, asObfuscatedCardInfo, asPayPalInfo)
      }

      fun Mapper(): ResponseFieldMapper<PaymentInfo> = ResponseFieldMapper {
        PaymentInfo.invoke(it)
      }
    }
  }

  companion object {
    /**
     * Indexes 0 to 4 line up with the reads in invoke and the writes in marshaller; inserting a
     * field in the middle shifts every later index in both.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forString("firstName", "firstName", null, false, null),
      ResponseField.forString("lastName", "lastName", null, false, null),
      ResponseField.forObject("address", "address", null, false, null),
      ResponseField.forObject("paymentInfo", "paymentInfo", null, false, null)
    )

    /**
     * The GraphQL text of this fragment; its selections mirror RESPONSE_FIELDS and the nested
     * classes, so a field added here also needs an entry there, plus a read and a write.
     */
    val FRAGMENT_DEFINITION: String = "fragment BillingInfoDetails on BillingInfo {\n" +
        "  __typename\n" + "  firstName\n" + "  lastName\n" + "  address {\n" +
        "    __typename\n" + "    ...AddressDetails\n" + "  }\n" + "  paymentInfo {\n" +
        "    __typename\n" + "    ... on ObfuscatedCardInfo {\n" +
        "      ...ObfuscatedCardDetails\n" + "    }\n" + "    ... on PayPalInfo {\n" +
        "      billingAgreementId\n" + "    }\n" + "  }\n" + "}"

    /**
     * Reads the top-level fields in index order; all five are required, and a null for any of them
     * throws through !!.
     */
    operator fun invoke(reader: ResponseReader): BillingInfoDetails {
      val __typename = reader.readString(RESPONSE_FIELDS[0])!!

      val firstName = reader.readString(RESPONSE_FIELDS[1])!!

      val lastName = reader.readString(RESPONSE_FIELDS[2])!!

      // readObject hands Address.invoke a reader for the nested address object.
      val address = reader.readObject<Address>(
          RESPONSE_FIELDS[3]
      ) {
        Address.invoke(it)
      }!!

      val paymentInfo = reader.readObject<PaymentInfo>(
          RESPONSE_FIELDS[4]
      ) {
        PaymentInfo.invoke(it)
      }!!

      return BillingInfoDetails(__typename, firstName, lastName, address, paymentInfo)
    }

    /**
     * Adapts invoke to the ResponseFieldMapper interface for callers that take a mapper instead of
     * a reader function.
     */
    fun Mapper(): ResponseFieldMapper<BillingInfoDetails> = ResponseFieldMapper {
      BillingInfoDetails.invoke(it)
    }
  }
}
