/*
 * Sends a GraphQL JoinPack mutation that puts a pet into a pack, then reads back the pack's type
 * name and id. The outer class holds the two IDs, exposes them as operation variables, and
 * supplies the minified query text, operation name and operation id. Request bodies and response
 * parsing are handed to Apollo helpers, which call back into responseFieldMapper. The nested Data
 * and JoinPack types each read and write themselves through their own RESPONSE_FIELDS arrays, so
 * array order must match the indexes used in invoke and marshaller.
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
import com.apollographql.apollo.api.internal.ResponseWriter
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.elbedor.fi.graphql.type.CustomType
import java.io.IOException
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * petId and packId are sent as ID-typed variables; because this is a data class, two instances
 * with equal IDs compare equal.
 */
data class JoinPackMutation(
  val petId: String,
  val packId: String
) : Mutation<JoinPackMutation.Data, JoinPackMutation.Data, Operation.Variables> {
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  override fun variables(): Operation.Variables = variables

  /**
   * Parsers use this mapper to build the top-level Data from the response reader.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper {
    Data.invoke(it) }

  /**
   * Data serves as both the raw and the wrapped result type, so no conversion is needed.
   */
  override fun wrapData(data: Data?): Data? = data

  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into a fresh okio Buffer so the BufferedSource overload does the actual
   * parsing.
   */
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
   * Uses autoPersistQueries = false and withQueryDocument = true, so the full query text goes into
   * the body.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  override fun composeRequestBody(): ByteString = OperationRequestBodyComposer.compose(this,
      false, true, ScalarTypeAdapters.DEFAULT)

  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries,
      withQueryDocument, scalarTypeAdapters)

  data class Data(
    val joinPack: JoinPack?
  ) : Operation.Data {
    // A null joinPack is written as a null object rather than being skipped.
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeObject(RESPONSE_FIELDS[0]!!, joinPack?.marshaller())
    }

    companion object {
      /**
       * The arguments map joinPack's petId and packId to the operation variables of the same names
       * instead of fixed values; the trailing true marks the field as nullable.
       */
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forObject("joinPack", "joinPack",
            mapOf<String, Any>("petId" to mapOf<String, Any>("kind" to "Variable", "variableName"
            to "petId"), "packId" to mapOf<String, Any>("kind" to "Variable", "variableName" to
            "packId")), true, null)!!
      )

      operator fun invoke(reader: ResponseReader): Data = Data(
        joinPack = reader.readObject<JoinPack>(RESPONSE_FIELDS[0]!!) { reader ->
              JoinPack.invoke(reader)
            }
      )

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper {
          reader -> Data.invoke(reader)
      }
    }
  }

  data class JoinPack(
    val __typename: String = "Pack",
    val id: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0]!!, __typename)
        // The id goes through the custom-scalar path with CustomType.ID, mirroring how it is read
        // in invoke.
        writer.writeCustom(RESPONSE_FIELDS[1]!! as ResponseField.CustomTypeField, id)
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null)!!,
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null)!!
      )

      operator fun invoke(reader: ResponseReader): JoinPack = JoinPack(
        __typename = reader.readString(RESPONSE_FIELDS[0]!!)!!,
        id = reader.readCustomType<String>(RESPONSE_FIELDS[1]!! as ResponseField.CustomTypeField)!!
      )

      fun Mapper(): ResponseFieldMapper<JoinPack> = ResponseFieldMapper {
          reader -> JoinPack.invoke(reader)
      }
    }
  }

  companion object {
    /**
     * Returned by operationId() to identify this exact query text.
     */
    const val OPERATION_ID: String =
        "c847949f8ec60ada2d1ef647e7746b2e1cb8a5c6823ea3de9bb4bc6f93dd85c9"

    /**
     * Minified once when the companion is initialised, so every queryDocument() call returns the
     * same string.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          "mutation JoinPack(\$petId: ID!, \$packId: ID!) {\n" +
          "  joinPack(petId: \$petId, packId: \$packId) {\n" +
          "    __typename\n" +
          "    id\n" +
          "  }\n" +
          "}"
        )

    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "JoinPack"
    }
  }

  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // Builds a new map on each call, with keys matching the $petId and $packId names in
    // QUERY_DOCUMENT.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String,
        Any?>().apply {
          this["petId"] = petId
              this["packId"] = packId
        }

    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
      writer.writeCustom("petId", CustomType.ID, petId)
          writer.writeCustom("packId", CustomType.ID, packId)
    }
  }
}
