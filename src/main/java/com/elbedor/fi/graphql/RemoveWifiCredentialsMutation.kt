/*
 * Sends the removeWifiCredentials GraphQL mutation for one household and SSID, and reads back the
 * result's type name and hash through the Apollo client runtime. The two constructor values feed
 * both the variables map and the input marshaller. When a request body is composed, these fill the
 * $householdId and $ssid placeholders of QUERY_DOCUMENT. Each parse overload ends in
 * SimpleOperationResponseParser, which calls back into responseFieldMapper: Data reads its single
 * object field, and RemoveWifiCredentials reads __typename and hash. The marshallers write the
 * same fields back out in the same order.
 */
package com.elbedor.fi.graphql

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
import com.elbedor.fi.graphql.type.CustomType
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

data class RemoveWifiCredentialsMutation(
  val householdId: String,
  val ssid: String
) : Mutation<RemoveWifiCredentialsMutation.Data, RemoveWifiCredentialsMutation.Data, Operation.Variables> {

  @Transient
  private val variables = object : Operation.Variables() {
    // A new mutable map is built on every call, so callers never share one instance. Its keys must
    // match the variable names declared in QUERY_DOCUMENT.
    override fun valueMap(): Map<String, Any?> {
      val result = mutableMapOf<String, Any?>()
      result["householdId"] = householdId
      result["ssid"] = ssid
      return result
    }

    override fun marshaller(): InputFieldMarshaller = object : InputFieldMarshaller {
      override fun marshal(writer: InputFieldWriter) {
        // householdId goes through CustomType.ID, so the scalar adapters passed at compose time
        // decide its encoding, to match the ID! type in the document. ssid is written as a plain
        // String!.
        writer.writeCustom("householdId", CustomType.ID, householdId)
        writer.writeString("ssid", ssid)
      }
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun variables(): Operation.Variables = this.variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * The data type and the wrapped type are the same, so the parsed Data is returned unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = object : ResponseFieldMapper<Data> {
    override fun map(responseReader: ResponseReader): Data = Data.invoke(responseReader)
  }

  /**
   * The parse overloads chain into one another. ByteString input is wrapped in an okio Buffer, and
   * calls without adapters use ScalarTypeAdapters.DEFAULT. All of them end here, with this
   * operation supplying responseFieldMapper.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)

  override fun parse(source: BufferedSource): Response<Data> = parse(source,
      ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString,
      ScalarTypeAdapters.DEFAULT)

  /**
   * The default request bodies include the full query document and leave automatic persisted
   * queries off. The three-argument overload lets callers change both settings.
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
   * __typename defaults to "ModifyWifiCredentialResult" only when an instance is built directly.
   * When the object is parsed, the value comes from the response.
   */
  data class RemoveWifiCredentials(
    val __typename: String = "ModifyWifiCredentialResult",
    val hash: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer: ResponseWriter ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeString(RESPONSE_FIELDS[1], hash)
    }

    companion object {
      /**
       * The order of this array matters, because marshaller and invoke index into it: 0 is
       * __typename and 1 is hash. Both fields are declared non-optional.
       */
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("hash", "hash", null, false, null)
        )

      operator fun invoke(reader: ResponseReader): RemoveWifiCredentials {
        // If the response omits either field or sends null, the !! throws a NullPointerException
        // instead of building a partial object.
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val hash = reader.readString(RESPONSE_FIELDS[1])!!
        return RemoveWifiCredentials(
          __typename = __typename,
          hash = hash
        )
      }

      fun Mapper(): ResponseFieldMapper<RemoveWifiCredentials> = ResponseFieldMapper.invoke { reader ->
        RemoveWifiCredentials.invoke(reader)
      }
    }
  }

  data class Data(
    val removeWifiCredentials: RemoveWifiCredentials
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer: ResponseWriter ->
      writer.writeObject(RESPONSE_FIELDS[0], removeWifiCredentials.marshaller())
    }

    companion object {
      /**
       * The argument map describes the field's input object, whose householdId and ssid entries
       * refer to the operation variables of those names rather than to literal values.
       */
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forObject("removeWifiCredentials", "removeWifiCredentials", mapOf<String,
            Any>("input" to mapOf<String, Any>("householdId" to mapOf<String, Any>("kind" to
            "Variable", "variableName" to "householdId"), "ssid" to mapOf<String, Any>("kind" to
            "Variable", "variableName" to "ssid"))), false, null)
        )

      operator fun invoke(reader: ResponseReader): Data {
        // readObject hands a nested reader to RemoveWifiCredentials.invoke. If the object is null
        // or missing, the !! below fails.
        val removeWifiCredentials = reader.readObject<RemoveWifiCredentials>(RESPONSE_FIELDS[0]) {
          RemoveWifiCredentials.invoke(it)
        }!!
        return Data(
          removeWifiCredentials = removeWifiCredentials
        )
      }

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader -> Data.invoke(reader) }
    }
  }

  companion object {
    /**
     * The request composer can send this identifier with the request when automatic persisted
     * queries are enabled.
     */
    const val OPERATION_ID: String =
        "5e68ae85d21eac05809631c2464bc38ecf880084008e31e3fa0d125b7c2274da"

    /**
     * ${'$'} emits a literal dollar sign so that Kotlin does not interpolate $householdId.
     * trimMargin then strips the | margins, and minify compacts the whitespace.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |mutation RemoveWifiCredentials(${'$'}householdId: ID!, ${'$'}ssid: String!) {
          |  removeWifiCredentials(input: {householdId: ${'$'}householdId, ssid: ${'$'}ssid}) {
          |    __typename
          |    hash
          |  }
          |}
          """.trimMargin()
        )

    /**
     * This name must match the operation name declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "RemoveWifiCredentials"
    }
  }
}
