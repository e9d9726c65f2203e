/*
 * Defines an Apollo GraphQL query that sends a PurchaseSubscriptionInput as the $input variable to
 * previewSubscription and reads back tax, total and an optional gift-card amount, all in cents.
 * The request path runs from composeRequestBody, which pairs the minified QUERY_DOCUMENT with the
 * variables object. The response path runs from parse through SimpleOperationResponseParser into
 * responseFieldMapper, then Data.invoke, then PreviewSubscription.invoke. Each invoke reads fields
 * by position in its companion's RESPONSE_FIELDS. The marshallers walk the same arrays in the
 * other direction to write Data back out. The only state is the immutable input, which the
 * variables object reads.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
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
import com.elbedor.fi.graphql.type.PurchaseSubscriptionInput
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

data class PreviewSubscriptionQuery(
  val input: PurchaseSubscriptionInput
) : Query<PreviewSubscriptionQuery.Data, PreviewSubscriptionQuery.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> {
      val result = mutableMapOf<String, Any?>()
      // The key "input" has to match the $input name declared in QUERY_DOCUMENT and the
      // variableName in Data.RESPONSE_FIELDS, or the argument binding breaks.
      result["input"] = input
      return result
    }

    override fun marshaller(): InputFieldMarshaller {
      // Writing the nested object fields is left to the input's own marshaller.
      return InputFieldMarshaller { writer ->
        writer.writeObject("input", input.marshaller())
      }
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Data serves as both the raw and the wrapped type here, so no conversion is needed.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun responseFieldMapper(): ResponseFieldMapper<Data> {
    // Data(it) passes a ResponseReader, so it resolves to the companion's invoke operator, not the
    // constructor.
    return ResponseFieldMapper { Data(it) }
  }

  /**
   * The other parse overloads all end here; a ByteString is first wrapped in an okio Buffer, and
   * the single-argument forms supply ScalarTypeAdapters.DEFAULT.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)

  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString,
      ScalarTypeAdapters.DEFAULT)

  /**
   * With autoPersistQueries false and withQueryDocument true, the body carries the full query text
   * alongside the variables.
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
   * Lets the caller choose both flags; the two fixed overloads above are this call with preset
   * values.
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

  override fun name(): OperationName = OPERATION_NAME

  data class Data(
    val previewSubscription: PreviewSubscription
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], previewSubscription.marshaller())
    }

    companion object {
      /**
       * The argument map binds the field's input argument to the operation variable named input,
       * and false marks the field as non-null.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("previewSubscription", "previewSubscription", mapOf<String,
            Any?>(
          "input" to mapOf<String, Any?>(
            "kind" to "Variable",
            "variableName" to "input"
          )
        ), false, null)
      )

      operator fun invoke(reader: ResponseReader): Data {
        // The field is declared non-null, so a null previewSubscription in the response makes !!
        // throw instead of building Data.
        val previewSubscription = reader.readObject<PreviewSubscription>(RESPONSE_FIELDS[0]) {
          PreviewSubscription(it)}!!
        return Data(previewSubscription)
      }

      fun Mapper(): ResponseFieldMapper<Data> {
        return ResponseFieldMapper { invoke(it) }
      }
    }
  }

  data class PreviewSubscription(
    val __typename: String = "PreviewSubscriptionResult",
    val taxInCents: Int,
    val totalInCents: Int,
    val giftCardAmountInCents: Int?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeInt(RESPONSE_FIELDS[1], taxInCents)
      writer.writeInt(RESPONSE_FIELDS[2], totalInCents)
      // writeInt accepts a null here, matching the nullable flag on the fourth response field.
      writer.writeInt(RESPONSE_FIELDS[3], giftCardAmountInCents)
    }

    companion object {
      /**
       * Both marshaller and invoke address these entries by index (0 to 3), so any reordering must
       * also update those indexes.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forInt("taxInCents", "taxInCents", null, false, null),
        ResponseField.forInt("totalInCents", "totalInCents", null, false, null),
        ResponseField.forInt("giftCardAmountInCents", "giftCardAmountInCents", null, true, null)
      )

      /**
       * Three of these reads use !!, so a missing __typename, taxInCents or totalInCents throws;
       * giftCardAmountInCents may stay null.
       */
      operator fun invoke(reader: ResponseReader): PreviewSubscription = PreviewSubscription(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        taxInCents = reader.readInt(RESPONSE_FIELDS[1])!!,
        totalInCents = reader.readInt(RESPONSE_FIELDS[2])!!,
        giftCardAmountInCents = reader.readInt(RESPONSE_FIELDS[3])
      )

      fun Mapper(): ResponseFieldMapper<PreviewSubscription> {
        return ResponseFieldMapper { invoke(it) }
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "60ebff7772d1d1e24fb07bc93258cbb7c6b19611374afbec8328b7277d02a7b0"

    /**
     * trimMargin strips the leading bars, and ${'$'} emits a literal $ so Kotlin does not
     * interpolate it; the minify step runs once, when the companion object is initialized.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
      |query PreviewSubscription(${'$'}input: PurchaseSubscriptionInput!) {
      |  previewSubscription(input: ${'$'}input) {
      |    __typename
      |    taxInCents
      |    totalInCents
      |    giftCardAmountInCents
      |  }
      |}
      """.trimMargin()
        )

    /**
     * The returned name matches the operation name declared in the query text.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "PreviewSubscription"
    }
  }
}
