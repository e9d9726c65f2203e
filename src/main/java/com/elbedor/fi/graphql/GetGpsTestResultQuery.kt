/*
 * Builds and parses a GraphQL query that looks up a device by module id and fetches its GPS test
 * result since a given time. The two constructor values become operation variables: moduleId is
 * sent as a plain string and gpsTestStart as a DATETIME custom scalar. The reply flows from Data
 * to a nullable Device, then to a nullable GpsTestResult. GpsTestResult's content is read through
 * the GpsTestResultDetails fragment, using the same reader. Each type's invoke and marshaller walk
 * its RESPONSE_FIELDS array in the same index order, so adding a field means updating the array,
 * the constructor, invoke and marshaller together.
 */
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
import com.elbedor.fi.graphql.fragment.GpsTestResultDetails
import com.elbedor.fi.graphql.type.CustomType
import java.io.IOException
import java.util.Date
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

data class GetGpsTestResultQuery(
  val moduleId: String,
  val gpsTestStart: Date
) : Query<GetGpsTestResultQuery.Data, GetGpsTestResultQuery.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["moduleId"] = this@GetGpsTestResultQuery.moduleId
      // valueMap keeps the Date object as it is; only marshaller converts it for the wire.
      this["gpsTestStart"] = this@GetGpsTestResultQuery.gpsTestStart
    }

    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeString("moduleId", this@GetGpsTestResultQuery.moduleId)
      // The Date becomes JSON through the adapter registered for CustomType.DATETIME in the
      // ScalarTypeAdapters given to composeRequestBody; the key must match $gpsTestStart in
      // QUERY_DOCUMENT.
      writer.writeCustom("gpsTestStart", CustomType.DATETIME, this@GetGpsTestResultQuery.gpsTestStart)
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  override fun variables(): Operation.Variables = variables

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
    Data.invoke(reader)
  }

  /**
   * Data is also the wrapped type, so the result passes through unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into a new okio Buffer so every parse overload reaches
   * SimpleOperationResponseParser; the adapter-less overloads use ScalarTypeAdapters.DEFAULT,
   * which is where any DATETIME values in the reply would be converted.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * false disables the persisted-query hash and true includes the full document text; use the
   * three-argument overload to change either.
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
   * device is nullable, so a reply with "device": null yields Data(null) instead of an error.
   */
  data class Data(
    val device: Device?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], device?.marshaller())
    }

    companion object {
      /**
       * Marked optional to match the nullable property; the argument map binds device's moduleId
       * argument to the operation variable moduleId.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("device", "device", mapOf<String, Any?>(
            "moduleId" to mapOf<String, Any?>("kind" to "Variable", "variableName" to "moduleId")), true, null)
      )

      operator fun invoke(reader: ResponseReader): Data = Data(
        device = reader.readObject<Device>(RESPONSE_FIELDS[0]) { reader ->
          Device.invoke(reader)
        }
      )

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
        Data.invoke(reader)
      }
    }
  }

  /**
   * id is an ID custom scalar held as a String; gpsTestResult stays null whenever the server
   * returns none.
   */
  data class Device(
    val __typename: String = "Device",
    val id: String,
    val gpsTestResult: GpsTestResult?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The cast is required because writeCustom takes a CustomTypeField, and it routes id through
      // the ID adapter.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeObject(RESPONSE_FIELDS[2], gpsTestResult?.marshaller())
    }

    companion object {
      /**
       * Index 0 is __typename, 1 is id and 2 is gpsTestResult; entry 2 binds the since argument to
       * the gpsTestStart variable, the same value the query text passes.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forObject("gpsTestResult", "gpsTestResult", mapOf<String, Any?>(
            "since" to mapOf<String, Any?>("kind" to "Variable", "variableName" to "gpsTestStart")), true, null)
      )

      /**
       * __typename and id are required, so !! throws if either is null. Example:
       * {"__typename":"Device","id":"d1","gpsTestResult":null} yields Device("Device", "d1",
       * null).
       */
      operator fun invoke(reader: ResponseReader): Device = Device(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
        gpsTestResult = reader.readObject<GpsTestResult>(RESPONSE_FIELDS[2]) { reader ->
          GpsTestResult.invoke(reader)
        }
      )

      fun Mapper(): ResponseFieldMapper<Device> = ResponseFieldMapper.invoke { reader ->
        Device.invoke(reader)
      }
    }
  }

  /**
   * The default typename serves only hand-built instances; a parsed value carries whatever
   * typename the server sends, which is what the fragment's inline branches on
   * GPSTestCompleteResult and GPSTestConnectionStolenResult distinguish.
   */
  data class GpsTestResult(
    val __typename: String = "GPSTestResult",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // Fragment fields go into the same writer as __typename, producing one flat object, which
      // mirrors invoke.
      fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val gpsTestResultDetails: GpsTestResultDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(gpsTestResultDetails.marshaller())
      }

      companion object {
        /**
         * Keyed on __typename with no type conditions, so no result typename is excluded from
         * reading the fragment.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * The fragment reads from the gpsTestResult object's own reader, so its fields sit beside
         * __typename; !! throws if readFragment returns null.
         */
        operator fun invoke(reader: ResponseReader): Fragments = Fragments(
          gpsTestResultDetails = reader.readFragment<GpsTestResultDetails>(RESPONSE_FIELDS[0]) { reader ->
            GpsTestResultDetails.invoke(reader)
          }!!
        )

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper.invoke { reader ->
          Fragments.invoke(reader)
        }
      }
    }

    companion object {
      /**
       * GpsTestResult reads and writes only index 0; the fragment's fields are described inside
       * Fragments.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): GpsTestResult = GpsTestResult(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        fragments = Fragments.invoke(reader)
      )

      fun Mapper(): ResponseFieldMapper<GpsTestResult> = ResponseFieldMapper.invoke { reader ->
        GpsTestResult.invoke(reader)
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "9f7e6df7b9122fa81d9df5a90b9e3c457526b4bd09a818aa98300597f4485b2c"

    /**
     * The document must define every fragment it spreads. GpsTestResultDetails needs
     * DiagnosticLocationDetails and ConnectionStateDetails. DiagnosticLocationDetails needs
     * LocationPoint, which needs PositionCoordinates, and ConnectionStateDetails needs
     * UserDetails. Both variables are declared non-null, so the request must carry values for
     * both. \$ keeps them literal rather than starting Kotlin string templates.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          "query GetGpsTestResult(\$moduleId: String!, \$gpsTestStart: DateTime!) {\n" +
          "  device(moduleId: \$moduleId) {\n" +
          "    __typename\n" +
          "    id\n" +
          "    gpsTestResult(since: \$gpsTestStart) {\n" +
          "      __typename\n" +
          "      ...GpsTestResultDetails\n" +
          "    }\n" +
          "  }\n" +
          "}\n" +
          "fragment GpsTestResultDetails on GPSTestResult {\n" +
          "  __typename\n" +
          "  ... on GPSTestCompleteResult {\n" +
          "    report {\n" +
          "      __typename\n" +
          "      fromGPS\n" +
          "      date\n" +
          "      location {\n" +
          "        __typename\n" +
          "        ...DiagnosticLocationDetails\n" +
          "      }\n" +
          "      cellStrength\n" +
          "    }\n" +
          "  }\n" +
          "  ... on GPSTestConnectionStolenResult {\n" +
          "    state {\n" +
          "      __typename\n" +
          "      ...ConnectionStateDetails\n" +
          "    }\n" +
          "  }\n" +
          "}\n" +
          "fragment DiagnosticLocationDetails on Location {\n" +
          "  __typename\n" +
          "  address\n" +
          "  place {\n" +
          "    __typename\n" +
          "    name\n" +
          "  }\n" +
          "  ...LocationPoint\n" +
          "}\n" +
          "fragment LocationPoint on Location {\n" +
          "  __typename\n" +
          "  date\n" +
          "  errorRadius\n" +
          "  position {\n" +
          "    __typename\n" +
          "    ...PositionCoordinates\n" +
          "  }\n" +
          "}\n" +
          "fragment PositionCoordinates on Position {\n" +
          "  __typename\n" +
          "  latitude\n" +
          "  longitude\n" +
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
          "}"
        )

    /**
     * Returned by name(); it must equal the operation name written in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "GetGpsTestResult"
    }
  }
}
