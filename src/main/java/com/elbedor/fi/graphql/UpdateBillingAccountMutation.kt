/*
 * Defines a GraphQL mutation operation that sends a BillingAccountInput and reads back the updated
 * billing account through the BillingAccountDetails fragment. The outer class supplies the query
 * text, the variables and the request-body composition, and its parse overloads all funnel into
 * one parser call. Parsing runs top-down: Data reads the updateBillingAccount object,
 * UpdateBillingAccount reads its __typename, and Fragments hands the same reader to
 * BillingAccountDetails. Each nested type also has a marshaller that writes the same shape back
 * out.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.elbedor.fi.graphql.fragment.BillingAccountDetails
import com.elbedor.fi.graphql.type.BillingAccountInput
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

data class UpdateBillingAccountMutation(
  val input: BillingAccountInput
) : Mutation<UpdateBillingAccountMutation.Data, UpdateBillingAccountMutation.Data, Operation.Variables> {
  /**
   * Transient keeps this anonymous object, which captures input, out of Java serialization of the
   * data class.
   */
  @Transient
  private val variables = object : Operation.Variables() {
    // The key "input" must match the $input variable declared in QUERY_DOCUMENT, or the server
    // would see an unbound variable.
    override fun valueMap(): Map<String, Any> = mapOf(
      "input" to input
    )

    // Serializes the input object under the same variable name by delegating to
    // BillingAccountInput's own marshaller.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
      writer.writeObject("input", input.marshaller())
    }
  }

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Data is both the parsed and the wrapped type, so no conversion is needed.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun responseFieldMapper(): ResponseFieldMapper<Data> =
      ResponseFieldMapper { responseReader ->
        Data(responseReader)
      }

  /**
   * Every other parse overload ends here, and the parser builds Data through responseFieldMapper.
   */
  override fun parse(responseBody: BufferedSource,
      scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(responseBody, this, scalarTypeAdapters)

  /**
   * Copies the bytes into a fresh okio Buffer so the BufferedSource overload can read them.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = parse(Buffer().write(byteString), scalarTypeAdapters)

  override fun parse(responseBody: BufferedSource): Response<Data> =
      parse(responseBody, ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * Passing false, true means no automatic persisted-query mode and the full query document is
   * included in the body.
   */
  override fun composeRequestBody(): ByteString = composeRequestBody(false, true,
      ScalarTypeAdapters.DEFAULT)

  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      composeRequestBody(false, true, scalarTypeAdapters)

  override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean,
        scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(
        operation = this,
        autoPersistQueries = autoPersistQueries,
        withQueryDocument = withQueryDocument,
        scalarTypeAdapters = scalarTypeAdapters
      )

  override fun name(): OperationName = OPERATION_NAME

  override fun operationId(): String = OPERATION_ID

  data class Data(
    val updateBillingAccount: UpdateBillingAccount
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], updateBillingAccount.marshaller())
    }

    companion object {
      /**
       * The argument map makes the field's input argument refer to the operation variable named
       * input rather than a literal value; false marks the field non-optional.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("updateBillingAccount", "updateBillingAccount", mapOf<String, Any>("input" to
            mapOf<String, Any>("kind" to "Variable", "variableName" to "input")), false, null)
      )

      /**
       * If the response holds null for updateBillingAccount, the non-null assertion throws instead
       * of building a Data.
       */
      operator fun invoke(reader: ResponseReader): Data = Data(
        updateBillingAccount = reader.readObject(RESPONSE_FIELDS[0]) { reader ->
          UpdateBillingAccount(reader)
        }!!
      )

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { responseReader ->
        Data(responseReader)
      }
    }
  }

  data class UpdateBillingAccount(
    val __typename: String = "BillingAccount",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The fragment's fields are written into the same writer, so they sit beside __typename in
      // one flat object rather than nested.
      fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * __typename and the fragment are both read from this one reader, matching the flat layout
       * written by marshaller.
       */
      operator fun invoke(reader: ResponseReader): UpdateBillingAccount = UpdateBillingAccount(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        fragments = Fragments(reader)
      )

      fun Mapper(): ResponseFieldMapper<UpdateBillingAccount> = ResponseFieldMapper { responseReader ->
        UpdateBillingAccount(responseReader)
      }
    }

    data class Fragments(
      val billingAccountDetails: BillingAccountDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(billingAccountDetails.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * A null fragment result throws here, so Fragments always holds a BillingAccountDetails.
         */
        operator fun invoke(reader: ResponseReader): Fragments = Fragments(
          billingAccountDetails = reader.readFragment(RESPONSE_FIELDS[0]) { reader ->
            BillingAccountDetails(reader)
          }!!
        )

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { responseReader ->
          Fragments(responseReader)
        }
      }
    }
  }

  companion object {
    /**
     * Fixed identifier returned by operationId().
     */
    const val OPERATION_ID: String =
        "3533b4b87f3750b3ea1d8a1739853a0fe4ffc96f4a3b9cc287d25eee3524df05"

    /**
     * The document has to carry every fragment it reaches, directly or through other fragments,
     * because the server rejects undefined fragment spreads. ${'$'} puts a literal dollar sign
     * into the raw string, trimMargin strips the leading bars, and the result is minified once
     * when the companion object is initialized.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
      |mutation UpdateBillingAccount(${'$'}input: BillingAccountInput!) {
      |  updateBillingAccount(input: ${'$'}input) {
      |    __typename
      |    ...BillingAccountDetails
      |  }
      |}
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
      |fragment BillingInfoDetails on BillingInfo {
      |  __typename
      |  firstName
      |  lastName
      |  address {
      |    __typename
      |    ...AddressDetails
      |  }
      |  paymentInfo {
      |    __typename
      |    ... on ObfuscatedCardInfo {
      |      ...ObfuscatedCardDetails
      |    }
      |    ... on PayPalInfo {
      |      billingAgreementId
      |    }
      |  }
      |}
      |fragment AddressDetails on Address {
      |  __typename
      |  line1
      |  line2
      |  city
      |  state
      |  country
      |  zip
      |}
      |fragment ObfuscatedCardDetails on ObfuscatedCardInfo {
      |  __typename
      |  lastFour
      |  type
      |  month
      |  year
      |}
      |fragment SubscriptionDetails on BillingSubscription {
      |  __typename
      |  id
      |  state
      |  name
      |  code
      |  quantity
      |  unitAmountInCents
      |}
      """.trimMargin()
      )

    /**
     * Its name matches the operation name written in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "UpdateBillingAccount"
    }
  }
}
