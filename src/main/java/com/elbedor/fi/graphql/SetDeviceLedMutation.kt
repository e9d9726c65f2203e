/*
 * Defines a GraphQL mutation that sends a module ID and an LED colour code and reads back the
 * updated device's details. An instance holds the two variables, and variables() exposes them both
 * as a map and as a marshaller that writes them into the request. composeRequestBody passes the
 * operation to OperationRequestBodyComposer. parse passes the response bytes to
 * SimpleOperationResponseParser, which calls responseFieldMapper. The mapper then builds Data,
 * SetDeviceLed, Fragments and DeviceDetails, in that order, from one reader. The nested types'
 * marshallers write the same fields back out in the same order.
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
import com.elbedor.fi.graphql.fragment.DeviceDetails
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * The data type is used for both the raw and the wrapped result, which is why wrapData can return
 * its argument unchanged.
 */
data class SetDeviceLedMutation(val moduleId: String, val ledColorCode: Int) : Mutation<SetDeviceLedMutation.Data, SetDeviceLedMutation.Data, Operation.Variables> {
  companion object {
    /**
     * The raw GraphQL document, with comments and withSpaces removed.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        "mutation SetDeviceLed(${'$'}moduleId: String!, ${'$'}ledColorCode: Int!) {\n" +
        "  setDeviceLed(moduleId: ${'$'}moduleId, ledColorCode: ${'$'}ledColorCode) {\n" +
        "    __typename\n" +
        "    ...DeviceDetails\n" +
        "  }\n" +
        "}\n" +
        "fragment DeviceDetails on Device {\n" +
        "  __typename\n" +
        "  id\n" +
        "  moduleId\n" +
        "  info\n" +
        "  subscriptionId\n" +
        "  hasActiveSubscription\n" +
        "  hasSubscriptionOverride\n" +
        "  operationParams {\n" +
        "    __typename\n" +
        "    ...OperationParamsDetails\n" +
        "  }\n" +
        "  lastConnectionState(ignoreOffline: true) {\n" +
        "    __typename\n" +
        "    ...ConnectionStateDetails\n" +
        "  }\n" +
        "  ledColor {\n" +
        "    __typename\n" +
        "    ...LedColorDetails\n" +
        "  }\n" +
        "  availableLedColors {\n" +
        "    __typename\n" +
        "    ...LedColorDetails\n" +
        "  }\n" +
        "  capabilities\n" +
        "}\n" +
        "fragment OperationParamsDetails on OperationParams {\n" +
        "  __typename\n" +
        "  mode\n" +
        "  ledEnabled\n" +
        "  ledOffAt\n" +
        "}\n" +
        "fragment ConnectionStateDetails on ConnectionState {\n" +
        "  __typename\n" +
        "  date\n" +
        "  ... on ConnectedToUser {\n" +
        "    user {\n" +
        "      __typename\n" +
        "      ...UserDetails\n" +
        "    }\n" +
        "  }\n" +
        "  ... on ConnectedToBase {\n" +
        "    chargingBase {\n" +
        "      __typename\n" +
        "      id\n" +
        "    }\n" +
        "  }\n" +
        "  ... on ConnectedToCellular {\n" +
        "    signalStrengthPercent\n" +
        "  }\n" +
        "  ... on ConnectedToWifi {\n" +
        "    ssid\n" +
        "  }\n" +
        "  ... on UnknownConnectivity {\n" +
        "    unknownConnectivity\n" +
        "  }\n" +
        "}\n" +
        "fragment UserDetails on User {\n" +
        "  __typename\n" +
        "  id\n" +
        "  email\n" +
        "  firstName\n" +
        "  lastName\n" +
        "  phoneNumber\n" +
        "  fiNewsNotificationsEnabled\n" +
        "}\n" +
        "fragment LedColorDetails on LedColor {\n" +
        "  __typename\n" +
        "  ledColorCode\n" +
        "  hexCode\n" +
        "  name\n" +
        "}"
    )

    /**
     * Unique ID of this GraphQL operation
     */
    const val OPERATION_ID: String = "e0e6f64827a4b3332e194eed16d614d160ab273a903b11f06cd74b1d5d68fe54"

    /**
     * The name must match the operation name in QUERY_DOCUMENT, "SetDeviceLed", so that both
     * identify the same operation.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "SetDeviceLed"
    }
  }

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * The JVM transient flag keeps this field out of Java serialization. Its map and its marshaller
   * read moduleId and ledColorCode from the enclosing instance each time they are called, not from
   * a stored copy.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // A new map is built on each call, so for moduleId "m1" and code 3 it holds exactly
    // {"moduleId": "m1", "ledColorCode": 3}.
    override fun valueMap(): Map<String, Any?> {
      val result = mutableMapOf<String, Any?>()
      result["moduleId"] = moduleId
      result["ledColorCode"] = ledColorCode
      return result
    }

    // The keys written here must equal the variable names declared in QUERY_DOCUMENT, minus the
    // dollar sign. Otherwise the server receives values for variables the document does not use.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller {
      writer->
      writer.writeString("moduleId", moduleId)
      writer.writeInt("ledColorCode", ledColorCode)
    }
  }

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Every parse path ends up here, so the whole result tree is read starting from Data.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper {
    responseReader ->
    Data.invoke(responseReader)
  }

  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * The ByteString is written into a new okio Buffer so that the BufferedSource overload can do
   * the actual parsing.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * The overloads without adapters fall back to ScalarTypeAdapters.DEFAULT. That default is
   * adequate here because the query uses only built-in scalars such as String and Int.
   */
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * Both this overload and the one without arguments send the full document text and turn
   * automatic persisted queries off.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString = OperationRequestBodyComposer.compose(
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
   * Callers that want persisted queries can choose the flags themselves, for example turning
   * autoPersistQueries on and withQueryDocument off.
   */
  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ):
      ByteString = OperationRequestBodyComposer.compose(
      operation = this,
      autoPersistQueries = autoPersistQueries,
      withQueryDocument = withQueryDocument,
      scalarTypeAdapters = scalarTypeAdapters
  )

  override fun operationId(): String = OPERATION_ID

  override fun wrapData(data: Data?): Data? = data

  /**
   * Holds the single root field returned by the mutation.
   */
  data class Data(val setDeviceLed: SetDeviceLed) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      writer->
      writer.writeObject(RESPONSE_FIELDS[0], setDeviceLed.marshaller())
    }

