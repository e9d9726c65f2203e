/*
 * Sends a GraphQL mutation that creates a billing account from a CreateBillingAccountInput and
 * turns the server's reply into typed Kotlin objects. On the way out, the variables object writes
 * the input under the key "input", and OperationRequestBodyComposer builds the request body around
 * the minified query document. On the way in, every parse overload ends in
 * SimpleOperationResponseParser, which reads the reply through Data.Mapper. Data reads
 * createBillingAccount, and CreateBillingAccount reads __typename before passing the same reader
 * to Fragments for the BillingAccountDetails fragment; each marshaller walks this same path to
 * write the objects back out.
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
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.elbedor.fi.graphql.fragment.BillingAccountDetails
import com.elbedor.fi.graphql.type.CreateBillingAccountInput
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Data is both the raw and the wrapped result type, so wrapData can hand back its argument
 * unchanged.
 */
data class CreateBillingAccountMutation(
  val input: CreateBillingAccountInput
) : Mutation<CreateBillingAccountMutation.Data, CreateBillingAccountMutation.Data, Operation.Variables> {
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = Data.Mapper()

  override fun parse(
    source: BufferedSource,
    scalarTypeAdapters: ScalarTypeAdapters
  ): Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * The bytes are copied into a fresh okio Buffer so that both byte forms share the single
   * BufferedSource path; the overloads without adapters pass ScalarTypeAdapters.DEFAULT.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = parse(Buffer().write(byteString), scalarTypeAdapters)

  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * Both default request-body overloads include the full query text and turn off automatic
   * persisted queries; only the three-argument overload lets the caller choose either flag.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(
          operation = this,
          autoPersistQueries = false,
          withQueryDocument = true,
          scalarTypeAdapters = scalarTypeAdapters
      )

  override fun composeRequestBody(): ByteString = OperationRequestBodyComposer.compose(
      operation = this,
      autoPersistQueries = false,
      withQueryDocument = true,
      scalarTypeAdapters = ScalarTypeAdapters.DEFAULT
  )

  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(
      operation = this,
      autoPersistQueries = autoPersistQueries,
      withQueryDocument = withQueryDocument,
      scalarTypeAdapters = scalarTypeAdapters
  )

  /**
   * Built when the mutation is constructed and reads the input property, so valueMap and
   * marshaller both expose the single key "input", which matches $input in the query text.
   */
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      put("input", input)
    }

    // The input is written as a nested object through its own marshaller rather than as a scalar.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller {
      writer ->
      writer.writeObject("input", input.marshaller())
    }
  }

  data class Data(
    val createBillingAccount: CreateBillingAccount
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeObject(RESPONSE_FIELDS[0], createBillingAccount.marshaller())
    }

    companion object {
      /**
       * The argument map says the field's input argument is taken from the variable named "input"
       * and is not a literal value; false marks the field as non-null.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject(
            "createBillingAccount",
            "createBillingAccount",
            mapOf<String, Any?>(
              "input" to mapOf<String, Any?>(
                "kind" to "Variable",
                "variableName" to "input"
              )
            ),
            false,
            null
        )
      )

      /**
       * The field is declared non-null, so if readObject yields null, the !! throws and parsing
       * fails instead of producing a Data with a missing account.
       */
      operator fun invoke(reader: ResponseReader) = Data(
          createBillingAccount = reader.readObject<CreateBillingAccount>(RESPONSE_FIELDS[0]) {
            reader -> CreateBillingAccount.invoke(reader)
          }!!
      )

      fun Mapper() = ResponseFieldMapper<Data> {
        reader -> Data.invoke(reader)
      }
    }
  }

  /**
   * __typename defaults to "BillingAccount", so building one by hand needs only the fragments.
   */
  data class CreateBillingAccount(
    val __typename: String = "BillingAccount",
    val fragments: Fragments
  ) {
    /**
     * __typename is written first, and the fragment marshaller then writes into the same writer,
     * so the fragment's fields end up flat on this object.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(it)
    }

    data class Fragments(
      val billingAccountDetails: BillingAccountDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
        it.writeFragment(billingAccountDetails.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment(
              "__typename",
              "__typename",
              null
          )
        )

        /**
         * Reading the fragment with !! means that a reply from which BillingAccountDetails cannot
         * be read makes parsing throw.
         */
        operator fun invoke(reader: ResponseReader) = Fragments(
            billingAccountDetails = reader.readFragment<BillingAccountDetails>(RESPONSE_FIELDS[0]) {
              reader -> BillingAccountDetails.invoke(reader)
            }!!
        )

        fun Mapper() = ResponseFieldMapper<Fragments> {
          reader -> Fragments.invoke(reader)
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * Fragments receives the same reader as this object, so the fragment fields come from the
       * same JSON object as __typename and not from a nested one.
       */
      operator fun invoke(reader: ResponseReader) = CreateBillingAccount(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          fragments = Fragments.invoke(reader)
      )

      fun Mapper() = ResponseFieldMapper<CreateBillingAccount> {
        reader -> CreateBillingAccount.invoke(reader)
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "bb71479107b968292f951339247d3b158717b7ca3143eaddbbc4e6f804c439c1"

    /**
     * Minified once, when the companion is initialised. The fragment definitions are sent along
     * because the mutation spreads BillingAccountDetails, which spreads BillingInfoDetails,
     * AddressDetails and SubscriptionDetails, and BillingInfoDetails spreads the card-details
     * fragment; a GraphQL document must define every fragment it spreads. trimMargin removes the
     * leading '|' margins, and ${'$'} puts a literal dollar sign into the raw string.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
      """
      |mutation CreateBillingAccount(${'$'}input: CreateBillingAccountInput!) {
      |  createBillingAccount(input: ${'$'}input) {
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
     * Matches the operation name written in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "CreateBillingAccount"
    }
  }
}
