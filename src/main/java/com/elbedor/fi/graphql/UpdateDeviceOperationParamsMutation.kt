/*
 * Wraps one GraphQL mutation that sends an UpdateDeviceOperationParamsInput and reads back the
 * updated device through the DeviceDetails fragment. A caller builds the mutation from its input.
 * The composeRequestBody overloads serialize the operation with its variables, and the parse
 * overloads hand a response body to SimpleOperationResponseParser, which builds the result through
 * responseFieldMapper. Reading descends Data, then UpdateDeviceOperationParams, then Fragments,
 * then DeviceDetails, each level using a companion invoke on a ResponseReader, and the marshallers
 * walk the same chain to write the data back out.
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
import com.elbedor.fi.graphql.type.UpdateDeviceOperationParamsInput
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * As a data class, equality and hashCode come only from input, because variables is declared in
 * the body and not in the primary constructor.
 */
data class UpdateDeviceOperationParamsMutation(
  val input: UpdateDeviceOperationParamsInput
) : Mutation<UpdateDeviceOperationParamsMutation.Data, UpdateDeviceOperationParamsMutation.Data,
    Operation.Variables> {
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  override fun variables(): Operation.Variables = variables

  /**
   * The raw and wrapped data types are both Data, so the parsed value is returned as is.
   */
  override fun wrapData(`data`: Data?): Data? = `data`

  /**
   * Delegates to Data's companion invoke, so every parse starts reading at the root object of the
   * response data.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper {
      Data(it)
  }

  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into an okio Buffer so the BufferedSource overload does the parsing; all four
   * parse overloads end up at SimpleOperationResponseParser.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * Without explicit adapters, custom scalars go through ScalarTypeAdapters.DEFAULT.
   */
  override fun parse(source: BufferedSource): Response<Data> = parse(source,
      ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString,
      ScalarTypeAdapters.DEFAULT)

  /**
   * Always includes the full query text and turns off the automatic persisted-query option.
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
   * Only this overload lets the caller choose the persisted-query flag and whether the query text
   * is sent.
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
   * Kept out of Java serialization; it is built from input when the instance is constructed, and
   * variables() returns it.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // The key "input" must match the $input variable declared in QUERY_DOCUMENT.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>(
      "input" to input
    )

    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller {
      // Writes the input under the same variable name, using the input type's own marshaller for
      // its fields.
      it.writeObject("input", input.marshaller())
    }
  }

  data class Data(
    val updateDeviceOperationParams: UpdateDeviceOperationParams
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeObject(RESPONSE_FIELDS[0], updateDeviceOperationParams.marshaller())
    }

    companion object {
      /**
       * The argument map marks "input" as a Variable reference, so the field's argument is taken
       * from the operation variables rather than written inline. The false flag makes the field
       * non-optional.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("updateDeviceOperationParams", "updateDeviceOperationParams",
            mapOf<String, Any>(
          "input" to mapOf<String, Any>(
            "kind" to "Variable",
            "variableName" to "input"
          )
        ), false, null)
      )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        // The non-null assertion throws NullPointerException if the response has no
        // updateDeviceOperationParams object.
        val updateDeviceOperationParams = readObject<UpdateDeviceOperationParams>(RESPONSE_FIELDS[0]) {
          UpdateDeviceOperationParams(it)
        }!!

        Data(
          updateDeviceOperationParams = updateDeviceOperationParams
        )
      }

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper {
          Data(it)
      }
    }
  }

  data class UpdateDeviceOperationParams(
    val __typename: String = "Device",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(RESPONSE_FIELDS[0], __typename)
      // Fragment fields are written into the same object right after __typename, not nested under
      // a key of their own.
      fragments.marshaller().marshal(it)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): UpdateDeviceOperationParams = reader.run {
        // Only index 0 is read here; a missing __typename fails the non-null assertion.
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // Fragments reads from this same reader, so the fragment's fields come from the same JSON
        // object as __typename.
        val fragments = Fragments(this)

        UpdateDeviceOperationParams(
          __typename = __typename,
          fragments = fragments
        )
      }

      fun Mapper(): ResponseFieldMapper<UpdateDeviceOperationParams> = ResponseFieldMapper {
          UpdateDeviceOperationParams(it)
      }
    }

    data class Fragments(
      val deviceDetails: DeviceDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
        it.writeFragment(deviceDetails.marshaller())
      }

      companion object {
        /**
         * The fragment entry is keyed by __typename and carries no conditions.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          // DeviceDetails reads its fields from the current object; a null result fails the
          // non-null assertion.
          val deviceDetails = readFragment(RESPONSE_FIELDS[0]) {
            DeviceDetails(it)
          }!!

          Fragments(
            deviceDetails = deviceDetails
          )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper {
            Fragments(it)
        }
      }
    }
  }

  companion object {
    /**
     * Returned by operationId() to identify this operation.
     */
    const val OPERATION_ID: String =
        "45197b1fea84aca25d9fed7014dda37290ba9a06549583c0fd6c62be4d8db1b1"

    /**
     * trimMargin drops everything up to each leading "|", and ${'$'} emits a literal dollar sign
     * so that $input is not treated as a Kotlin string template. The fragment definitions travel
     * with the mutation because its selection spreads DeviceDetails, which in turn spreads the
     * other fragments.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
      """
      |mutation UpdateDeviceOperationParams(${'$'}input: UpdateDeviceOperationParamsInput!) {
      |  updateDeviceOperationParams(input: ${'$'}input) {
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
     * The returned name matches the name of the mutation declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "UpdateDeviceOperationParams"
    }
  }
}
