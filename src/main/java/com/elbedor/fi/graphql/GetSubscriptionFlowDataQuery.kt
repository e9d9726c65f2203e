package com.elbedor.fi.graphql

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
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
import com.elbedor.fi.graphql.fragment.SubscriptionOptionDetails
import com.elbedor.fi.graphql.type.CustomType
import java.io.IOException
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

data class GetSubscriptionFlowDataQuery(
  val moduleId: String
) : Query<GetSubscriptionFlowDataQuery.Data, GetSubscriptionFlowDataQuery.Data, Operation.Variables> {
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Data is both the raw and the wrapped type, so nothing is transformed.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Each response object is mapped by Data's invoke, which in turn builds the nested types.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { Data(it) }

  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * The bytes are wrapped in a Buffer so both parse paths share the BufferedSource parser.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * These defaults send the full document and do not use automatic persisted queries.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  override fun composeRequestBody(): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument,
      scalarTypeAdapters)

  /**
   * Transient keeps this derived object out of Java serialization. It only closes over moduleId,
   * so it adds no state of its own.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // The keys here and in the marshaller must match the $moduleId declaration in QUERY_DOCUMENT,
    // or the server receives no value for the required argument.
    override fun valueMap(): Map<String, Any> = mutableMapOf<String, Any>(
        "moduleId" to moduleId
        )

    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller {
      writer ->
        writer.writeString("moduleId", moduleId)
        
    }
  }

  data class BillingAccount(
    val __typename: String = "BillingAccount",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        // Fragment fields are written into the same writer after __typename, so they sit flat
        // beside it in one object, matching how Fragments reads them back.
        fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * __typename is read before the fragment so the fragment is matched against the object's
       * concrete type.
       */
      operator fun invoke(reader: ResponseReader): BillingAccount = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments.invoke(reader)
        BillingAccount(__typename, fragments)
      }
    }

    data class Fragments(
      val billingAccountDetails: BillingAccountDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
        writer ->
        writer.writeFragment( billingAccountDetails.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          // The fragment's fields are read from this same object, not from a nested key. If the
          // reader yields no fragment, `!!` throws.
          val billingAccountDetails = readFragment(RESPONSE_FIELDS[0]) { reader ->
            BillingAccountDetails.invoke(reader)
          }!!
          Fragments(billingAccountDetails)
        }
      }
    }
  }

  data class CurrentUser(
    val __typename: String = "User",
    val id: String,
    val billingAccount: BillingAccount?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
        // With no account, a null object is written for the field.
        writer.writeObject(RESPONSE_FIELDS[2], billingAccount?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forObject("billingAccount", "billingAccount", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): CurrentUser = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // id is declared as the ID custom type, so it is read through the scalar adapters. The
        // cast is needed because the array holds plain ResponseField.
        val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        // billingAccount is nullable in the response fields, so a missing account leaves it null
        // instead of throwing.
        val billingAccount = readObject<BillingAccount>(RESPONSE_FIELDS[2]) { reader ->
          BillingAccount.invoke(reader)
        }
        CurrentUser(__typename, id, billingAccount)
      }
    }
  }

  data class AvailableSubscriptionOption(
    val __typename: String = "SubscriptionOption",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): AvailableSubscriptionOption = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments.invoke(reader)
        AvailableSubscriptionOption(__typename, fragments)
      }
    }

    data class Fragments(
      val subscriptionOptionDetails: SubscriptionOptionDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
        writer ->
          writer.writeFragment( subscriptionOptionDetails.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          val subscriptionOptionDetails = readFragment(RESPONSE_FIELDS[0]) { reader ->
            SubscriptionOptionDetails.invoke(reader)
          }!!
          Fragments(subscriptionOptionDetails)
        }
      }
    }
  }

  /**
   * The deprecated list is still requested and non-null, so a server that returns null for it
   * fails parsing.
   */
  data class Data(
    val currentUser: CurrentUser,
    @Deprecated(
        message = "Used for legacy in-app subscription purchasing. Use Device.purchasableSubscriptionOptions instead."
    )
    val availableSubscriptionOptions: List<AvailableSubscriptionOption>
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      writer ->
        writer.writeObject(RESPONSE_FIELDS[0], currentUser.marshaller())
        // The list writer lambda receives a nullable list, hence the safe call.
        writer.writeList(RESPONSE_FIELDS[1], availableSubscriptionOptions) { value, listItemWriter ->
          value?.forEach {
            listItemWriter.writeObject(it.marshaller())
          }
        }
    }

    companion object {
      /**
       * The argument map marks moduleId as a variable, so its value comes from this query's
       * variables when the field is resolved. The name must match valueMap and the query document.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("currentUser", "currentUser", null, false, null),
        ResponseField.forList("availableSubscriptionOptions", "availableSubscriptionOptions", mapOf(
          "moduleId" to mapOf(
            "kind" to "Variable",
            "variableName" to "moduleId"
          )
        ), false, null)
          )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val currentUser = readObject<CurrentUser>(RESPONSE_FIELDS[0]) { reader ->
          CurrentUser.invoke(reader)
        }!!
        // The list and every item are required here, so a null list or a null option makes `!!`
        // throw and the whole Data fails to parse instead of giving a partial list.
        val availableSubscriptionOptions = readList<AvailableSubscriptionOption>(RESPONSE_FIELDS[1]) { reader ->
          reader.readObject<AvailableSubscriptionOption> { reader ->
            AvailableSubscriptionOption.invoke(reader)
          }
        }!!.map { it!! }
        Data(currentUser, availableSubscriptionOptions)
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "d4805b601b3bf7f97e09bfa8338065945f5f5e2eafae9af8e15a2d89f67bb429"

    /**
     * ${'$'} yields a literal dollar sign, because a bare $ would start a Kotlin string template.
     * Every fragment spread needs its definition in this same document. The text is minified
     * before use, so its layout does not matter.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |query GetSubscriptionFlowData(${'$'}moduleId: String!) {
          |  currentUser {
          |    __typename
          |    id
          |    billingAccount {
          |      __typename
          |      ...BillingAccountDetails
          |    }
          |  }
          |  availableSubscriptionOptions(moduleId: ${'$'}moduleId) {
          |    __typename
          |    ...SubscriptionOptionDetails
          |  }
          |}
          |fragment SubscriptionOptionDetails on SubscriptionOption {
          |  __typename
          |  sku
          |  name
          |  priceInCents
          |  billingCadence
          |  displayedRate
          |  displayedRateUnit
          |  featured
          |  savings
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

    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "GetSubscriptionFlowData"
    }
  }
}
