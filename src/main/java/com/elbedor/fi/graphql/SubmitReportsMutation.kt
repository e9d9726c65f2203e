/*
 * Describes one GraphQL mutation for the Apollo client: a module id plus optional lists of
 * mobility, location and activity report inputs and an optional module request string go out, and
 * the submitReports result comes back. Outgoing data passes through the variables object into
 * OperationRequestBodyComposer, together with QUERY_DOCUMENT. The variables object's valueMap and
 * marshaller both include only the Input values that are defined. Incoming JSON goes through parse
 * into SimpleOperationResponseParser, which uses responseFieldMapper; Data.invoke reads the
 * submitReports object and hands its reader to SubmitReports.invoke. The nested classes'
 * marshallers write fields back in the same order as their RESPONSE_FIELDS arrays.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.elbedor.fi.graphql.type.ActivityReportInput
import com.elbedor.fi.graphql.type.LocationReportInput
import com.elbedor.fi.graphql.type.MobilityReportInput
import java.io.IOException
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Every optional input defaults to Input.absent(), so the variable is left out of the request
 * entirely; an Input that is defined but holds null is still sent, with a null value.
 */
data class SubmitReportsMutation(
  val moduleId: String,
  val mobilityReportInputs: Input<List<MobilityReportInput>?> = Input.absent(),
  val locationInputs: Input<List<LocationReportInput>?> = Input.absent(),
  val activityInputs: Input<List<ActivityReportInput>?> = Input.absent(),
  val moduleRequest: Input<String?> = Input.absent()
) : Mutation<SubmitReportsMutation.Data, SubmitReportsMutation.Data, Operation.Variables> {
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Returns the single Variables object built for this instance, so valueMap and marshaller always
   * see the constructor values.
   */
  override fun variables(): Operation.Variables = variables

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke<Data> {
    Data.invoke(
      it)
  }

  /**
   * Data and the wrapped result type are the same class here, so the parsed data passes through
   * unchanged.
   */
  override fun wrapData(`data`: Data?): Data? = data

  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> {
      // mutableMapOf keeps insertion order. For example, with moduleId "m1" and only moduleRequest
      // defined as "x", the result is {moduleId=m1, moduleRequest=x}.
      val result = mutableMapOf<String, Any?>()
      // moduleId is non-null and always included, matching String! in the query document.
      result["moduleId"] = moduleId
      // Checks defined rather than null, so a defined null still produces a key mapped to null.
      if (mobilityReportInputs.defined) {
        result["mobilityReportInputs"] = mobilityReportInputs.value
      }
      if (locationInputs.defined) {
        result["locationInputs"] = locationInputs.value
      }
      if (activityInputs.defined) {
        result["activityInputs"] = activityInputs.value
      }
      if (moduleRequest.defined) {
        result["moduleRequest"] = moduleRequest.value
      }
      return result
    }

    override fun marshaller(): InputFieldMarshaller {
      // Writes the same keys in the same order and under the same defined checks as valueMap; the
      // two must change together.
      return InputFieldMarshaller {
        writer ->
        writer.writeString("moduleId", moduleId)
        if (mobilityReportInputs.defined) {
          // If the defined value is null, let yields null and writeList receives no ListWriter, so
          // the field is written as null rather than skipped.
          writer.writeList("mobilityReportInputs", mobilityReportInputs.value?.let {
              object : InputFieldWriter.ListWriter {
                override fun write(listItemWriter: InputFieldWriter.ListItemWriter) {
                  // Each report input serializes itself through its own marshaller as one object
                  // in the list.
                  it.forEach { listItemWriter.writeObject(it.marshaller()) }
                }
              }
            })
        }
        if (locationInputs.defined) {
          writer.writeList("locationInputs", locationInputs.value?.let {
              object : InputFieldWriter.ListWriter {
                override fun write(listItemWriter: InputFieldWriter.ListItemWriter) {
                  it.forEach { listItemWriter.writeObject(it.marshaller()) }
                }
              }
            })
        }
        if (activityInputs.defined) {
          writer.writeList("activityInputs", activityInputs.value?.let {
              object : InputFieldWriter.ListWriter {
                override fun write(listItemWriter: InputFieldWriter.ListItemWriter) {
                  it.forEach { listItemWriter.writeObject(it.marshaller()) }
                }
              }
            })
        }
        if (moduleRequest.defined) {
          writer.writeString("moduleRequest", moduleRequest.value)
        }
      }
    }
  }

  /**
   * Both ByteString overloads and the default-adapter overloads end up here.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Wraps the bytes in an okio Buffer so they can be read as a BufferedSource.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * Uses ScalarTypeAdapters.DEFAULT when the caller supplies no custom scalar adapters.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * false and true mean no automatic persisted query and the full query document included in the
   * body.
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
    val submitReports: SubmitReports?
  ) : Operation.Data {
    // Writes null for submitReports when it is absent, because the field is declared nullable
    // below.
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      writer ->
      writer.writeObject(RESPONSE_FIELDS[0], submitReports?.marshaller())
    }

    companion object {
      /**
       * Maps each GraphQL argument to the variable that feeds it; the argument names differ from
       * the variable names, for example activityInput takes activityInputs and mobilityInput takes
       * mobilityReportInputs.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("submitReports", "submitReports", mapOf<String, Any>(
            "moduleId" to mapOf<String, Any>(
                "kind" to "Variable", 
                "variableName" to "moduleId"), 
            "activityInput" to mapOf<String, Any>(
                "kind" to "Variable", 
                "variableName" to "activityInputs"), 
            "locationInput" to mapOf<String, Any>(
                "kind" to "Variable", 
                "variableName" to "locationInputs"), 
            "mobilityInput" to mapOf<String, Any>(
                "kind" to "Variable", 
                "variableName" to "mobilityReportInputs"), 
            "moduleRequest" to mapOf<String, Any>(
                "kind" to "Variable", 
                "variableName" to "moduleRequest")), true, null)
      )

      /**
       * The lambda receives a reader scoped to the submitReports object, which
       * SubmitReports.invoke consumes.
       */
      operator fun invoke(reader: ResponseReader): Data {
        val submitReports = reader.readObject<SubmitReports>(RESPONSE_FIELDS[0]) {
          reader: ResponseReader ->
          SubmitReports.invoke(reader)
        }
        return Data(submitReports)
      }

      /**
       * Builds the same mapping as the outer responseFieldMapper.
       */
      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke<Data> {
        Data.invoke(
          it)
      }
    }
  }

  /**
   * __typename defaults to the schema type name, so manually built instances need not supply it.
   */
  data class SubmitReports(
    val __typename: String = "SubmitReportsResult",
    val moduleResponse: String?,
    val shouldDisconnectFromModule: Boolean
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeString(RESPONSE_FIELDS[1], moduleResponse)
      writer.writeBoolean(RESPONSE_FIELDS[2], shouldDisconnectFromModule)
    }

    companion object {
      /**
       * The indexes used by marshaller and invoke depend on this order: 0 is __typename, 1 is
       * moduleResponse, 2 is shouldDisconnectFromModule; only moduleResponse is nullable.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("moduleResponse", "moduleResponse", null, true, null),
        ResponseField.forBoolean("shouldDisconnectFromModule", "shouldDisconnectFromModule", null,
            false, null)
      )

      operator fun invoke(reader: ResponseReader): SubmitReports {
        // The !! throws NullPointerException if the response carries null for a field declared
        // non-null; moduleResponse alone may stay null.
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val moduleResponse = reader.readString(RESPONSE_FIELDS[1])
        val shouldDisconnectFromModule = reader.readBoolean(RESPONSE_FIELDS[2])!!
        return SubmitReports(__typename, moduleResponse, shouldDisconnectFromModule)
      }

      fun Mapper(): ResponseFieldMapper<SubmitReports> = ResponseFieldMapper.invoke<SubmitReports> {
        SubmitReports.invoke(
          it)
      }
    }
  }

  companion object {
    /**
     * Returned by operationId(); OperationRequestBodyComposer can send it in place of the document
     * when automatic persisted queries are requested.
     */
    const val OPERATION_ID: String =
        "cdc98c593bdb555ab3aec828a58781ccb6594912bc7e4aebf4f3e5cc8bb22c87"

    /**
     * Each ${'$'} inserts a literal dollar sign so Kotlin does not treat $moduleId as a string
     * template; trimMargin strips the leading bars and minify collapses whitespace before sending.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
      """
        |mutation SubmitReportsMutation(${'$'}moduleId: String!, ${'$'}mobilityReportInputs: [MobilityReportInput!], ${'$'}locationInputs: [LocationReportInput!], ${'$'}activityInputs: [ActivityReportInput!], ${'$'}moduleRequest: String) {
        |  submitReports(moduleId: ${'$'}moduleId, activityInput: ${'$'}activityInputs, locationInput: ${'$'}locationInputs, mobilityInput: ${'$'}mobilityReportInputs, moduleRequest: ${'$'}moduleRequest) {
        |    __typename
        |    moduleResponse
        |    shouldDisconnectFromModule
        |  }
        |}
      """.trimMargin()
    )

    /**
     * Must match the operation name declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "SubmitReportsMutation"
    }
  }
}
