/*
 * Sends a GraphQL mutation that sets whether an article is liked, and reads back the article's id,
 * liked flag and like count. The articleId and liked properties are the mutation's variables, and
 * composeRequestBody serializes them together with the query text. Every parse overload ends in
 * SimpleOperationResponseParser, which uses responseFieldMapper to build Data and its nested
 * SetArticleLiked from the server's JSON. The marshallers write the same fields back out, in the
 * order of each RESPONSE_FIELDS array.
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

data class SetArticleLikedMutation(
  val articleId: String, 
  val liked: Boolean
) : Mutation<SetArticleLikedMutation.Data, SetArticleLikedMutation.Data,
    Operation.Variables> {
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  override fun variables(): Operation.Variables = variables

  override fun wrapData(`data`: Data?): Data? = data

  /**
   * Uses the default scalar adapters and hands off to the ByteString overload, which wraps the
   * bytes in a Buffer and calls the BufferedSource overload.
   */
  override fun parse(byteString: ByteString): Response<Data> {
    val scalarTypeAdapters = ScalarTypeAdapters.DEFAULT
    return parse(byteString, scalarTypeAdapters)
  }

  override fun parse(source: BufferedSource): Response<Data> {
    val scalarTypeAdapters = ScalarTypeAdapters.DEFAULT
    return parse(source, scalarTypeAdapters)
  }

  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)

  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Always includes the query text and turns off automatic persisted queries; the three-argument
   * overload below lets callers set both flags themselves.
   */
  override fun composeRequestBody(): ByteString {
    val withQueryDocument = true
    val scalarTypeAdapters = ScalarTypeAdapters.DEFAULT
    return OperationRequestBodyComposer.compose(
      operation = this,
      autoPersistQueries = false,
      withQueryDocument = withQueryDocument,
      scalarTypeAdapters = scalarTypeAdapters
    )
  }

  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters):
      ByteString {
    val withQueryDocument = true
    return OperationRequestBodyComposer.compose(
      operation = this,
      autoPersistQueries = false,
      withQueryDocument = withQueryDocument,
      scalarTypeAdapters = scalarTypeAdapters
    )
  }

  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters,
  ): ByteString = OperationRequestBodyComposer.compose(
    operation = this,
    autoPersistQueries = autoPersistQueries,
    withQueryDocument = withQueryDocument,
    scalarTypeAdapters = scalarTypeAdapters
  )

  override fun responseFieldMapper(): ResponseFieldMapper<Data> =
      Data.Mapper()

  data class Data(
    val setArticleLiked: SetArticleLiked?
  ) : Operation.Data {
    // When setArticleLiked is null, a null marshaller is passed for the field instead of a nested
    // object.
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], setArticleLiked?.marshaller())
    }

    companion object {
      /**
       * The argument map refers to the variables by name, so "articleId" and "liked" must match
       * the keys written by the variables object below. The true marks the field as nullable,
       * which matches Data's nullable property.
       */
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forObject(
          "setArticleLiked", "setArticleLiked", mapOf<String, Any?>(
            "articleId" to mapOf<String, Any?>(
              "kind" to "Variable",
              "variableName" to "articleId"
            ),
            "liked" to mapOf<String, Any?>(
              "kind" to "Variable",
              "variableName" to "liked"
            )
          ), true, null
        )
      )

      /**
       * Reads the object through RESPONSE_FIELDS[0] and builds the nested value with
       * SetArticleLiked.invoke; a null result leaves setArticleLiked null.
       */
      operator fun invoke(reader: ResponseReader): Data {
        val setArticleLiked = reader.readObject<SetArticleLiked>(RESPONSE_FIELDS[0]) { reader2 ->
          SetArticleLiked.invoke(reader2)
        }

        return Data(
          setArticleLiked = setArticleLiked
        )
      }

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { Data(it) }
    }
  }

  data class SetArticleLiked(
    val __typename: String = "Article",
    val id: String,
    val liked: Boolean,
    val likeCount: Int
  ) {
    /**
     * Each index must line up with RESPONSE_FIELDS. Index 1 is cast because id is declared with
     * forCustomType.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeBoolean(RESPONSE_FIELDS[2], liked)
      writer.writeInt(RESPONSE_FIELDS[3], likeCount)
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forBoolean("liked", "liked", null, false, null),
        ResponseField.forInt("likeCount", "likeCount", null, false, null)
      )

      /**
       * All four fields are declared non-null, so each !! throws if the response sends null for
       * that field or leaves it out.
       */
      operator fun invoke(reader: ResponseReader): SetArticleLiked {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val liked = reader.readBoolean(RESPONSE_FIELDS[2])!!
        val likeCount = reader.readInt(RESPONSE_FIELDS[3])!!
        return SetArticleLiked(
          __typename = __typename,
          id = id,
          liked = liked,
          likeCount = likeCount
        )
      }

      fun Mapper(): ResponseFieldMapper<SetArticleLiked> = ResponseFieldMapper { SetArticleLiked(it) }
    }
  }

  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun marshaller(): InputFieldMarshaller {
      return InputFieldMarshaller { writer ->
        writer.writeCustom("articleId", CustomType.ID, articleId)
        writer.writeBoolean("liked", liked)
      }
    }

    // Gives a plain map of the same two variables, with keys that match the marshaller and the
    // query's $-names.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      put("articleId", articleId)
      put("liked", liked)
    }
  }

  companion object {
    /**
     * A fixed value returned by operationId(). It is not computed from QUERY_DOCUMENT at runtime,
     * so editing the query leaves it unchanged.
     */
    const val OPERATION_ID: String =
        "e403dc8e98919f81efa36f4cefc12eeab7318f50acd7d1163085634117f9be8e"

    /**
     * ${'$'} puts a literal dollar sign in the text so that Kotlin does not read $articleId as a
     * template. trimMargin strips each line up to its '|', and minify then compacts the
     * whitespace.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
      """
      |mutation SetArticleLiked(${'$'}articleId: ID!, ${'$'}liked: Boolean!) {
      |  setArticleLiked(articleId: ${'$'}articleId, liked: ${'$'}liked) {
      |    __typename
      |    id
      |    liked
      |    likeCount
      |  }
      |}
      """.trimMargin()
    )

    /**
     * Matches the operation name declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "SetArticleLiked"
    }
  }
}
