/*
 * Defines a GraphQL query that fetches the diagnostics of one device, chosen by module id, for one
 * diagnostics period. The constructor values become the operation variables, and
 * `composeRequestBody` sends them with the query document. `parse` hands the response to
 * `SimpleOperationResponseParser`, which calls `responseFieldMapper`, so reading runs Data →
 * Device → Diagnostics → Fragments → `DeviceDiagnosticDetails` on one `ResponseReader`. Each
 * `marshaller` walks the same tree the other way. Each class reads and writes fields by index into
 * its own `RESPONSE_FIELDS`, so array order and index use must stay in step.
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
import com.elbedor.fi.graphql.type.DeviceDiagnosticsPeriod
import okio.Buffer
import okio.BufferedSource
import okio.ByteString
import java.io.IOException
import kotlin.jvm.Transient

data class GetDeviceDiagnosticsQuery(
  val moduleId: String,
  val period: DeviceDiagnosticsPeriod,
) : Query<GetDeviceDiagnosticsQuery.Data, GetDeviceDiagnosticsQuery.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = { object : Operation.Variables() {
    /**
     * The map holds `period` as the enum object itself. Only the marshaller below turns it into
     * text.
     */
    override fun valueMap(): Map<String, Any> {
      val result = mutableMapOf<String, Any>()
      result["moduleId"] = moduleId
      result["period"] = period
      return result
    }

    override fun marshaller(): InputFieldMarshaller {
      return InputFieldMarshaller { writer ->
        writer.writeString("moduleId", moduleId)
        // The period goes on the wire as its `rawValue` string, not the enum name. For example, a
        // period whose `rawValue` is "DAY" is written as "DAY".
        writer.writeString("period", period.rawValue)
      }
    }
  } }()

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * This is the parse entry point: the parser passes the reader for the top-level data object
   * here, and `Data(it)` resolves to the companion `invoke`.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> =
      ResponseFieldMapper<Data> { Data(it) }

  /**
   * The `parse` overloads funnel into this one. A `ByteString` is copied into a `Buffer`, and
   * calls without adapters use `ScalarTypeAdapters.DEFAULT`.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source,
      ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString,
      ScalarTypeAdapters.DEFAULT)

  /**
   * Both short overloads send the full query document with `autoPersistQueries` off. Only the
   * three-argument form lets callers change those flags.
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
    scalarTypeAdapters: ScalarTypeAdapters,
  ): ByteString = OperationRequestBodyComposer.compose(
    operation = this,
    autoPersistQueries = autoPersistQueries,
    withQueryDocument = withQueryDocument,
    scalarTypeAdapters = scalarTypeAdapters
  )

  override fun operationId(): String = OPERATION_ID

  /**
   * The raw and wrapped data types are both `Data`, so the value passes through unchanged, null
   * included.
   */
  override fun wrapData(data: Data?): Data? = data

  data class Data(
    val device: Device?,
  ) : Operation.Data {
    /**
     * A null device writes a null object under "device" instead of skipping the field.
     */
    override fun marshaller(): ResponseFieldMarshaller =
        ResponseFieldMarshaller { writer ->
          writer.writeObject(RESPONSE_FIELDS.get(0), device?.marshaller())
        }

    companion object {
      /**
       * The `moduleId` argument refers to the operation variable by name, so it is resolved from
       * `variables()` and not fixed here. `optional = true` allows a null device.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject(
          responseName = "device",
          fieldName = "device",
          arguments = mapOf(
            "moduleId" to mapOf(
              "kind" to "Variable",
              "variableName" to "moduleId"
            )
          ),
          optional = true,
          conditions = null
        ))

      /**
       * `readObject` runs the `Device` factory only when the response holds an object. A missing
       * or null "device" gives `Data(device = null)`.
       */
      operator fun invoke(reader: ResponseReader): Data = Data(
          device = reader.readObject<Device>(RESPONSE_FIELDS.get(0)) { reader ->
          Device(reader)
        }
          )

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { invoke(it) }
    }
  }

  data class Device(
    val __typename: String = "Device",
    val diagnostics: Diagnostics?,
  ) {
    /**
     * The write order, `__typename` then diagnostics, follows the indexes of `RESPONSE_FIELDS`
     * below.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS.get(0), __typename)
      writer.writeObject(RESPONSE_FIELDS.get(1), diagnostics?.marshaller())
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is Device) return false
      if (__typename != other.__typename) return false
      if (diagnostics != other.diagnostics) return false
      return true
    }

    /**
     * A null diagnostics counts as 0. For example, a null diagnostics gives `31 *
     * "Device".hashCode()`.
     */
    override fun hashCode(): Int = 31 * __typename.hashCode() + (diagnostics?.hashCode() ?: 0)

    override fun toString(): String =
        "Device(__typename=$__typename, diagnostics=$diagnostics)"

    companion object {
      /**
       * Index 0 must stay `__typename` and index 1 must stay diagnostics, because both `invoke`
       * and `marshaller` read these by position.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject(
          responseName = "diagnostics",
          fieldName = "diagnostics",
          arguments = mapOf(
            "period" to mapOf(
              "kind" to "Variable",
              "variableName" to "period"
            )
          ),
          optional = true,
          conditions = null
        ))

      operator fun invoke(reader: ResponseReader): Device {
        // The `!!` throws `NullPointerException` when the response has no `__typename`, which
        // matches the field being declared non-optional.
        val __typename = reader.readString(RESPONSE_FIELDS.get(0))!!
        val diagnostics = reader.readObject<Diagnostics>(RESPONSE_FIELDS.get(1)) { reader ->
          Diagnostics(reader)
        }

        return Device(
          __typename = __typename,
          diagnostics = diagnostics
        )
      }

      fun Mapper(): ResponseFieldMapper<Device> = ResponseFieldMapper { invoke(it) }
    }
  }

  data class Diagnostics(
    val __typename: String = "DeviceDiagnostics",
    val fragments: Fragments,
  ) {
    /**
     * The fragment writes into the same writer, so its fields land flat in the diagnostics object
     * and are not nested under a key.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS.get(0), __typename)
      fragments.marshaller().marshal(writer)
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is Diagnostics) return false
      if (__typename != other.__typename) return false
      if (fragments != other.fragments) return false
      return true
    }

    override fun hashCode(): Int = 31 * __typename.hashCode() + fragments.hashCode()

    override fun toString(): String =
        "Diagnostics(__typename=$__typename, fragments=$fragments)"

    /**
     * Fragments holds the named fragment parsed from the same JSON object as the enclosing
     * Diagnostics, not from a child object.
     */
    data class Fragments(
      val deviceDiagnosticDetails: DeviceDiagnosticDetails,
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        val marshaller_deviceDiagnosticDetails = deviceDiagnosticDetails.marshaller()
        writer.writeFragment(marshaller_deviceDiagnosticDetails)
      }

      override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Fragments) return false
        if (deviceDiagnosticDetails != other.deviceDiagnosticDetails) return false
        return true
      }

      override fun hashCode(): Int = deviceDiagnosticDetails.hashCode()

      override fun toString(): String =
          "Fragments(deviceDiagnosticDetails=$deviceDiagnosticDetails)"

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null))

        operator fun invoke(reader: ResponseReader): Fragments {
          // The `!!` turns a null fragment result into `NullPointerException`, so a Diagnostics
          // always carries `DeviceDiagnosticDetails`.
          val casted_deviceDiagnosticDetails =
              reader.readFragment<DeviceDiagnosticDetails>(RESPONSE_FIELDS.get(0)) { reader ->
                DeviceDiagnosticDetails(reader)
              }!!
          return Fragments(
            deviceDiagnosticDetails = casted_deviceDiagnosticDetails
          )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { invoke(it) }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null))

      operator fun invoke(reader: ResponseReader): Diagnostics {
        // After `__typename`, the same reader is passed to `Fragments`, which pulls the fragment's
        // fields from this object.
        val __typename = reader.readString(RESPONSE_FIELDS.get(0))!!
        return Diagnostics(
          __typename = __typename,
          fragments = Fragments(reader)
        )
      }

      fun Mapper(): ResponseFieldMapper<Diagnostics> = ResponseFieldMapper { invoke(it) }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "9606e5e3409e8f891cc18a2672689750f6344698efc625e0d6de29d78811640e"

    /**
     * The document is minified once when the class loads. It carries both fragment definitions so
     * the server can resolve the `...` spreads. `${'$'}` puts a literal dollar sign in the raw
     * string, and `trimMargin` strips the leading `|`.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |query GetDeviceDiagnostics(${'$'}moduleId: String!, ${'$'}period: DeviceDiagnosticsPeriod!) {
          |  device(moduleId: ${'$'}moduleId) {
          |    __typename
          |    diagnostics(period: ${'$'}period) {
          |      __typename
          |      ...DeviceDiagnosticDetails
          |    }
          |  }
          |}
          |fragment DeviceDiagnosticDetails on DeviceDiagnostics {
          |  __typename
          |  overallSystemHealth
          |  connectionRatios {
          |    __typename
          |    ...DeviceConnectionRatioDetails
          |  }
          |}
          |fragment DeviceConnectionRatioDetails on DeviceConnectionRatio {
          |  __typename
          |  mode
          |  percent
          |  seconds
          |}
          """.trimMargin()
        )

    /**
     * This name must match the operation name inside `QUERY_DOCUMENT`, "GetDeviceDiagnostics".
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "GetDeviceDiagnostics"
    }
  }
}
