/*
 * Builds the GraphQL request that files a complaint against one comment by its ID, and parses the
 * reply. The commentId constructor value feeds both the variables map and the input marshaller,
 * which writes it as the ID custom scalar. Every composeRequestBody overload hands this operation
 * to OperationRequestBodyComposer. Replies go through SimpleOperationResponseParser, which calls
 * responseFieldMapper to build Data from the single nullable Boolean field addCommentComplaint.
 * The ByteString overloads and the overloads without adapters all end in the BufferedSource parse.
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
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.elbedor.fi.graphql.type.CustomType
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

data class AddCommentComplaintMutation(
  /**
   * The ID of the comment to complain about
   */
  val commentId: String
) : Mutation<AddCommentComplaintMutation.Data, AddCommentComplaintMutation.Data,
    Operation.Variables> {
  /**
   * Kept out of Java serialization. The anonymous object reads commentId from this instance on
   * each call.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // Builds a fresh map on every call, so a caller can change it without affecting the operation.
    override fun valueMap(): Map<String, Any?> {
      val result = mutableMapOf<String, Any?>()
      result["commentId"] = commentId
      return result
    }

    override fun marshaller(): InputFieldMarshaller = object : InputFieldMarshaller {
      override fun marshal(writer: InputFieldWriter) {
        // The key matches the $commentId variable declared in QUERY_DOCUMENT.
        writer.writeCustom("commentId", CustomType.ID, commentId)
      }
    }
  }

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = object : ResponseFieldMapper<Data> {
    override fun map(responseReader: ResponseReader): Data = Data.invoke(responseReader)
  }

  /**
   * Main parse path; the other three overloads end here, using DEFAULT adapters when none are
   * passed.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> = SimpleOperationResponseParser.parse(source, this,
      scalarTypeAdapters)

  /**
   * Wraps the bytes in a new okio Buffer so the source-based parser can read them.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)

  override fun parse(source: BufferedSource): Response<Data> = parse(source,
      ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString,
      ScalarTypeAdapters.DEFAULT)

  /**
   * Sends the full query text and no persisted-query hash.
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
   * Data needs no wrapping, so the parsed value, null included, passes through unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun operationId(): String = OPERATION_ID

  /**
   * addCommentComplaint is null when the server sends null for the field.
   */
  data class Data(
    /**
     * Adds a complaint on a comment
     */
    val addCommentComplaint: Boolean?
  ) : Operation.Data {
    /**
     * Writes with the same descriptor that invoke reads with, so writing and reading use one field
     * definition.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeBoolean(RESPONSE_FIELDS[0], addCommentComplaint)
    }

    companion object {
      /**
       * Response name and field name are both addCommentComplaint, its commentId argument is bound
       * to the $commentId variable, the field is optional, and it has no conditions.
       */
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forBoolean("addCommentComplaint", "addCommentComplaint", mapOf<String, Any>("commentId"
            to mapOf<String, Any>("kind" to "Variable", "variableName" to "commentId")), true, null)
      )

      /**
       * Reads the only descriptor, at index 0; the result can be null because the field is
       * optional.
       */
      operator fun invoke(reader: ResponseReader): Data = Data(
        addCommentComplaint = reader.readBoolean(RESPONSE_FIELDS[0])
      )

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { invoke(it) }
    }
  }

  companion object {
    /**
     * Returned by operationId().
     */
    const val OPERATION_ID: String = "c490a9e9b98decedae161c020db0cbeb98e7177d871ddde61483e66e0b7f835e"

    /**
     * Minified once, when the companion loads; ${'$'} puts a literal $ into the GraphQL text.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
      """
      |mutation AddCommentComplaint(${'$'}commentId: ID!) {
      |  addCommentComplaint(commentId: ${'$'}commentId)
      |}
      """.trimMargin()
    )

    /**
     * The name matches the mutation name in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "AddCommentComplaint"
    }
  }
}
