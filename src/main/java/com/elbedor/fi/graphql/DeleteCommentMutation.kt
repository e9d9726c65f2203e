/*
 * Defines one GraphQL mutation that deletes a comment by its id and turns the server's reply into
 * a Data object holding a nullable Boolean. The caller supplies commentId, which variables exposes
 * both as a plain map and through a marshaller that writes it as an ID scalar. Every
 * composeRequestBody overload delegates to OperationRequestBodyComposer. The parse overloads all
 * end in SimpleOperationResponseParser, which builds Data through responseFieldMapper and
 * Data.invoke, reading the fields listed in RESPONSE_FIELDS.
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

data class DeleteCommentMutation(
  val commentId: String
) : Mutation<DeleteCommentMutation.Data, DeleteCommentMutation.Data, Operation.Variables> {
  /**
   * Declared outside the constructor, so it is left out of the data class equals, hashCode and
   * toString; two mutations with the same commentId compare equal.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any> = mutableMapOf<String, Any>().apply {
        put("commentId", commentId)
    }

    // Written with CustomType.ID so the scalar adapters serialize the string to match the ID! type
    // declared in QUERY_DOCUMENT.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
        writer.writeCustom("commentId", CustomType.ID, commentId)
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  override fun variables(): Operation.Variables = variables

  override fun responseFieldMapper(): ResponseFieldMapper<Data> =
      ResponseFieldMapper.invoke { reader -> DeleteCommentMutation.Data(reader) }

  /**
   * Data is both the raw and the wrapped type, so the value passes through unchanged, null
   * included.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into a fresh Buffer so that the BufferedSource overload does the actual
   * parsing.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * Both single-argument parse overloads fall back to ScalarTypeAdapters.DEFAULT.
   */
  override fun parse(source: BufferedSource): Response<Data> = parse(source,
      ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString,
      ScalarTypeAdapters.DEFAULT)

  /**
   * Uses the same fixed flags as the no-argument overload: no automatic persisted query, and the
   * full query text is sent.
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

  /**
   * The only overload that lets the caller pick the persisted-query and document flags.
   */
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

  data class Data(
    val deleteComment: Boolean?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeBoolean(RESPONSE_FIELDS[0], deleteComment )
    }

    companion object {
      /**
       * Holds one nullable field (true) with no conditions (null); its arguments map ties
       * deleteComment's commentId argument to the variable named commentId.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forBoolean(
          "deleteComment", "deleteComment", mapOf<String, Any>(
          "commentId" to mapOf<String, Any>(
            "kind" to "Variable",
            "variableName" to "commentId"
          )
        ), true, null)
      )

      /**
       * Yields a Data with deleteComment null when the server returns null for that field.
       */
      operator fun invoke(reader: ResponseReader): Data {
        val deleteComment = reader.readBoolean(RESPONSE_FIELDS[0])
        return Data(
          deleteComment = deleteComment
        )
      }

      /**
       * Builds the same mapper as responseFieldMapper on the mutation.
       */
      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
          DeleteCommentMutation.Data(reader)}
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "21cc54ba8c7b929c1279648bbc9c6a4d1c2995dd93d65c431029fe0cda97a124"

    /**
     * Minified once, when the companion object is initialized, rather than on every request.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        "mutation DeleteComment(\$commentId: ID!) {\n" +
        "  deleteComment(commentId: \$commentId)\n" +
        "}"
    )

    val OPERATION_NAME: OperationName = object : OperationName {
      // Must match the operation name written in QUERY_DOCUMENT.
      override fun name(): String = "DeleteComment"
    }
  }
}
