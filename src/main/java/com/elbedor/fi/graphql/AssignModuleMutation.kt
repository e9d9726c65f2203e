/*
 * Sends a GraphQL mutation that assigns a module, given by moduleId, to a pet, given by petId, and
 * reads back the pet with its device details. The outer class holds the two variables and composes
 * the request body from the minified query document. It passes response bytes to
 * SimpleOperationResponseParser, which calls responseFieldMapper to build Data. Data reads
 * assignDevice, that reads an optional device, and that reads its DeviceDetails fragment through
 * Fragments; each level's marshaller writes the same fields back in the same order. Every nested
 * type indexes its own RESPONSE_FIELDS array by position, so that array's order must match the
 * reads and writes.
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
import com.elbedor.fi.graphql.type.CustomType
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Only moduleId and petId are constructor properties, so equals, hashCode and copy compare and
 * carry just these two values.
 */
data class AssignModuleMutation(
  val moduleId: String,
  val petId: String
) : Mutation<AssignModuleMutation.Data, AssignModuleMutation.Data, Operation.Variables> {
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Data and the wrapped result are the same type, so the parsed value is returned unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  /**
   * Parsing goes through this mapper, which delegates to Data.invoke for the top-level response
   * object.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> =
      object : ResponseFieldMapper<Data> {
    override fun map(responseReader: ResponseReader): Data = AssignModuleMutation.Data.invoke(responseReader)
  }

  override fun parse(source: BufferedSource,
      scalarTypeAdapters: ScalarTypeAdapters): Response<Data> {
    return SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  }

  /**
   * The byte string is written into a fresh okio Buffer so that it takes the BufferedSource path.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> {
    return parse(Buffer().write(byteString), scalarTypeAdapters)
  }

  /**
   * Both overloads without adapters fall back to ScalarTypeAdapters.DEFAULT, so custom scalars use
   * only the default conversions.
   */
  override fun parse(source: BufferedSource): Response<Data> {
    return parse(source, ScalarTypeAdapters.DEFAULT)
  }

  override fun parse(byteString: ByteString): Response<Data> {
    return parse(byteString, ScalarTypeAdapters.DEFAULT)
  }

  /**
   * Automatic persisted queries stay off and the full document is sent, so the server does not
   * need to know OPERATION_ID in advance.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString {
    return OperationRequestBodyComposer.compose(
        operation = this,
        autoPersistQueries = false,
        withQueryDocument = true,
        scalarTypeAdapters = scalarTypeAdapters
    )
  }

  override fun composeRequestBody(): ByteString = OperationRequestBodyComposer.compose(
      operation = this,
      autoPersistQueries = false,
      withQueryDocument = true,
      scalarTypeAdapters = ScalarTypeAdapters.DEFAULT
  )

  /**
   * This overload lets callers choose persisted-query mode, for example sending only the id hash
   * without the document text.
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

  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // The map keys must match the $moduleId and $petId names declared in QUERY_DOCUMENT.
    override fun valueMap(): Map<String, Any?> = mapOf(
      "moduleId" to moduleId,
      "petId" to petId
    )

    // petId is written as the custom ID scalar and moduleId as a plain string, matching the
    // declared types ID! and String!.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
      writer.writeString("moduleId", moduleId)
      writer.writeCustom("petId", CustomType.ID, petId)
    }
  }

  data class Data(
    val assignDevice: AssignDevice
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], assignDevice.marshaller())
    }

    companion object {
      /**
       * The argument map marks both arguments as references to the operation variables, not
       * literal values, so they are resolved from the variables when the field is read.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("assignDevice", "assignDevice", mapOf<String, Any>(
          "moduleId" to mapOf<String, Any>(
            "kind" to "Variable", 
            "variableName" to "moduleId"
          ),
          "petId" to mapOf<String, Any>(
            "kind" to "Variable", 
            "variableName" to "petId"
          )
        ), false, null)
      )

      /**
       * assignDevice is declared non-optional, so a null value in the response makes the !! throw
       * a NullPointerException instead of building Data.
       */
      operator fun invoke(reader: ResponseReader): Data = Data(
            assignDevice = reader.readObject<AssignDevice>(RESPONSE_FIELDS[0]) { reader ->
        AssignDevice.invoke(reader)
      }!!
          )
       /**
        * This is a second entry point to the same invoke logic, for callers that need a mapper
        * object.
        */
       fun Mapper(): ResponseFieldMapper<Data> = object : ResponseFieldMapper<Data> {
      override fun map(responseReader: ResponseReader): Data = Data.invoke(responseReader)
    }

    }
  }

  /**
   * The default "Pet" shows that the mutation's result is a pet object; parsing always overwrites
   * it with the server's __typename.
   */
  data class AssignDevice(
    val __typename: String = "Pet",
    val device: Device?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // A null device writes a null object, which matches the optional flag on the device field.
      writer.writeObject(RESPONSE_FIELDS[1], device?.marshaller())
    }

    companion object {
      /**
       * Index 0 is the required __typename; index 1 is the device, marked optional by the true
       * flag.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("device", "device", null, true, null)
      )

      /**
       * __typename must be present, or the !! throws; device may be null and is then kept as null.
       */
      operator fun invoke(reader: ResponseReader): AssignDevice = AssignDevice(
            __typename = reader.readString(RESPONSE_FIELDS[0])!!,
            device = reader.readObject<Device>(RESPONSE_FIELDS[1]) { reader ->
        Device.invoke(reader)
      }
          )
       fun Mapper(): ResponseFieldMapper<AssignDevice> = object : ResponseFieldMapper<AssignDevice> {
      override fun map(responseReader: ResponseReader): AssignDevice = AssignDevice.invoke(responseReader)
    }

    }
  }

  data class Device(
    val __typename: String = "Device",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // Fragment fields are written into the same writer right after __typename, not nested under
      // a separate key.
      fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * Fragments reads from the same reader as this object, since the fragment's fields come
       * inline in the device JSON.
       */
      operator fun invoke(reader: ResponseReader): Device = Device(
            __typename = reader.readString(RESPONSE_FIELDS[0])!!,
            fragments = Fragments.invoke(reader)
          )
       fun Mapper(): ResponseFieldMapper<Device> = object : ResponseFieldMapper<Device> {
      override fun map(responseReader: ResponseReader): Device = Device.invoke(responseReader)
    }

    }

    /**
     * Groups the named fragments spread on device; only DeviceDetails is spread here.
     */
    data class Fragments(
      val deviceDetails: DeviceDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(deviceDetails.marshaller())
      }

      companion object {
        /**
         * The fragment field is keyed on __typename, which lets the reader decide whether the
         * fragment applies to the object's concrete type.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * The fragment is treated as always present; if readFragment returns null, for example on
         * a type mismatch, the !! throws.
         */
        operator fun invoke(reader: ResponseReader): Fragments = Fragments(
              deviceDetails = reader.readFragment<DeviceDetails>(RESPONSE_FIELDS[0]) { reader ->
          DeviceDetails.invoke(reader)
        }!!
            )
         fun Mapper(): ResponseFieldMapper<Fragments> = object : ResponseFieldMapper<Fragments> {
        override fun map(responseReader: ResponseReader): Fragments = Fragments.invoke(responseReader)
      }

      }
    
  }

  }

  companion object {
    /**
     * Used in place of the document text when the request is composed with persisted queries on.
     */
    const val OPERATION_ID: String = "202eee03f7f699a7c4ac9cbffd87824bcabae0f2a3431ce40570b72653ff35b7"

    /**
     * trimMargin strips the leading pipes, and ${'$'} produces a literal dollar sign inside the
     * raw string. The minifier then compacts the text once, when the companion is initialized.
     * Every fragment referenced by a spread is defined in the same document, since the server
     * needs them all in one request.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify("""
          |mutation AssignModule(${'$'}moduleId: String!, ${'$'}petId: ID!) {
          |  assignDevice(moduleId: ${'$'}moduleId, petId: ${'$'}petId) {
          |    __typename
          |    device {
          |      __typename
          |      ...DeviceDetails
          |    }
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
          """.trimMargin())

    /**
     * The name must match the operation name "AssignModule" written in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "AssignModule"
    }
  }
}
