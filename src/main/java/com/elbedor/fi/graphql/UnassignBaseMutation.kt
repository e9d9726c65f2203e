/*
 * Runs the UnassignBase GraphQL mutation, which calls unassignChargingBase with one baseId
 * argument, through the Apollo runtime and reads back its Boolean result. The baseId held by the
 * data class feeds the variables object, which Apollo reads when composing the request body
 * alongside the minified query document. Response bytes go through the parse overloads into
 * SimpleOperationResponseParser, which uses responseFieldMapper to build Data. The operation name,
 * id and document all come from the companion constants.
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
import okio.Buffer
import okio.BufferedSource
import okio.ByteString
import kotlin.jvm.Transient

data class UnassignBaseMutation(val baseId: String) : Mutation<UnassignBaseMutation.Data, UnassignBaseMutation.Data, Operation.Variables> {

  /**
   * Marked transient so it is left out of Java serialization; valueMap builds a new map from
   * baseId on each call, and marshaller writes the same value as a String.
   */
  @Transient
  private val variables = object: Operation.Variables() {
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["baseId"] = this@UnassignBaseMutation.baseId
    }

    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeString("baseId", this@UnassignBaseMutation.baseId)
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Data is both the raw and the wrapped type, so the parsed value is returned unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { responseReader -> 
    UnassignBaseMutation.Data(responseReader)
  }

  /**
   * Every other parse overload ends here, and this one hands the source to
   * SimpleOperationResponseParser.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the ByteString into a new okio Buffer so it can be read as a BufferedSource.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * This overload and the one without arguments always send the full query document and turn
   * automatic persisted queries off.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(
    operation = this@UnassignBaseMutation,
    autoPersistQueries = false,
    withQueryDocument = true,
    scalarTypeAdapters = scalarTypeAdapters
  )

  override fun composeRequestBody(): ByteString =
      OperationRequestBodyComposer.compose(
    operation = this@UnassignBaseMutation,
    autoPersistQueries = false,
    withQueryDocument = true,
    scalarTypeAdapters = ScalarTypeAdapters.DEFAULT
  )

  /**
   * Passes the caller's flags straight through, so the request can carry only the operation id
   * when withQueryDocument is false.
   */
  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString =
      OperationRequestBodyComposer.compose(
    operation = this@UnassignBaseMutation,
    autoPersistQueries = autoPersistQueries,
    withQueryDocument = withQueryDocument,
    scalarTypeAdapters = scalarTypeAdapters
  )

  /**
   * Holds the single non-null Boolean the server returns for unassignChargingBase.
   */
  data class Data(val unassignChargingBase: Boolean) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer -> 
      writer.writeBoolean(RESPONSE_FIELDS[0], unassignChargingBase)
    }

    companion object {
      /**
       * The field's baseId argument points to the operation variable named baseId rather than to a
       * fixed value, and optional = false marks the field as required.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forBoolean(
          responseName = "unassignChargingBase",
          fieldName = "unassignChargingBase",
          arguments = mapOf<String, Any>(
            "baseId" to mapOf<String, Any>(
              "kind" to "Variable",
              "variableName" to "baseId"
            )
          ),
          optional = false,
          conditions = null
        )
      )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        // The !! throws NullPointerException when the reader returns null for the field.
        val unassignChargingBase = readBoolean(RESPONSE_FIELDS[0])!!
        Data(
          unassignChargingBase = unassignChargingBase
        )
      }

      /**
       * Builds Data the same way as responseFieldMapper on the operation.
       */
      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { responseReader -> 
        Data.invoke(responseReader)
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "4a21e2ea9461a03150a5d8c27df9d5f1e01b6a62fb7d220a672b4c8552c76448"

    /**
     * ${'$'} puts a literal dollar sign into the raw string, and trimMargin removes everything up
     * to each leading pipe before the text is minified.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |mutation UnassignBase(${'$'}baseId: String!) {
          |  unassignChargingBase(baseId: ${'$'}baseId)
          |}
          """.trimMargin()
        )

    /**
     * This name must match the mutation name declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "UnassignBase"
    }
  }
}
