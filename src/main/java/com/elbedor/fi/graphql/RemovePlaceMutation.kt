/*
 * Sends one GraphQL mutation that takes a place ID and reads back a nullable Boolean under
 * removePlace. The ID travels as the ID custom scalar through the variables object.
 * composeRequestBody joins those variables with the minified QUERY_DOCUMENT. On the way back, the
 * parse overloads pass the reply through SimpleOperationResponseParser, and responseFieldMapper
 * turns it into Data. The only state is the immutable id, so the same instance may be composed and
 * parsed any number of times.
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
import com.elbedor.fi.graphql.type.CustomType
import java.io.IOException
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

data class RemovePlaceMutation(
  val id: String
) : Mutation<RemovePlaceMutation.Data, RemovePlaceMutation.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      // The key is the variable name. It must equal $id in QUERY_DOCUMENT and variableName in
      // Data's RESPONSE_FIELDS, or the server receives an unbound variable.
      this["id"] = this@RemovePlaceMutation.id
    }

    // Writing through CustomType.ID lets the active ScalarTypeAdapters choose how the string is
    // encoded.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("id", CustomType.ID, this@RemovePlaceMutation.id)
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  override fun variables(): Operation.Variables = variables

  /**
   * Returns a new mapper that delegates to Data.invoke, the same reading path as Data.Mapper().
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
    Data.invoke(reader)
  }

  /**
   * The parsed type and the wrapped type are both Data, so the value is returned as is, null
   * included.
   */
  override fun wrapData(data: Data?): Data? = data

  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Wraps the bytes in a new okio Buffer and defers to the BufferedSource overload.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  /**
   * Falls back to ScalarTypeAdapters.DEFAULT, so custom scalar adapters registered elsewhere are
   * not consulted here.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * Hard-codes autoPersistQueries = false and withQueryDocument = true, so the full QUERY_DOCUMENT
   * is always sent. Use the three-argument overload to vary them.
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
    val removePlace: Boolean?
  ) : Operation.Data {
    // Mirrors invoke by writing removePlace under the same ResponseField. A null value is written
    // as null.
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeBoolean(RESPONSE_FIELDS[0], removePlace)
    }

    companion object {
      /**
       * Optional is true, so a null removePlace in the reply becomes a null Boolean instead of an
       * error. The schema argument id is bound to the variable id.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forBoolean("removePlace", "removePlace", mapOf<String, Any?>(
            "id" to mapOf<String, Any?>("kind" to "Variable", "variableName" to "id")), true, null)
      )

      /**
       * Reads the single Boolean field. The result is null whenever the server returned null for
       * it.
       */
      operator fun invoke(reader: ResponseReader): Data = Data(
        removePlace = reader.readBoolean(RESPONSE_FIELDS[0])
      )

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
        Data.invoke(reader)
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "2baf32ae458d58b419d7a104f92815fefa002a4eee3384a86b1c93b9c426b845"

    /**
     * Minified once, when the companion object is initialized. The argument name id and the
     * variable $id must match RESPONSE_FIELDS and valueMap().
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          "mutation RemovePlace(\$id: ID!) {\n" +
          "  removePlace(id: \$id)\n" +
          "}"
        )

    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "RemovePlace"
    }
  }
}
