/*
 * Fetches, for one module id, a device's diagnostics over one day, three days and one week, along
 * with a set of help-center URL strings, as an Apollo GraphQL query. Apollo takes the document,
 * variables, name and id from the query object to build the request, then parses the reply through
 * responseFieldMapper. Parsing starts at Data(reader) and steps down through each nested type's
 * invoke, and each invoke reads its own RESPONSE_FIELDS in index order. Each marshaller writes the
 * same fields back in the same order. Fragment data is read from the reader of the object that
 * holds it, not from a nested object.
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
import com.elbedor.fi.graphql.fragment.DeviceDiagnosticDetails
import com.elbedor.fi.graphql.fragment.LastCellularReportDetails
import java.io.IOException
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * NAME_SHADOWING is suppressed because the nested readObject and readFragment lambdas name their
 * parameter reader, which hides the enclosing invoke parameter of the same name.
 */
@Suppress("NAME_SHADOWING", "unused")
data class GetAllDeviceDiagnosticsQuery(
  val moduleId: String
) : Query<GetAllDeviceDiagnosticsQuery.Data, GetAllDeviceDiagnosticsQuery.Data, Operation.Variables> {
  /**
   * The same string is returned on every call, since QUERY_DOCUMENT is minified once when the
   * companion object is initialized.
   */
  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * This returns the single variables object built when the query was constructed, so it always
   * reflects the moduleId passed to the constructor.
   */
  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * This is the root of parsing: Apollo hands in the reader for the top-level data object, and
   * Data(it) reads device first and then clientUrls.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * Parsing reads the JSON reply from source and maps it through responseFieldMapper. The supplied
   * adapters handle any custom scalars, and a failure while reading surfaces as IOException.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * The bytes are copied into a fresh okio Buffer so that they can go through the BufferedSource
   * overload above.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * This uses the default scalar adapters, which only covers this query if none of its scalars
   * need a custom adapter.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source,
      ScalarTypeAdapters.DEFAULT)

  /**
   * The call chains as ByteString overload, then Buffer, then BufferedSource overload, all with
   * the default adapters.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString,
      ScalarTypeAdapters.DEFAULT)

  /**
   * With autoPersistQueries false and withQueryDocument true, the request body carries the full
   * query text along with the variables.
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
   * Only this overload lets the caller choose both flags. The other two always fix them to no
   * persisted query and a full document.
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

  override fun operationId(): String = OPERATION_ID

  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // A new map is built on every call. Its single key, moduleId, must match the $moduleId
    // variable name in QUERY_DOCUMENT.
    override fun valueMap(): Map<String, Any?> {
      val result = mutableMapOf<String, Any?>()
      result["moduleId"] = moduleId
      return result
    }

    // this@GetAllDeviceDiagnosticsQuery reaches the outer query's moduleId from inside the
    // anonymous Variables object.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeString("moduleId", this@GetAllDeviceDiagnosticsQuery.moduleId)
    }
  }

  /**
   * Data needs no wrapping here, so the parsed value is passed through unchanged, and null stays
   * null.
   */
  override fun wrapData(data: Data?): Data? = data

  /**
   * device is nullable, so a reply whose device field is null still parses into Data with device =
   * null. clientUrls must always be present.
   */
  data class Data(
    val device: Device?,
    val clientUrls: ClientUrls
  ) : Operation.Data {
    /**
     * The writes follow the RESPONSE_FIELDS indexes. A null device is written as a null object
     * rather than being skipped.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], device?.marshaller())
      writer.writeObject(RESPONSE_FIELDS[1], clientUrls.marshaller())
    }

    companion object {
      /**
       * The device field's argument map has kind Variable and variableName moduleId. This tells
       * Apollo to fill the argument from the operation's variables, so the field's identity
       * depends on the moduleId of each query instance.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("device", "device", mapOf<String, Any>(
          "moduleId" to mapOf<String, Any>(
          "kind" to "Variable", 
          "variableName" to "moduleId")), true, null),
        ResponseField.forObject("clientUrls", "clientUrls", null, false, null)
      )

      /**
       * readObject returns null when the JSON value is null. In that case the Device lambda is
       * never run.
       */
      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val device = readObject<Device>(RESPONSE_FIELDS[0]) { reader ->
          Device(reader)
        }
        // The !! makes a null or missing clientUrls fail the parse with NullPointerException
        // instead of producing a Data object.
        val clientUrls = readObject<ClientUrls>(RESPONSE_FIELDS[1]) { reader ->
          ClientUrls(reader)
        }!!
        Data(
          device = device,
          clientUrls = clientUrls
        )
      }

      /**
       * This builds the same mapper as the query's responseFieldMapper and is an alternative entry
       * point for reading only Data.
       */
      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { Data(it) }
    }
  }

  /**
   * The three diagnostics properties are aliases of one server field that differ only in their
   * period argument, and each may be null independently.
   */
  data class Device(
    val __typename: String = "Device",
    val diagnostics1Day: Diagnostics1Day?,
    val diagnostics3Days: Diagnostics3Days?,
    val diagnostics7Days: Diagnostics7Days?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeObject(RESPONSE_FIELDS[1], diagnostics1Day?.marshaller())
      writer.writeObject(RESPONSE_FIELDS[2], diagnostics3Days?.marshaller())
      writer.writeObject(RESPONSE_FIELDS[3], diagnostics7Days?.marshaller())
    }

    companion object {
      /**
       * The response name (the first argument) is the JSON key, and the field name (the second) is
       * the server field. For example, RESPONSE_FIELDS[2] reads the key diagnostics3Days, which
       * holds diagnostics(period: THREE_DAYS). The period strings must match the enum values used
       * in QUERY_DOCUMENT.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("diagnostics1Day", "diagnostics", mapOf<String, Any>(
          "period" to "ONE_DAY"), true, null),
        ResponseField.forObject("diagnostics3Days", "diagnostics", mapOf<String, Any>(
          "period" to "THREE_DAYS"), true, null),
        ResponseField.forObject("diagnostics7Days", "diagnostics", mapOf<String, Any>(
          "period" to "ONE_WEEK"), true, null)
      )

      operator fun invoke(reader: ResponseReader): Device = reader.run {
        // __typename is required, so a missing value throws here before any diagnostics are read.
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val diagnostics1Day = readObject<Diagnostics1Day>(RESPONSE_FIELDS[1]) { reader ->
          Diagnostics1Day(reader)
        }
        val diagnostics3Days = readObject<Diagnostics3Days>(RESPONSE_FIELDS[2]) { reader ->
          Diagnostics3Days(reader)
        }
        val diagnostics7Days = readObject<Diagnostics7Days>(RESPONSE_FIELDS[3]) { reader ->
          Diagnostics7Days(reader)
        }
        Device(
          __typename = __typename,
          diagnostics1Day = diagnostics1Day,
          diagnostics3Days = diagnostics3Days,
          diagnostics7Days = diagnostics7Days
        )
      }

      fun Mapper(): ResponseFieldMapper<Device> = ResponseFieldMapper.invoke { Device(it) }
    }
  }

  /**
   * Only the one-day period also selects lastCellularReport, matching the diagnostics1Day
   * selection in QUERY_DOCUMENT.
   */
  data class Diagnostics1Day(
    val __typename: String = "DeviceDiagnostics",
    val lastCellularReport: LastCellularReport?,
    val fragments: Fragments
  ) {
    /**
     * The object's own fields are written first. The fragment's fields are then marshaled into the
     * same writer, which flattens them into this object instead of nesting them.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeObject(RESPONSE_FIELDS[1], lastCellularReport?.marshaller())
      fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("lastCellularReport", "lastCellularReport", null, true, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Diagnostics1Day = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val lastCellularReport = readObject<LastCellularReport>(RESPONSE_FIELDS[1]) { reader ->
          LastCellularReport(reader)
        }
        // Fragments receives the same reader because the DeviceDiagnosticDetails fields sit on
        // this JSON object alongside __typename and lastCellularReport.
        val fragments = Fragments(reader)
        Diagnostics1Day(
          __typename = __typename,
          lastCellularReport = lastCellularReport,
          fragments = fragments
        )
      }

      fun Mapper(): ResponseFieldMapper<Diagnostics1Day> = ResponseFieldMapper.invoke {
        Diagnostics1Day(it)
      }
    }

    /**
     * This holds the DeviceDiagnosticDetails fragment's data in its own type, separate from the
     * selection's direct fields.
     */
    data class Fragments(
      val deviceDiagnosticDetails: DeviceDiagnosticDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(deviceDiagnosticDetails.marshaller())
      }

      companion object {
        /**
         * The fragment entry is keyed on __typename, which readFragment uses to resolve the
         * fragment against the object being read.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          // A null from readFragment is turned into a NullPointerException by !!, so every
          // diagnostics object is required to yield DeviceDiagnosticDetails.
          val readFragment_deviceDiagnosticDetails = readFragment(RESPONSE_FIELDS[0]) { reader ->
            DeviceDiagnosticDetails(reader)
          }!!
          Fragments(
            deviceDiagnosticDetails = readFragment_deviceDiagnosticDetails
          )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper.invoke { Fragments(it) }
      }
    }
  }

  /**
   * Apart from __typename, all of this report's data comes from the LastCellularReportDetails
   * fragment. The parent holds the report as nullable.
   */
  data class LastCellularReport(
    val __typename: String = "DeviceDiagnosticLocationReport",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * The fragment is read from this same reader after __typename, in the same flattened form
       * used by Diagnostics1Day.
       */
      operator fun invoke(reader: ResponseReader): LastCellularReport = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments(reader)
        LastCellularReport(
          __typename = __typename,
          fragments = fragments
        )
      }

      fun Mapper(): ResponseFieldMapper<LastCellularReport> = ResponseFieldMapper.invoke {
        LastCellularReport(it)
      }
    }

    /**
     * This wraps the LastCellularReportDetails fragment, which in QUERY_DOCUMENT pulls in location
     * data through further nested fragments.
     */
    data class Fragments(
      val lastCellularReportDetails: LastCellularReportDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(lastCellularReportDetails.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          // As with the diagnostics fragment, a null result fails the parse through !!, so a
          // non-null report must always carry its details.
          val readFragment_lastCellularReportDetails = readFragment(RESPONSE_FIELDS[0]) { reader ->
            LastCellularReportDetails(reader)
          }!!
          Fragments(
            lastCellularReportDetails = readFragment_lastCellularReportDetails
          )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper.invoke { Fragments(it) }
      }
    }
  }

  /**
   * This type has the same shape as Diagnostics1Day without lastCellularReport, matching the
   * three-day selection. The seven-day type below follows the same pattern.
   */
  data class Diagnostics3Days(
    val __typename: String = "DeviceDiagnostics",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * The parse order is __typename first, then the fragment from the same reader. No nested
       * object is read.
       */
      operator fun invoke(reader: ResponseReader): Diagnostics3Days = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments(reader)
        Diagnostics3Days(
          __typename = __typename,
          fragments = fragments
        )
      }

      fun Mapper(): ResponseFieldMapper<Diagnostics3Days> = ResponseFieldMapper.invoke {
        Diagnostics3Days(it)
      }
    }

    /**
     * Each period type declares its own Fragments class, although all three wrap the same
     * DeviceDiagnosticDetails fragment.
     */
    data class Fragments(
      val deviceDiagnosticDetails: DeviceDiagnosticDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(deviceDiagnosticDetails.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          val readFragment_deviceDiagnosticDetails = readFragment(RESPONSE_FIELDS[0]) { reader ->
            DeviceDiagnosticDetails(reader)
          }!!
          Fragments(
            deviceDiagnosticDetails = readFragment_deviceDiagnosticDetails
          )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper.invoke { Fragments(it) }
      }
    }
  }

  /**
   * This holds the ONE_WEEK diagnostics alias and is parsed and marshaled in the same way as the
   * three-day type.
   */
  data class Diagnostics7Days(
    val __typename: String = "DeviceDiagnostics",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * The typename is required through !!, and the fragment is then read flat from the same
       * reader.
       */
      operator fun invoke(reader: ResponseReader): Diagnostics7Days = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments(reader)
        Diagnostics7Days(
          __typename = __typename,
          fragments = fragments
        )
      }

      fun Mapper(): ResponseFieldMapper<Diagnostics7Days> = ResponseFieldMapper.invoke {
        Diagnostics7Days(it)
      }
    }

    /**
     * The seven-day Fragments repeats the same single-fragment read, and a null result is not
     * allowed.
     */
    data class Fragments(
      val deviceDiagnosticDetails: DeviceDiagnosticDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(deviceDiagnosticDetails.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          val readFragment_deviceDiagnosticDetails = readFragment(RESPONSE_FIELDS[0]) { reader ->
            DeviceDiagnosticDetails(reader)
          }!!
          Fragments(
            deviceDiagnosticDetails = readFragment_deviceDiagnosticDetails
          )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper.invoke { Fragments(it) }
      }
    }
  }

  /**
   * All four URL properties are non-null Strings, so the whole Data parse fails if any of them is
   * null or absent.
   */
  data class ClientUrls(
    val __typename: String = "ClientUrls",
    val helpCenterBaseConnectivityImprovement: String,
    val helpCenterBaseTroubleshooting: String,
    val helpCenterBatteryImprovement: String,
    val helpCenterLteGpsConnectivityInfo: String
  ) {
    /**
     * The writes follow RESPONSE_FIELDS indexes 0 to 4 and must stay aligned with the order in the
     * array below.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeString(RESPONSE_FIELDS[1], helpCenterBaseConnectivityImprovement)
      writer.writeString(RESPONSE_FIELDS[2], helpCenterBaseTroubleshooting)
      writer.writeString(RESPONSE_FIELDS[3], helpCenterBatteryImprovement)
      writer.writeString(RESPONSE_FIELDS[4], helpCenterLteGpsConnectivityInfo)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("helpCenterBaseConnectivityImprovement",
            "helpCenterBaseConnectivityImprovement", null, false, null),
        ResponseField.forString("helpCenterBaseTroubleshooting", "helpCenterBaseTroubleshooting",
            null, false, null),
        ResponseField.forString("helpCenterBatteryImprovement", "helpCenterBatteryImprovement",
            null, false, null),
        ResponseField.forString("helpCenterLteGpsConnectivityInfo",
            "helpCenterLteGpsConnectivityInfo", null, false, null)
      )

      /**
       * Each readString result is forced with !!, so the first null URL ends the parse with
       * NullPointerException.
       */
      operator fun invoke(reader: ResponseReader): ClientUrls = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val helpCenterBaseConnectivityImprovement = readString(RESPONSE_FIELDS[1])!!
        val helpCenterBaseTroubleshooting = readString(RESPONSE_FIELDS[2])!!
        val helpCenterBatteryImprovement = readString(RESPONSE_FIELDS[3])!!
        val helpCenterLteGpsConnectivityInfo = readString(RESPONSE_FIELDS[4])!!
        ClientUrls(
          __typename = __typename,
          helpCenterBaseConnectivityImprovement = helpCenterBaseConnectivityImprovement,
          helpCenterBaseTroubleshooting = helpCenterBaseTroubleshooting,
          helpCenterBatteryImprovement = helpCenterBatteryImprovement,
          helpCenterLteGpsConnectivityInfo = helpCenterLteGpsConnectivityInfo
        )
      }

      fun Mapper(): ResponseFieldMapper<ClientUrls> = ResponseFieldMapper.invoke { ClientUrls(it) }
    }
  }

  companion object {
    /**
     * operationId() returns this constant string unchanged.
     */
    const val OPERATION_ID: String =
        "cf1d916b5fa891a3178ee96ed809513433bbdce785cc9ed05e04b6aa75c8b45f"

    /**
     * The document includes every fragment the query reaches: DeviceDiagnosticDetails leads to
     * DeviceConnectionRatioDetails, and LastCellularReportDetails leads through
     * DiagnosticLocationDetails and LocationPoint to PositionCoordinates. All of them must be
     * defined in the text that is sent. Any change to the selection must be matched in the
     * RESPONSE_FIELDS arrays and the nested types.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        "query GetAllDeviceDiagnostics(\$moduleId: String!) {\n" +
        "  device(moduleId: \$moduleId) {\n" +
        "    __typename\n" +
        "    diagnostics1Day: diagnostics(period: ONE_DAY) {\n" +
        "      __typename\n" +
        "      ...DeviceDiagnosticDetails\n" +
        "      lastCellularReport {\n" +
        "        __typename\n" +
        "        ...LastCellularReportDetails\n" +
        "      }\n" +
        "    }\n" +
        "    diagnostics3Days: diagnostics(period: THREE_DAYS) {\n" +
        "      __typename\n" +
        "      ...DeviceDiagnosticDetails\n" +
        "    }\n" +
        "    diagnostics7Days: diagnostics(period: ONE_WEEK) {\n" +
        "      __typename\n" +
        "      ...DeviceDiagnosticDetails\n" +
        "    }\n" +
        "  }\n" +
        "  clientUrls {\n" +
        "    __typename\n" +
        "    helpCenterBaseConnectivityImprovement\n" +
        "    helpCenterBaseTroubleshooting\n" +
        "    helpCenterBatteryImprovement\n" +
        "    helpCenterLteGpsConnectivityInfo\n" +
        "  }\n" +
        "}\n" +
        "fragment DeviceDiagnosticDetails on DeviceDiagnostics {\n" +
        "  __typename\n" +
        "  overallSystemHealth\n" +
        "  connectionRatios {\n" +
        "    __typename\n" +
        "    ...DeviceConnectionRatioDetails\n" +
        "  }\n" +
        "}\n" +
        "fragment DeviceConnectionRatioDetails on DeviceConnectionRatio {\n" +
        "  __typename\n" +
        "  mode\n" +
        "  percent\n" +
        "  seconds\n" +
        "}\n" +
        "fragment LastCellularReportDetails on DeviceDiagnosticLocationReport {\n" +
        "  __typename\n" +
        "  date\n" +
        "  location {\n" +
        "    __typename\n" +
        "    ...DiagnosticLocationDetails\n" +
        "  }\n" +
        "  fromGPS\n" +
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
        "}"
    )

    /**
     * This name is what name() reports, and it matches the operation name declared at the start of
     * QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "GetAllDeviceDiagnostics"
    }
  }
}
