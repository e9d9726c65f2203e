/*
 * Defines an Apollo GraphQL query that fetches one pet, looked up by id, together with the step
 * goal of its daily activity summary. StepGoalQuery holds the petId and exposes it as variables,
 * and it supplies the query document, operation name and operation id from which request bodies
 * are composed. When a response arrives, SimpleOperationResponseParser calls responseFieldMapper
 * to build Data, which reads Pet, which in turn reads CurrentActivitySummary. Each type reads its
 * fields by index into its own RESPONSE_FIELDS array. The marshaller methods walk the same chain
 * to write the objects back out, so the array order must match the indexes used for both reading
 * and writing.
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
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.elbedor.fi.graphql.type.CustomType

import okio.Buffer
import okio.BufferedSource
import okio.ByteString

data class StepGoalQuery(
  val petId: String
) : Query<StepGoalQuery.Data, StepGoalQuery.Data, Operation.Variables> {
  /**
   * This is declared in the class body rather than the constructor, so the data class's equals,
   * hashCode and copy depend only on petId.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // The map has exactly one entry, keyed "petId", and its name must match the $petId variable in
    // QUERY_DOCUMENT.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
          put("petId", petId)
        }

    // petId is written as the custom ID scalar, so whichever scalarTypeAdapters the caller
    // supplies decide its encoding.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
      writer.writeCustom("petId", CustomType.ID, petId)
    }
  }

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * The mapper receives the reader positioned at the response's data root.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper {
        Data(it)
      }

  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * The bytes are wrapped in an okio Buffer and passed to the BufferedSource overload, so all
   * parse variants end in the same parser.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)

  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * Both fixed overloads send the full query text and disable automatic persisted queries.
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

  /**
   * This overload passes the caller's flags through unchanged.
   */
  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

  override fun operationId(): String = OPERATION_ID

  /**
   * The query's data type and its wrapped data type are both Data, so no wrapping is needed.
   */
  override fun wrapData(data: Data?): Data? = data

  data class Data(
    val pet: Pet?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], pet?.marshaller())
    }

    companion object {
      /**
       * The pet field takes its id argument from the petId variable and is marked nullable, so a
       * response with no matching pet still parses, leaving pet null.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("pet", "pet", mapOf<String, Any>(
          "id" to mapOf(
            "kind" to "Variable",
            "variableName" to "petId"
          )
        ), true, null)
      )

      /**
       * Pet(reader) runs only when readObject finds a non-null pet object.
       */
      operator fun invoke(reader: ResponseReader): Data = Data(
        pet = reader.readObject(RESPONSE_FIELDS[0]) { reader ->
          Pet(reader)
        }
      )

      /**
       * Creates a [ResponseFieldMapper] for [Data]
       */
      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { Data(it) }
    }
  }

  data class Pet(
    val __typename: String = "Pet",
    val id: String,
    val currentActivitySummary: CurrentActivitySummary
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The cast holds because index 1 was built with forCustomType.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeObject(RESPONSE_FIELDS[2], currentActivitySummary.marshaller())
    }

    companion object {
      /**
       * The period argument is fixed at DAILY here, matching the query text.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forObject("currentActivitySummary", "currentActivitySummary",
            mapOf<String, Any>(
          "period" to "DAILY"
        ), false, null)
      )

      /**
       * Each !! throws NullPointerException when a field declared non-null is missing or null in
       * the response, which fails the whole Data build.
       */
      operator fun invoke(reader: ResponseReader): Pet = Pet(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
        currentActivitySummary = reader.readObject<CurrentActivitySummary>(RESPONSE_FIELDS[2]) { reader ->
          CurrentActivitySummary(reader)
        }!!
      )

      /**
       * Creates a [ResponseFieldMapper] for [Pet]
       */
      fun Mapper(): ResponseFieldMapper<Pet> = ResponseFieldMapper { Pet(it) }
    }
  }

  data class CurrentActivitySummary(
    val __typename: String = "ActivitySummary",
    val stepGoal: Int
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // stepGoal is a non-null Int field, so it is written as-is.
      writer.writeInt(RESPONSE_FIELDS[1], stepGoal)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forInt("stepGoal", "stepGoal", null, false, null)
      )

      /**
       * For example, a summary carrying stepGoal 8000 yields
       * CurrentActivitySummary("ActivitySummary", 8000).
       */
      operator fun invoke(reader: ResponseReader): CurrentActivitySummary = CurrentActivitySummary(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        stepGoal = reader.readInt(RESPONSE_FIELDS[1])!!
      )

      /**
       * Creates a [ResponseFieldMapper] for [CurrentActivitySummary]
       */
      fun Mapper(): ResponseFieldMapper<CurrentActivitySummary> = ResponseFieldMapper { CurrentActivitySummary(it)
          }
    }
  }

  companion object {
    /**
     * This fixed identifier is returned by operationId() and is not computed at runtime.
     */
    const val OPERATION_ID: String = "73478996eca35e39edbb7a08da6291be135b657898a4ed543898a92fcc01d6bb"

    /**
     * The document is minified once, when the class initializes, and ${'$'} inserts a literal
     * dollar sign, which would otherwise begin a string template.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |query StepGoal(${'$'}petId: ID!) {
          |  pet(id: ${'$'}petId) {
          |    __typename
          |    id
          |    currentActivitySummary(period: DAILY) {
          |      __typename
          |      stepGoal
          |    }
          |  }
          |}
          """.trimMargin()
        )

    /**
     * The name StepGoal matches the operation name declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "StepGoal"
    }
  }
}
