/*
 * Reports a device position to the server as a GraphQL mutation and reads back a nullable Boolean
 * under reportChargingBaseAtPosition. Three inputs travel as variables: a String serial number, a
 * PositionInput object and a Double accuracy. valueMap() exposes these inputs as raw values, while
 * the marshaller writes their JSON form, delegating the nested object to PositionInput's own
 * marshaller. The request and parse paths match the other operations: composeRequestBody joins the
 * variables with QUERY_DOCUMENT, and SimpleOperationResponseParser with responseFieldMapper builds
 * Data from the reply. One variable goes by a different name than the schema argument it fills,
 * which RESPONSE_FIELDS and QUERY_DOCUMENT both encode.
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
import com.elbedor.fi.graphql.type.PositionInput
import java.io.IOException
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * All three properties are non-null. This matches the non-null variable types String!,
 * PositionInput! and Float! declared in QUERY_DOCUMENT.
 */
data class ReportChargingBaseAtPositionMutation(
  val serialNumber: String,
  val coordinate: PositionInput,
  val horizontalAccuracy: Double
) : Mutation<ReportChargingBaseAtPositionMutation.Data, ReportChargingBaseAtPositionMutation.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      // The map holds the values as given: coordinate stays a PositionInput object here. Only
      // marshaller() turns it into JSON.
      this["serialNumber"] = this@ReportChargingBaseAtPositionMutation.serialNumber
      this["coordinate"] = this@ReportChargingBaseAtPositionMutation.coordinate
      this["horizontalAccuracy"] = this@ReportChargingBaseAtPositionMutation.horizontalAccuracy
    }

    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeString("serialNumber", this@ReportChargingBaseAtPositionMutation.serialNumber)
      // Delegates to PositionInput's own marshaller, so its fields are written as a nested JSON
      // object under the key coordinate.
      writer.writeObject("coordinate", this@ReportChargingBaseAtPositionMutation.coordinate.marshaller())
      // A Kotlin Double fills the GraphQL Float variable. This line does not round or check
      // ranges, so any accuracy value, including negatives, is sent as is.
      writer.writeDouble("horizontalAccuracy", this@ReportChargingBaseAtPositionMutation.horizontalAccuracy)
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  override fun variables(): Operation.Variables = variables

  /**
   * Builds a new mapper around Data.invoke on each call, matching Data.Mapper().
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
    Data.invoke(reader)
  }

  /**
   * The value passes through unchanged because Data is both the parsed and the wrapped type.
   */
  override fun wrapData(data: Data?): Data? = data

  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into a new okio Buffer so the BufferedSource overload does the parsing.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  /**
   * Applies ScalarTypeAdapters.DEFAULT, so no custom adapters are used on this path.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * Always sends the full query text (autoPersistQueries false, withQueryDocument true). Only the
   * three-argument overload can change these flags.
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

  data class Data(
    val reportChargingBaseAtPosition: Boolean?
  ) : Operation.Data {
    // Writes the Boolean back under the field used for reading, keeping null as null.
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeBoolean(RESPONSE_FIELDS[0], reportChargingBaseAtPosition)
    }

    companion object {
      /**
       * Each key in the argument map is the schema argument and each variableName is the operation
       * variable. For example, the schema argument position is filled from the variable
       * coordinate. Renaming either side requires changing this map, valueMap(), the marshaller
       * and QUERY_DOCUMENT together. Optional is true.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forBoolean("reportChargingBaseAtPosition", "reportChargingBaseAtPosition", mapOf<String, Any?>(
            "serialNumber" to mapOf<String, Any?>("kind" to "Variable", "variableName" to "serialNumber"),
            "position" to mapOf<String, Any?>("kind" to "Variable", "variableName" to "coordinate"),
            "horizontalAccuracy" to mapOf<String, Any?>("kind" to "Variable", "variableName" to "horizontalAccuracy")), true, null)
      )

      /**
       * Yields a null Boolean whenever the reply's field is null or absent, since the field is
       * optional.
       */
      operator fun invoke(reader: ResponseReader): Data = Data(
        reportChargingBaseAtPosition = reader.readBoolean(RESPONSE_FIELDS[0])
      )

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
        Data.invoke(reader)
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "776cecf9fedbc31f384adb0ae9af975e9246615413352b32e3a894ac1af3e3ba"

    /**
     * The text binds position to $coordinate, matching the renamed entry in RESPONSE_FIELDS. It is
     * minified once, when the companion object is initialized.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          "mutation ReportChargingBaseAtPosition(\$serialNumber: String!, \$coordinate: PositionInput!, \$horizontalAccuracy: Float!) {\n" +
          "  reportChargingBaseAtPosition(serialNumber: \$serialNumber, position: \$coordinate, horizontalAccuracy: \$horizontalAccuracy)\n" +
          "}"
        )

    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "ReportChargingBaseAtPosition"
    }
  }
}
