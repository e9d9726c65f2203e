/*
 * Builds and parses a GraphQL mutation that removes a pet by id and returns the server's Boolean
 * result, which may be null. The instance carries petId as the only variable; composeRequestBody
 * sends it with the minified document, and the parse overloads read the single removePet field
 * into Data. It implements Mutation rather than Query, but its variables, parsing and body
 * composition follow the same steps as the queries.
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

/**
 * As a data class, two mutations with the same petId are equal and hash alike.
 */
data class RemovePetMutation(
  val petId: String
) : Mutation<RemovePetMutation.Data, RemovePetMutation.Data, Operation.Variables> {
  /**
   * Marked transient, so Java serialization skips it; both methods read petId from the enclosing
   * instance on each call.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["petId"] = this@RemovePetMutation.petId
    }

    // Sent as the ID custom scalar and encoded by the ID adapter in the ScalarTypeAdapters given
    // to composeRequestBody.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("petId", CustomType.ID, this@RemovePetMutation.petId)
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  override fun variables(): Operation.Variables = variables

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
    Data.invoke(reader)
  }

  override fun wrapData(data: Data?): Data? = data

  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  override fun composeRequestBody(): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

  /**
   * Lets the caller choose both flags; the shorter overloads pass false and true.
   */
  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument,
      scalarTypeAdapters)

  /**
   * removePet is nullable because its field is declared optional below.
   */
  data class Data(
    val removePet: Boolean?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeBoolean(RESPONSE_FIELDS[0], removePet)
    }

    companion object {
      /**
       * The argument petId takes its value from the variable petId rather than a literal, so it
       * must stay in step with valueMap and the document.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forBoolean("removePet", "removePet", mapOf<String, Any?>(
            "petId" to mapOf<String, Any?>("kind" to "Variable", "variableName" to "petId")), true, null)
      )

      /**
       * Read without !!, so a null removePet gives Data(null) instead of an exception.
       */
      operator fun invoke(reader: ResponseReader): Data = Data(
        removePet = reader.readBoolean(RESPONSE_FIELDS[0])
      )

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
        Data.invoke(reader)
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "f5ffc1ec1e6e10a059b0ca404c80dc8ca8c341ab820aefa0d448a276d86b2c4c"

    /**
     * The \$ escapes keep Kotlin from interpolating \$petId into the string.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          "mutation RemovePet(\$petId: ID!) {\n" +
          "  removePet(petId: \$petId)\n" +
          "}"
        )

    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "RemovePet"
    }
  }
}
