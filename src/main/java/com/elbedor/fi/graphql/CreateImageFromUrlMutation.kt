/*
 * Builds and parses one GraphQL mutation that sends a single url string and gets back an object
 * holding a typename and a photo id. The Apollo client calls variables() and composeRequestBody()
 * to produce the JSON request. It then calls parse() or responseFieldMapper() to turn the reply
 * into Data. Data holds a nullable CreateImageFromUrl. Both nested types read and write their
 * fields through a RESPONSE_FIELDS array, indexed in the same order by invoke and by marshaller.
 * The query text, operation id and name are fixed once in the companion object.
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

data class CreateImageFromUrlMutation(
  val url: String
) : Mutation<CreateImageFromUrlMutation.Data, CreateImageFromUrlMutation.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      // valueMap hands out the raw value, while marshaller writes the same key into the JSON
      // variables; both keys must match the $url variable declared in QUERY_DOCUMENT.
      this["url"] = this@CreateImageFromUrlMutation.url
    }

    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeString("url", this@CreateImageFromUrlMutation.url)
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  override fun variables(): Operation.Variables = variables

  /**
   * Starts parsing at the top-level data object; Data.invoke drives everything below it through
   * RESPONSE_FIELDS.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
    Data.invoke(reader)
  }

  override fun wrapData(data: Data?): Data? = data

  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into a fresh okio Buffer and delegates, so every parse overload ends in
   * SimpleOperationResponseParser; the overloads without adapters pass ScalarTypeAdapters.DEFAULT.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * Passing false and true asks for no persisted-query hash and includes the full query text; only
   * the three-argument overload lets a caller change either choice.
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
    val createImageFromUrl: CreateImageFromUrl?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], createImageFromUrl?.marshaller())
    }

    companion object {
      /**
       * The field is marked optional, so a null createImageFromUrl in the reply becomes a null
       * property instead of an error; the argument map binds the field's url argument to the
       * operation variable named url.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("createImageFromUrl", "createImageFromUrl", mapOf<String, Any?>(
            "url" to mapOf<String, Any?>("kind" to "Variable", "variableName" to "url")), true, null)
      )

      operator fun invoke(reader: ResponseReader): Data = Data(
        createImageFromUrl = reader.readObject<CreateImageFromUrl>(RESPONSE_FIELDS[0]) { reader ->
          CreateImageFromUrl.invoke(reader)
        }
      )

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
        Data.invoke(reader)
      }
    }
  }

  /**
   * The __typename default matters only for hand-built instances, because invoke always takes the
   * value from the reply.
   */
  data class CreateImageFromUrl(
    val __typename: String = "CreateImageFromUrlResult",
    val photoId: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // photoId is an ID custom scalar, so it is written through the ID adapter rather than
      // writeString; the cast is needed because writeCustom takes a CustomTypeField.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, photoId)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("photoId", "photoId", null, false, CustomType.ID, null)
      )

      /**
       * Both fields are declared non-optional, so a missing or null value makes !! throw
       * NullPointerException during parsing. Example:
       * {"__typename":"CreateImageFromUrlResult","photoId":"p1"} yields
       * CreateImageFromUrl("CreateImageFromUrlResult", "p1").
       */
      operator fun invoke(reader: ResponseReader): CreateImageFromUrl = CreateImageFromUrl(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        photoId = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
      )

      fun Mapper(): ResponseFieldMapper<CreateImageFromUrl> = ResponseFieldMapper.invoke { reader ->
        CreateImageFromUrl.invoke(reader)
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "59f974aaa4c4a6f37b9a5635e432984d80eeedd9d6df667453edf0f812ba61dc"

    /**
     * Minified once when the companion loads; \$ keeps $url literal instead of starting a Kotlin
     * string template.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          "mutation CreateImageFromUrl(\$url: String!) {\n" +
          "  createImageFromUrl(url: \$url) {\n" +
          "    __typename\n" +
          "    photoId\n" +
          "  }\n" +
          "}"
        )

    /**
     * Returned by name(); it must equal the operation name written in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "CreateImageFromUrl"
    }
  }
}
