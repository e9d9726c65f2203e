/*
 * Defines a paged GraphQL query that fetches one pet's daily rest summaries and turns the JSON
 * response into nested immutable Kotlin objects. A caller supplies a pet id and an optional limit
 * and cursor, and these values feed both the variables map and the request body, which is built
 * around the minified query document. When a response arrives, the parser calls
 * responseFieldMapper, which builds Data, then Pet, then RestSummaryFeed, then each RestSummary
 * with its DailyRestSummaryDetails fragment. Each level reads fields by position in its own
 * RESPONSE_FIELDS array, and each marshaller writes them back in the same order, so the readers,
 * the writers and these arrays must change together.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.Input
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
import com.elbedor.fi.graphql.fragment.DailyRestSummaryDetails
import com.elbedor.fi.graphql.type.CustomType

import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * limit and cursor default to Input.absent(), so unless a caller sets them they are left out of
 * both valueMap and the marshalled variables, and only petId is always sent.
 */
data class DailyRestSummariesQuery(
  val petId: String,
  val limit: Input<Int> = Input.absent(),
  val cursor: Input<String> = Input.absent()
) : Query<DailyRestSummariesQuery.Data, DailyRestSummariesQuery.Data, Operation.Variables> {
  /**
   * This anonymous object reads petId, limit and cursor from the enclosing query each time it is
   * called, so valueMap and marshaller always match the constructor arguments.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      put("petId", petId)
      // The defined check separates an absent input from one explicitly set to null: a defined
      // null still adds a "limit" key whose value is null.
      if (limit.defined) {
        put("limit", limit.value)
      }
      if (cursor.defined) {
        put("cursor", cursor.value)
      }
    }

    // petId is written through the ID custom type, so the scalar adapters decide its JSON form,
    // while limit and cursor use the plain int and string writers.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller {
      writer ->
      writer.writeCustom("petId", CustomType.ID, petId)
      if (limit.defined) {
        writer.writeInt("limit", limit.value)
      }
      if (cursor.defined) {
        writer.writeString("cursor", cursor.value)
      }
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * The query's data type and its wrapped result type are both Data, so wrapping returns its
   * argument unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  override
      /**
       * The mapper starts at the root response object, and each nested type then builds itself
       * from the reader passed down to it.
       */
      fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper {
      responseReader -> Data(responseReader)
  }

  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * The ByteString is copied into an okio Buffer so that the byte overloads reuse the streaming
   * parser, and the overloads that take no adapters fall back to ScalarTypeAdapters.DEFAULT.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)

  override fun parse(source: BufferedSource): Response<Data> = parse(source,
      ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString,
      ScalarTypeAdapters.DEFAULT)

  /**
   * By default the request body carries the full query document and no persisted-query hash,
   * because autoPersistQueries is false and withQueryDocument is true.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      composeRequestBody(false, true, scalarTypeAdapters)

  override fun composeRequestBody(): ByteString = composeRequestBody(ScalarTypeAdapters.DEFAULT)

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

  @Suppress("ArrayInDataClass")
  data class Data(
    val pet: Pet?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
        writer ->
        writer.writeObject(RESPONSE_FIELDS[0], pet?.marshaller())
    }

    companion object {
      /**
       * The id argument of pet refers to the petId variable rather than a literal, and the field
       * is nullable, so a response without a pet gives Data(pet = null).
       */
      @JvmField
      val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject(
            "pet", "pet", mapOf("id" to mapOf(
              "kind" to "Variable", "variableName" to "petId")), true, null)
      )

      /**
       * readObject calls the lambda only when the object is present, so pet stays null rather than
       * throwing.
       */
      operator fun invoke(reader: ResponseReader): Data = reader.run {
          val pet = reader.readObject<Pet>(RESPONSE_FIELDS[0]) {
          reader ->
            Pet(reader)
        }

        Data(pet)
      }

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { responseReader -> Data(responseReader) }
    }
  }

  /**
   * __typename defaults to "Pet" only for manual construction, because invoke always passes the
   * value read from the response.
   */
  @Suppress("ArrayInDataClass")
  data class Pet(
    val __typename: String = "Pet",
    val id: String,
    val restSummaryFeed: RestSummaryFeed
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
        writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeObject(RESPONSE_FIELDS[2], restSummaryFeed.marshaller())
    }

    companion object {
      /**
       * restSummaryFeed has its period fixed to DAILY, while cursor and limit point at the query
       * variables; index 0, 1, 2 must line up with the read order in invoke and the write order in
       * marshaller.
       */
      @JvmField
      val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forObject("restSummaryFeed", "restSummaryFeed", mapOf<String, Any>(
          "cursor" to mapOf("kind" to "Variable", "variableName" to "cursor"),
          "period" to "DAILY",
          "limit" to mapOf("kind" to "Variable", "variableName" to "limit")), false, null)
      )

      operator fun invoke(reader: ResponseReader): Pet = reader.run {
          val __typename = reader.readString(RESPONSE_FIELDS[0])

        // The cast is needed because the array holds plain ResponseField, while readCustomType
        // takes the CustomTypeField that forCustomType created.
        val id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)

        val restSummaryFeed = reader.readObject<RestSummaryFeed>(RESPONSE_FIELDS[2]) {
          reader ->
          RestSummaryFeed(reader)
        }


        // Each !! throws NullPointerException when the response lacks one of these non-null
        // fields, so a partial Pet is never built.
        Pet(__typename!!, id!!, restSummaryFeed!!)
      }

      fun Mapper(): ResponseFieldMapper<Pet> = ResponseFieldMapper { responseReader -> Pet(responseReader) }
    }
  }

  @Suppress("ArrayInDataClass")
  data class RestSummaryFeed(
    val __typename: String = "RestSummaryFeed",
    val restSummaries: List<RestSummary>,
    val nextCursor: String?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
        writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The list lambda receives the list as nullable, and each summary writes itself as a nested
      // object through its own marshaller.
      writer.writeList(RESPONSE_FIELDS[1], restSummaries) { value, listItemWriter -> value?.forEach(
              { value -> listItemWriter.writeObject(value.marshaller()) }) }
      writer.writeString(RESPONSE_FIELDS[2], nextCursor)
    }

    companion object {
      @JvmField
      val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forList("restSummaries", "restSummaries", null, false, null),
        ResponseField.forString("nextCursor", "nextCursor", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): RestSummaryFeed = reader.run {
          val __typename = reader.readString(RESPONSE_FIELDS[0])

        // The list is asserted non-null here, and the map below asserts every element, so a single
        // null entry throws instead of being dropped.
        val restSummaries = reader.readList<RestSummary>(RESPONSE_FIELDS[1]) { reader ->
          reader.readObject<RestSummary> { reader ->
            RestSummary(reader)
          }
        }!!

        // nextCursor is declared nullable in RESPONSE_FIELDS, so null passes through without an
        // assertion, unlike the other two fields.
        val nextCursor = reader.readString(RESPONSE_FIELDS[2])

        RestSummaryFeed(__typename!!, restSummaries.map { restSummary -> restSummary!! },
            nextCursor)
      }

      fun Mapper(): ResponseFieldMapper<RestSummaryFeed> = ResponseFieldMapper { responseReader ->
          RestSummaryFeed(responseReader)
      }
    }
  }

  @Suppress("ArrayInDataClass")
  data class RestSummary(
    val __typename: String = "RestSummary",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
        writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The fragment writes into this same writer rather than as a nested object, because its
      // selections sit beside __typename in the same JSON object.
      fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val dailyRestSummaryDetails: DailyRestSummaryDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
          writer ->
        writer.writeFragment(dailyRestSummaryDetails.marshaller())
      }

      companion object {
        @JvmField
        val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * readFragment works on the reader that RestSummary.invoke already used for __typename,
         * and the resulting details are asserted non-null.
         */
        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
            val dailyRestSummaryDetails =
                reader.readFragment<DailyRestSummaryDetails>(RESPONSE_FIELDS[0]) {
            reader ->
              DailyRestSummaryDetails(reader)
            }!!

          Fragments(dailyRestSummaryDetails)
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { responseReader -> Fragments(responseReader) }
      }
    }

    companion object {
      @JvmField
      val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): RestSummary = reader.run {
          val __typename = reader.readString(RESPONSE_FIELDS[0])

        // Fragments reads from this same reader rather than a nested one, so a RestSummary and its
        // fragment are built from one JSON object.
        val fragments = Fragments(reader)

        RestSummary(__typename!!, fragments)
      }

      fun Mapper(): ResponseFieldMapper<RestSummary> = ResponseFieldMapper { responseReader -> RestSummary(responseReader) }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "19c3fefd5a6ccfea5edfa51335dbdb337c7d5ba44991846b2953cfcce5f6c991"

    /**
     * The document is minified once, when the companion initializes. The ${'$'} escapes produce
     * the literal dollar signs that GraphQL variables need, trimMargin removes the | margins, and
     * the fragment definition is included so that ...DailyRestSummaryDetails can be resolved.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
      """
      |query DailyRestSummaries(${'$'}petId: ID!, ${'$'}limit: Int, ${'$'}cursor: String) {
      |  pet(id: ${'$'}petId) {
      |    __typename
      |    id
      |    restSummaryFeed(cursor: ${'$'}cursor, period: DAILY, limit: ${'$'}limit) {
      |      __typename
      |      restSummaries {
      |        __typename
      |        ...DailyRestSummaryDetails
      |      }
      |      nextCursor
      |    }
      |  }
      |}
      |fragment DailyRestSummaryDetails on RestSummary {
      |  __typename
      |  start
      |  end
      |  data {
      |    __typename
      |    ... on ConcreteRestSummaryData {
      |      hourlySleepBars {
      |        __typename
      |        type
      |        start
      |        minutesResting
      |        percentResting
      |      }
      |      sleepAmounts {
      |        __typename
      |        type
      |        duration
      |      }
      |    }
      |  }
      |}
      """.trimMargin()
    )

    /**
     * name() returns the same operation name that the query document declares.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "DailyRestSummaries"
    }
  }
}
