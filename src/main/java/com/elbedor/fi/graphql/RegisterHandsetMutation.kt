/*
 * Builds one GraphQL mutation that sends a RegisterHandsetInput and reads back the registered
 * handset's type name and id. composeRequestBody hands this operation, its query document and its
 * variables to OperationRequestBodyComposer. parse passes replies to
 * SimpleOperationResponseParser, which builds Data through responseFieldMapper. Data reads its
 * single registerHandset object, and RegisterHandset reads its two scalar fields, each from its
 * own RESPONSE_FIELDS array. The indexes used by each reader and marshaller must match the order
 * of fields in those arrays.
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
import com.elbedor.fi.graphql.type.RegisterHandsetInput
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * As a data class, equality and hashing rest only on input; the variables property is declared in
 * the body and takes no part.
 */
data class RegisterHandsetMutation(val input: RegisterHandsetInput) : Mutation<RegisterHandsetMutation.Data, RegisterHandsetMutation.Data, Operation.Variables> {
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  override fun variables(): Operation.Variables = variables

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { responseReader -> Data(responseReader) }

  /**
   * Data is returned unchanged because the wrapped type and the data type are the same here.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Wraps the bytes in a fresh okio Buffer so both ByteString overloads share the BufferedSource
   * path.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * Sends the full query text with automatic persisted queries off; the no-argument overload below
   * does the same with ScalarTypeAdapters.DEFAULT.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString = OperationRequestBodyComposer.compose(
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
   * The annotation marks the backing field transient; the object reads the constructor's input
   * each time valueMap or marshaller is called.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any> = mutableMapOf<String, Any>("input" to input)

    // Writes the input under the key "input", matching the $input variable declared in
    // QUERY_DOCUMENT.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeObject("input", input.marshaller())
    }
  }

  data class Data(val registerHandset: RegisterHandset) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], registerHandset.marshaller())
    }

    companion object {
      operator fun invoke(reader: ResponseReader): Data = reader.run {
        Data(
            registerHandset = readObject<RegisterHandset>(RESPONSE_FIELDS[0], { reader -> RegisterHandset(reader) })!!,
        )
      }

      private val RESPONSE_FIELDS = arrayOf(
          ResponseField.forObject("registerHandset", "registerHandset", mapOf<String, Any>(
              "input" to mapOf<String, Any>(
                  "kind" to "Variable",
                  "variableName" to "input"
              )
          ), false, null)
      )

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { responseReader -> Data(responseReader) }
    }
  }

  /**
   * __typename defaults to "Handset", so building one by hand needs only an id.
   */
  data class RegisterHandset(val __typename: String = ("Handset"), val id: String) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The cast is needed because RESPONSE_FIELDS is typed as the base ResponseField; index 1
      // must stay the custom-type id field.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
    }

    companion object {
      operator fun invoke(reader: ResponseReader): RegisterHandset = reader.run {
        RegisterHandset(
            __typename = readString(RESPONSE_FIELDS[0])!!,
            id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        )
      }

      private val RESPONSE_FIELDS = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null)
      )

      fun Mapper(): ResponseFieldMapper<RegisterHandset> = ResponseFieldMapper.invoke { responseReader -> RegisterHandset(responseReader) }
    }
  }

  companion object {
    /**
     * Returned by operationId() to identify this operation apart from its query text.
     */
    const val OPERATION_ID: String = "064106e20fb413d2f7ee1c6ae250f6a77ade4be61c1928523b9723bb6bfc72cc"

    /**
     * Minified once when the companion loads; ${'$'} stops Kotlin from treating $input as string
     * interpolation.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify("""
    |mutation RegisterHandset(${'$'}input: RegisterHandsetInput!) {
    |  registerHandset(input: ${'$'}input) {
    |    __typename
    |    id
    |  }
    |}
    """.trimMargin())

    /**
     * Returned by name(); the string must match the operation name written in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "RegisterHandset"
    }
  }
}
