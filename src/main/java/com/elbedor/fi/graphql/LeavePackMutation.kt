/*
 * Sends a GraphQL mutation that passes a pet id and a pack id to leavePack, and parses a reply
 * that carries only the affected pack's type name and id. variables() supplies both ids for the
 * request body. parse hands the reply to Data.invoke, and from there to LeavePack.invoke. Both
 * variables are required IDs and neither property is nullable, so every request carries both.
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
 * Both ids take part in equals and hashCode, so two mutations with the ids swapped are not equal.
 */
data class LeavePackMutation(
  val petId: String,
  val packId: String
) : Mutation<LeavePackMutation.Data, LeavePackMutation.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // Puts both ids into a fresh map keyed exactly like $petId and $packId in QUERY_DOCUMENT.
    // Neither key is ever left out, because neither property can be null.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["petId"] = this@LeavePackMutation.petId
      this["packId"] = this@LeavePackMutation.packId
    }

    // Writes petId and then packId, both as ID custom scalars through the adapters given to
    // composeRequestBody.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("petId", CustomType.ID, this@LeavePackMutation.petId)
      writer.writeCustom("packId", CustomType.ID, this@LeavePackMutation.packId)
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  override fun variables(): Operation.Variables = variables

  /**
   * Reads only the leavePack object under data.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
    Data.invoke(reader)
  }

  override fun wrapData(data: Data?): Data? = data

  /**
   * The overloads below convert ByteString input into a Buffer and fill in
   * ScalarTypeAdapters.DEFAULT before reaching this call.
   */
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

  /**
   * The defaults send the whole mutation text and request no persisted-query handling.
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
    val leavePack: LeavePack?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], leavePack?.marshaller())
    }

    companion object {
      /**
       * Both arguments of leavePack refer to operation variables by name. The nullable flag lets
       * the server answer with null, which leaves Data.leavePack null instead of failing the
       * parse.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("leavePack", "leavePack", mapOf<String, Any?>(
            "petId" to mapOf<String, Any?>("kind" to "Variable", "variableName" to "petId"),
            "packId" to mapOf<String, Any?>("kind" to "Variable", "variableName" to "packId")), true, null)
      )

      operator fun invoke(reader: ResponseReader): Data = Data(
        leavePack = reader.readObject<LeavePack>(RESPONSE_FIELDS[0]) { reader ->
          LeavePack.invoke(reader)
        }
      )

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
        Data.invoke(reader)
      }
    }
  }

  /**
   * The "Pack" default applies only to hand-built values; parsing always takes __typename from the
   * reply.
   */
  data class LeavePack(
    val __typename: String = "Pack",
    val id: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null)
      )

      /**
       * Both fields are forced with !!, so a pack lacking __typename or id throws a
       * NullPointerException rather than yielding a partial object.
       */
      operator fun invoke(reader: ResponseReader): LeavePack = LeavePack(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
      )

      fun Mapper(): ResponseFieldMapper<LeavePack> = ResponseFieldMapper.invoke { reader ->
        LeavePack.invoke(reader)
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "69178a120633fb629668e105645c9c856d4d5ba83ae9b266c2a847186c7739a2"

    /**
     * Selects only __typename and id, the same two entries as LeavePack's RESPONSE_FIELDS, and is
     * minified once at companion initialisation.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          "mutation LeavePack(\$petId: ID!, \$packId: ID!) {\n" +
          "  leavePack(petId: \$petId, packId: \$packId) {\n" +
          "    __typename\n" +
          "    id\n" +
          "  }\n" +
          "}"
        )

    val OPERATION_NAME: OperationName = object : OperationName {
      // Matches the name after "mutation" in QUERY_DOCUMENT.
      override fun name(): String = "LeavePack"
    }
  }
}
