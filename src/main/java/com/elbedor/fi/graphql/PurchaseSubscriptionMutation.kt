/*
 * Defines an Apollo GraphQL mutation that sends a PurchaseSubscriptionInput and reads back the
 * resulting device through the DeviceDetails fragment. The operation exposes a minified query
 * document, a fixed operation id and a name, and wraps the input as variables serialized under
 * "input". Request bodies are built by OperationRequestBodyComposer. Responses go through
 * SimpleOperationResponseParser, which uses responseFieldMapper: Data.invoke reads
 * purchaseSubscription, and PurchaseSubscription.invoke reads __typename before handing the same
 * reader to Fragments.invoke. Each nested type's marshaller writes the same fields back in the
 * same order.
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
import com.elbedor.fi.graphql.fragment.DeviceDetails
import com.elbedor.fi.graphql.type.PurchaseSubscriptionInput
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * As a data class, equality, hashCode and copy depend only on input, because variables is not a
 * constructor property.
 */
data class PurchaseSubscriptionMutation(
  val input: PurchaseSubscriptionInput) : Mutation<PurchaseSubscriptionMutation.Data, PurchaseSubscriptionMutation.Data,
    Operation.Variables> {
  /**
   * Built once per instance from input and marked transient, so serialization skips it.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // The "input" key must match the $input variable declared in QUERY_DOCUMENT, or the server
    // receives no value for it.
    override fun valueMap(): Map<String, Any?> = mapOf(
      "input" to input
    )

    // Delegates to the input type's own marshaller, so its fields are written as a nested JSON
    // object under "input".
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
      writer.writeObject("input", input.marshaller())
    }
  }

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * The parser calls this mapper with a reader positioned on the response "data" object.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { responseReader ->
    Data.invoke(responseReader)
  }

  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Wraps the bytes in an okio Buffer so this overload shares the BufferedSource parsing path.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * Always sends the full query text and never switches to automatic persisted queries.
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

  /**
   * The only overload that lets callers choose automatic persisted queries or leave out the query
   * text.
   */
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
   * Returns the fixed id string from the companion object unchanged.
   */
  override fun operationId(): String = OPERATION_ID

  /**
   * Returns data as is, because Data is already the response type.
   */
  override fun wrapData(data: Data?): Data? = data

  data class Data(
    val purchaseSubscription: PurchaseSubscription
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], purchaseSubscription.marshaller())
    }

    companion object {
      /**
       * The argument map ties the field's input argument to the operation variable "input"; false
       * marks the field as non-optional, and null means no skip or include conditions.
       */
      private val RESPONSE_FIELDS = arrayOf(
          ResponseField.forObject(
          "purchaseSubscription",
          "purchaseSubscription",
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

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        // The !! throws a NullPointerException if the server returns null for
        // purchaseSubscription, matching the field's non-optional declaration.
        val purchaseSubscription = readObject<PurchaseSubscription>(RESPONSE_FIELDS[0]) { reader ->
          PurchaseSubscription.invoke(reader)
        }!!
        Data(
          purchaseSubscription = purchaseSubscription
        )
      }

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { responseReader ->
        Data.invoke(responseReader)
      }
    }
  }

  /**
   * __typename defaults to "Device", the type the DeviceDetails fragment is declared on.
   */
  data class PurchaseSubscription(
    val __typename: String = "Device",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The fragment's fields go into the same writer after __typename, so they stay flat in one
      // JSON object and are not nested.
      fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val deviceDetails: DeviceDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(deviceDetails.marshaller())
      }

      companion object {
        /**
         * The fragment is matched against the object's __typename, and no conditions are attached.
         */
        private val RESPONSE_FIELDS = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          // The !! throws if the reader returns null for the DeviceDetails fragment, for example
          // when the typename does not match Device.
          val deviceDetails = readFragment<DeviceDetails>(RESPONSE_FIELDS[0]) { reader ->
            DeviceDetails.invoke(reader)
          }!!
          Fragments(
            deviceDetails = deviceDetails
          )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { responseReader ->
          Fragments.invoke(responseReader)
        }
      }
    }

    companion object {
      /**
       * Only index 0 is read and written by this class.
       */
      private val RESPONSE_FIELDS = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): PurchaseSubscription = reader.run {
        // A missing or null __typename throws here, before any fragment fields are read.
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // Reuses the current reader instead of reading a child object, because the fragment's
        // fields sit in the same JSON object as __typename.
        val fragments = Fragments.invoke(reader)
        PurchaseSubscription(
          __typename = __typename,
          fragments = fragments
        )
      }

      fun Mapper(): ResponseFieldMapper<PurchaseSubscription> = ResponseFieldMapper { responseReader ->
        PurchaseSubscription.invoke(responseReader)
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "3124b00a604a41fd025bd0bbddcf10f785f1486a544e8278b69f2b4d197ea04b"

    /**
     * Minified once when the companion object is initialized. trimMargin removes the leading "|"
     * margins, and ${'$'} produces a literal $ inside the raw string.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
      """
      |mutation PurchaseSubscription(${'$'}input: PurchaseSubscriptionInput!) {
      |  purchaseSubscription(input: ${'$'}input) {
      |    __typename
      |    ...DeviceDetails
      |  }
      |}
      |fragment DeviceDetails on Device {
      |  __typename
      |  id
      |  moduleId
      |  info
      |  subscriptionId
      |  hasActiveSubscription
      |  hasSubscriptionOverride
      |  operationParams {
      |    __typename
      |    ...OperationParamsDetails
      |  }
      |  lastConnectionState(ignoreOffline: true) {
      |    __typename
      |    ...ConnectionStateDetails
      |  }
      |  ledColor {
      |    __typename
      |    ...LedColorDetails
      |  }
      |  availableLedColors {
      |    __typename
      |    ...LedColorDetails
      |  }
      |  capabilities
      |}
      |fragment OperationParamsDetails on OperationParams {
      |  __typename
      |  mode
      |  ledEnabled
      |  ledOffAt
      |}
      |fragment ConnectionStateDetails on ConnectionState {
      |  __typename
      |  date
      |  ... on ConnectedToUser {
      |    user {
      |      __typename
      |      ...UserDetails
      |    }
      |  }
      |  ... on ConnectedToBase {
      |    chargingBase {
      |      __typename
      |      id
      |    }
      |  }
      |  ... on ConnectedToCellular {
      |    signalStrengthPercent
      |  }
      |  ... on ConnectedToWifi {
      |    ssid
      |  }
      |  ... on UnknownConnectivity {
      |    unknownConnectivity
      |  }
      |}
      |fragment UserDetails on User {
      |  __typename
      |  id
      |  email
      |  firstName
      |  lastName
      |  phoneNumber
      |  fiNewsNotificationsEnabled
      |}
      |fragment LedColorDetails on LedColor {
      |  __typename
      |  ledColorCode
      |  hexCode
      |  name
      |}
      """.trimMargin()
    )

    /**
     * The name must match the mutation name "PurchaseSubscription" declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "PurchaseSubscription"
    }
  }
}
