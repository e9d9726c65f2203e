/*
 * Describes a GraphQL mutation that sets a household's social opt-out flag, for use with the
 * Apollo client. The constructor values become request variables through the private variables
 * object, and composeRequestBody hands this operation to OperationRequestBodyComposer together
 * with the query document. Responses go through SimpleOperationResponseParser, which calls
 * responseFieldMapper to build Data. Data in turn reads the nested SetSocialOptedOut object using
 * the field descriptors in each companion. The marshallers write the same objects back out in the
 * same field order.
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
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

data class SetSocialOptedOutMutation(
  val socialOptedOut: Boolean,
  val householdId: String
) : Mutation<SetSocialOptedOutMutation.Data, SetSocialOptedOutMutation.Data, Operation.Variables>
   {
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Returns the data unchanged, because the raw and wrapped data types are both Data.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Each parse builds the root object through Data.invoke on the supplied reader.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { Data(it)
      }

  override fun parse(
    source: BufferedSource,
    scalarTypeAdapters: ScalarTypeAdapters
  ): Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Wraps the bytes in an okio Buffer so that the BufferedSource overload does the actual parsing.
   */
  override fun parse(
    byteString: ByteString,
    scalarTypeAdapters: ScalarTypeAdapters
  ): Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * Overloads without adapters fall back to ScalarTypeAdapters.DEFAULT, which must be able to
   * convert the custom ID type.
   */
  override fun parse(source: BufferedSource): Response<Data> = parse(source,
      ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString,
      ScalarTypeAdapters.DEFAULT)

  /**
   * This overload and the no-argument one always send the full query text with persisted queries
   * off. Only the three-argument overload lets the caller change either choice.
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
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(
    operation = this,
    autoPersistQueries = autoPersistQueries,
    withQueryDocument = withQueryDocument,
    scalarTypeAdapters = scalarTypeAdapters
  )

  /**
   * __typename defaults to "Household" only when the object is built in code. When the object is
   * read from a response, invoke sets it from the server's value.
   */
  data class SetSocialOptedOut(
    val __typename: String = "Household",
    val id: String,
    val socialOptedOut: Boolean
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The cast holds because index 1 is created with forCustomType. The id goes through the ID
      // scalar adapter instead of being written as a plain string.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeBoolean(RESPONSE_FIELDS[2], socialOptedOut)
    }


    companion object {
      /**
       * Indices 0 to 2 are shared by marshaller and invoke, so reordering this array changes which
       * field each call reads or writes.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forBoolean("socialOptedOut", "socialOptedOut", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): SetSocialOptedOut {
        return SetSocialOptedOut(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
          socialOptedOut = reader.readBoolean(RESPONSE_FIELDS[2])!!
        )
      }

      fun Mapper(): ResponseFieldMapper<SetSocialOptedOut> = ResponseFieldMapper { reader ->
       SetSocialOptedOut.invoke(reader) }
    }
  }

  data class Data(
    val setSocialOptedOut: SetSocialOptedOut
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], setSocialOptedOut.marshaller())
    }


    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("setSocialOptedOut", "setSocialOptedOut", mapOf("socialOptedOut" to
            mapOf("kind" to "Variable", "variableName" to "socialOptedOut"), "householdId" to
            mapOf("kind" to "Variable", "variableName" to "householdId")), false, null)
      )

      operator fun invoke(reader: ResponseReader): Data {
        return Data(
          setSocialOptedOut = reader.readObject<SetSocialOptedOut>(RESPONSE_FIELDS[0]) { reader ->
            SetSocialOptedOut.invoke(reader) }!!
        )
      }

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { reader -> Data.invoke(reader) }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "0ebbf6de17bb12d722bafc3ae2213402d54ee74e8377648568e371f8f52319c4"

    /**
     * Inside the raw string, ${'$'} produces a literal dollar sign. The minified text is what gets
     * sent when withQueryDocument is true.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
      """
      |mutation SetSocialOptedOut(${'$'}socialOptedOut: Boolean!, ${'$'}householdId: ID!) {
      |  setSocialOptedOut(socialOptedOut: ${'$'}socialOptedOut, householdId: ${'$'}householdId) {
      |    __typename
      |    id
      |    socialOptedOut
      |  }
      |}
      """.trimMargin()
    )

    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "SetSocialOptedOut"
    }
  }

  /**
   * Marked transient so Java serialization skips the field. It closes over this mutation's
   * constructor values.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): kotlin.collections.Map<String, Any?> {
      // A new map is built on every call from the current constructor values.
      val result = mutableMapOf<String, Any?>()
      result["socialOptedOut"] = socialOptedOut
      result["householdId"] = householdId
      return result
    }

    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
          writer.writeBoolean("socialOptedOut", this@SetSocialOptedOutMutation.socialOptedOut)
          // householdId is written as the custom ID type, matching ID! in the query, so the scalar
          // adapters handle its encoding.
          writer.writeCustom("householdId", CustomType.ID,
          this@SetSocialOptedOutMutation.householdId)
        }
  }
}