    companion object {
      /**
       * The argument map binds both field arguments to the operation variables with the same
       * names, not to literal values. The final false marks the field as non-nullable.
       */
      private val RESPONSE_FIELDS = arrayOf(ResponseField.forObject("setDeviceLed", "setDeviceLed", mapOf<String, Any>(
          "moduleId" to mapOf(
              "kind" to "Variable",
              "variableName" to "moduleId"
          ),
          "ledColorCode" to mapOf(
              "kind" to "Variable",
              "variableName" to "ledColorCode"
          )
      ), false, null))

      /**
       * The !! throws a NullPointerException when the response has no setDeviceLed object, so a
       * missing root field causes a parse failure rather than a null Data.
       */
      operator fun invoke(reader: ResponseReader): Data {
        val setDeviceLed = reader.readObject<SetDeviceLed>(RESPONSE_FIELDS[0]) {
          reader ->
          SetDeviceLed.invoke(reader)
        }!!
        return Data(setDeviceLed)
      }

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper {
        responseReader ->
        Data.invoke(responseReader)
      }
    }
  }

  /**
   * The default "Device" only applies when the constructor is called directly. invoke always
   * passes in the __typename it read from the response.
   */
  data class SetDeviceLed(val __typename: String = "Device", val fragments: Fragments) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      writer->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    companion object {
      /**
       * Only index 0 is read or written by this type.
       */
      private val RESPONSE_FIELDS = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * __typename is read first, and then the fragment is read from the same reader at the same
       * object level. This mirrors the marshaller, which writes __typename before the fragment
       * fields.
       */
      operator fun invoke(reader: ResponseReader): SetDeviceLed {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments.invoke(reader)
        return SetDeviceLed(__typename, fragments)
      }

      fun Mapper(): ResponseFieldMapper<SetDeviceLed> = ResponseFieldMapper {
        responseReader ->
        SetDeviceLed.invoke(responseReader)
      }
    }

    /**
     * Wraps the DeviceDetails fragment that is spread into the setDeviceLed selection.
     */
    data class Fragments(val deviceDetails: DeviceDetails) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
        writer->
        writer.writeFragment(deviceDetails.marshaller())
      }

      companion object {
        /**
         * The fragment is keyed on __typename, which the reader can use to decide whether the
         * DeviceDetails fragment applies to the object.
         */
        private val RESPONSE_FIELDS = arrayOf(ResponseField.forFragment("__typename", "__typename", null))

        operator fun invoke(reader: ResponseReader): Fragments {
          // The !! makes a missing fragment fail at parse time, so deviceDetails is never null
          // once Fragments has been built.
          val deviceDetails = reader.readFragment<DeviceDetails>(RESPONSE_FIELDS[0]) {
            reader ->
            DeviceDetails.invoke(reader)
          }!!
          return Fragments(deviceDetails)
        }

        /**
         * Like the other Mapper functions, this only wraps invoke in a ResponseFieldMapper for
         * callers that need one.
         */
        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper {
          responseReader ->
          Fragments.invoke(responseReader)
        }
      }
    }
  }
}
