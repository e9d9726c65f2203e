/*
 * Describes one GraphQL mutation for the Apollo client: it holds the arguments that set whether a
 * photo is liked, turns them into a request body, and maps the response back into typed objects.
 * The outer class supplies the operation id, the minified document and the name, and its variables
 * object turns the constructor properties into a value map and a field writer. A response goes
 * from SimpleOperationResponseParser to responseFieldMapper, then to Data, which builds
 * SetPhotoLiked from the nested object. Each nested class pairs a reader-based invoke with a
 * marshaller that handles the same fields, both indexing one shared RESPONSE_FIELDS array.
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
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.elbedor.fi.graphql.type.CustomType
import java.io.IOException
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * actingPetId defaults to absent and is nullable in the document, while liked and photoId are
 * required and non-null there.
 */
data class SetPhotoLikedMutation(
  val actingPetId: Input<String> = Input.absent(),
  val liked: Boolean,
  val photoId: String
) : Mutation<SetPhotoLikedMutation.Data, SetPhotoLikedMutation.Data, Operation.Variables> {
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke<Data> { responseReader ->
      Data.invoke(responseReader)
    }

  /**
   * The ByteString overloads and the overloads without adapters all end here, either by wrapping
   * the bytes in an okio Buffer or by passing ScalarTypeAdapters.DEFAULT.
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
   * The shorter overloads pass autoPersistQueries false and withQueryDocument true, so by default
   * the full document text is sent.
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

  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
        override fun valueMap(): Map<String, Any?> {
          val result = mutableMapOf<String, Any?>()
          // Only a defined Input is added, so an absent actingPetId produces no key at all.
          if (actingPetId.defined) {
            result["actingPetId"] = actingPetId.value
          }
          result["liked"] = liked
          result["photoId"] = photoId
          return result
        }

        override fun marshaller(): InputFieldMarshaller {
          return object : InputFieldMarshaller {
            override fun marshal(writer: InputFieldWriter) {
              // This uses the same defined check as valueMap, so the written variables and the
              // value map agree. Both IDs go through CustomType.ID, so any adapter registered for
              // ID applies to them.
              if (actingPetId.defined) {
                writer.writeCustom("actingPetId", CustomType.ID, actingPetId.value)
              }
              writer.writeBoolean("liked", liked)
              writer.writeCustom("photoId", CustomType.ID, photoId)
            }
          }
        }
      }

  data class Data(
    val setPhotoLiked: SetPhotoLiked?
  ) : Operation.Data {
    /**
     * When setPhotoLiked is null, a null marshaller is passed and the object field is written as
     * null, which the nullable declaration allows.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
          writer.writeObject(RESPONSE_FIELDS[0], setPhotoLiked?.marshaller())
        }

    companion object {
      /**
       * The argument map binds each field argument to the operation variable of the same name. The
       * true flag marks the field as optional, so it may be null.
       */
      private val RESPONSE_FIELDS = arrayOf(
            ResponseField.forObject(
          "setPhotoLiked",
          "setPhotoLiked",
          mapOf<String, Any>(
                "actingPetId" to mapOf<String, Any>(
                "kind" to "Variable",
                "variableName" to "actingPetId"
              ),
                "liked" to mapOf<String, Any>(
                "kind" to "Variable",
                "variableName" to "liked"
              ),
                "photoId" to mapOf<String, Any>(
                "kind" to "Variable",
                "variableName" to "photoId"
              )
            ),
          true,
          null
        )
          )

      /**
       * The lambda only builds SetPhotoLiked for a present object; a null field yields Data(null).
       */
      operator fun invoke(reader: ResponseReader): Data {
        val setPhotoLiked = reader.readObject<SetPhotoLiked> (RESPONSE_FIELDS[0]) { reader ->
              SetPhotoLiked.invoke(reader)
            }
        return Data(setPhotoLiked)
      }

      /**
       * This performs the same mapping as the outer responseFieldMapper, for callers that need a
       * mapper for Data alone.
       */
      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke<Data> { responseReader ->
              Data.invoke(responseReader)
            }
    }
  }

  data class SetPhotoLiked(
    val __typename: String = "Photo",
    val id: String,
    val liked: Boolean,
    val likeCount: Int
  ) {
    /**
     * Fields are written in RESPONSE_FIELDS order. The cast is needed because writeCustom takes a
     * CustomTypeField, which forCustomType creates.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
          writer.writeString(RESPONSE_FIELDS[0], __typename)
          writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
          writer.writeBoolean(RESPONSE_FIELDS[2], liked)
          writer.writeInt(RESPONSE_FIELDS[3], likeCount)
        }

    companion object {
      /**
       * invoke and marshaller both rely on these positions, so inserting a field shifts every
       * later index.
       */
      private val RESPONSE_FIELDS = arrayOf(
            ResponseField.forString("__typename", "__typename", null, false, null),
            ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
            ResponseField.forBoolean("liked", "liked", null, false, null),
            ResponseField.forInt("likeCount", "likeCount", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): SetPhotoLiked {
        // Every field is declared non-optional, so a missing or null value makes !! throw instead
        // of producing a partial object.
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val liked = reader.readBoolean(RESPONSE_FIELDS[2])!!
        val likeCount = reader.readInt(RESPONSE_FIELDS[3])!!
        return SetPhotoLiked(
              __typename = __typename,
              id = id,
              liked = liked,
              likeCount = likeCount
            )
      }

      fun Mapper(): ResponseFieldMapper<SetPhotoLiked> = ResponseFieldMapper.invoke<SetPhotoLiked> { responseReader ->
              SetPhotoLiked.invoke(responseReader)
            }
    }
  }

  companion object {
    /**
     * This id is paired with QUERY_DOCUMENT, so editing the document without updating it leaves
     * the two out of step.
     */
    const val OPERATION_ID: String =
        "0a0c18cf0920d33f75e05a69fadc65052726dffcbd71ecb7ae17d5f088be232a"

    /**
     * ${'$'} places a literal dollar sign before each GraphQL variable. The minifier compacts the
     * whitespace before the text is sent.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
        mutation SetPhotoLiked(${'$'}actingPetId: ID, ${'$'}liked: Boolean!, ${'$'}photoId: ID!) {
          setPhotoLiked(actingPetId: ${'$'}actingPetId, liked: ${'$'}liked, photoId: ${'$'}photoId) {
            __typename
            id
            liked
            likeCount
          }
        }
        """.trimIndent()
        )

    /**
     * This name matches the operation name declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
          override fun name(): String = "SetPhotoLiked"
        }
  }
}
