/*
 * Defines an Apollo GraphQL query that fetches one page of a pet's daily activity summary feed,
 * along with the classes that read and write its response. The query object holds petId and an
 * optional cursor. Its variables expose these both as a map and through a marshaller, and the
 * cursor appears only when it is defined. composeRequestBody builds the request from
 * QUERY_DOCUMENT and those variables. parse passes the response to Apollo's parser, which calls
 * responseFieldMapper to build Data, then Pet, ActivitySummaryFeed and ActivitySummary in turn,
 * each reading fields by position in its RESPONSE_FIELDS array and writing them back in the same
 * order.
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
import com.elbedor.fi.graphql.fragment.DailyActivitySummaryDetails
import com.elbedor.fi.graphql.type.CustomType

import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * petId is sent through the ID custom scalar. cursor defaults to absent, and in that case no
 * cursor variable is sent at all.
 */
data class DailyActivitySummariesQuery(
    val petId: String,
    val cursor: Input<String> = Input.absent()
) : Query<DailyActivitySummariesQuery.Data, DailyActivitySummariesQuery.Data, Operation.Variables> {
  companion object {
    const val OPERATION_ID: String =
        "cacd9c92dfc197e4431d2e824af5d0343f0b9638c7abdb37c61ee0bb5ef8d6c0"

    /**
     * The document is minified once, when the companion is initialised. It carries the fragment
     * definition because the selection spreads ...DailyActivitySummaryDetails. period is fixed to
     * DAILY in the text, so only petId and cursor vary between requests.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        """
        |query DailyActivitySummaries(${'$'}petId: ID!, ${'$'}cursor: String) {
        |  pet(id: ${'$'}petId) {
        |    __typename
        |    id
        |    activitySummaryFeed(cursor: ${'$'}cursor, period: DAILY) {
        |      __typename
        |      activitySummaries {
        |        __typename
        |        ...DailyActivitySummaryDetails
        |      }
        |      nextCursor
        |      hasNext
        |    }
        |  }
        |}
        |fragment DailyActivitySummaryDetails on ActivitySummary {
        |  __typename
        |  start
        |  totalSteps
        |  stepGoal
        |  totalDistance
        |  hourlySteps {
        |    __typename
        |    start
        |    steps
        |    percentActive
        |  }
        |}
        """.trimMargin()
    )

    /**
     * The returned name matches the operation name declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "DailyActivitySummaries"
    }
  }

  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["petId"] = this@DailyActivitySummariesQuery.petId

      // defined separates an absent Input from a defined one. A defined cursor goes in even when
      // its value is null, while an absent one leaves the key out of the map.
      if (this@DailyActivitySummariesQuery.cursor.defined) {
        this["cursor"] = this@DailyActivitySummariesQuery.cursor.value
      }
    }

    // Mirrors valueMap. petId is written through the CustomType.ID adapter, and cursor is written
    // only when defined, so the map and the marshalled variables agree.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller {
      writer ->
      writer.writeCustom("petId", CustomType.ID, this@DailyActivitySummariesQuery.petId)

      if (this@DailyActivitySummariesQuery.cursor.defined) {
        writer.writeString("cursor", this@DailyActivitySummariesQuery.cursor.value)
      }
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * The wrapped type and the data type are the same here, so the data passes through unchanged.
   */
  override fun wrapData(data: DailyActivitySummariesQuery.Data?): DailyActivitySummariesQuery.Data?
      = data

  /**
   * This is the root of the reading chain: the parser hands its reader to Data.invoke, which
   * descends into Pet and the feed.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<DailyActivitySummariesQuery.Data> =
      ResponseFieldMapper {
      DailyActivitySummariesQuery.Data.invoke(it)
  }

  /**
   * Every parse overload ends here. The ByteString forms copy the bytes into a Buffer first, and
   * the overloads without adapters use ScalarTypeAdapters.DEFAULT.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters):
      Response<DailyActivitySummariesQuery.Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters):
      Response<DailyActivitySummariesQuery.Data> = parse(Buffer().write(byteString), scalarTypeAdapters)

  override fun parse(source: BufferedSource): Response<DailyActivitySummariesQuery.Data> =
      parse(source, ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<DailyActivitySummariesQuery.Data> =
      parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * These two overloads always send the full query document and never ask for automatic persisted
   * queries. Only the three-argument form lets the caller change either choice.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(
      operation = this,
      autoPersistQueries = false,
      withQueryDocument = true,
      scalarTypeAdapters = scalarTypeAdapters
  )

  override fun composeRequestBody(): ByteString =
      OperationRequestBodyComposer.compose(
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
   * pet is nullable, so a null pet in the response gives Data(null) instead of failing the parse.
   */
  data class Data(
    val pet: Pet?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.pet?.marshaller())
    }

    companion object {
      /**
       * The argument map tells the reader and writer that the pet field takes its id from the
       * petId variable. The true argument marks the field as optional.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("pet", "pet", mapOf<String, Any>(
            "id" to mapOf<String, Any>(
              "kind" to "Variable",
              "variableName" to "petId"
            )
          ), true, null)
      )

      /**
       * The lambda builds a Pet only when the pet object is present; otherwise pet is null.
       */
      operator fun invoke(reader: ResponseReader): Data = Data(
          reader.readObject(RESPONSE_FIELDS[0]) { reader1 -> Pet.invoke(reader1) }
      )

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { reader ->
          invoke(reader)
      }
    }
  }

  data class Pet(
    val __typename: String = "Pet",
    val id: String,
    val activitySummaryFeed: ActivitySummaryFeed
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Pet.__typename)
      // The cast is needed because writeCustom takes a CustomTypeField, while the array is typed
      // with the base ResponseField.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@Pet.id)
      writer.writeObject(RESPONSE_FIELDS[2], this@Pet.activitySummaryFeed.marshaller())
    }

    companion object {
      /**
       * Entry order must match the indexes used in marshaller and invoke. The feed field carries
       * both the cursor variable reference and the literal period DAILY.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
          ResponseField.forObject("activitySummaryFeed", "activitySummaryFeed", mapOf<String,
              Any>(
            "cursor" to mapOf<String, Any>(
              "kind" to "Variable",
              "variableName" to "cursor"
            ),
            "period" to "DAILY"
          ), false, null)
      )

      /**
       * All three fields are declared non-optional. The !! operators throw a NullPointerException
       * if the response lacks any of them, and that aborts the whole parse.
       */
      operator fun invoke(reader: ResponseReader): Pet = Pet(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as
              ResponseField.CustomTypeField)!!,
          activitySummaryFeed =
              reader.readObject(RESPONSE_FIELDS[2]) { reader1 -> ActivitySummaryFeed.invoke(reader1) }!!
      )

      fun Mapper(): ResponseFieldMapper<Pet> = ResponseFieldMapper { reader ->
          invoke(reader)
      }
    }
  }

  data class ActivitySummaryFeed(
    val __typename: String = "ActivitySummaryFeed",
    val activitySummaries: List<ActivitySummary>,
    val nextCursor: String,
    val hasNext: Boolean
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@ActivitySummaryFeed.__typename)
      // Each summary is written as a nested object through its own marshaller. The list?. guard
      // copes with a null list even though the property itself is non-null.
      writer.writeList(RESPONSE_FIELDS[1], this@ActivitySummaryFeed.activitySummaries) { list,
          listItemWriter ->
        list?.forEach { listItem ->
          listItemWriter.writeObject(listItem.marshaller())
        }
      }
      writer.writeString(RESPONSE_FIELDS[2], this@ActivitySummaryFeed.nextCursor)
      writer.writeBoolean(RESPONSE_FIELDS[3], this@ActivitySummaryFeed.hasNext)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forList("activitySummaries", "activitySummaries", null, false, null),
          ResponseField.forString("nextCursor", "nextCursor", null, false, null),
          ResponseField.forBoolean("hasNext", "hasNext", null, false, null)
      )

      /**
       * Both the list and each of its items must be non-null. For example, items [s1, null] pass
       * readList, but map { it!! } throws on the second item. This also turns
       * List<ActivitySummary?> into List<ActivitySummary>.
       */
      operator fun invoke(reader: ResponseReader): ActivitySummaryFeed = ActivitySummaryFeed(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          activitySummaries = reader.readList<ActivitySummary>(RESPONSE_FIELDS[1]) { listItemReader ->
              listItemReader.readObject<ActivitySummary> { reader1 -> ActivitySummary.invoke(reader1) }
          }!!.map { it!! },
          nextCursor = reader.readString(RESPONSE_FIELDS[2])!!,
          hasNext = reader.readBoolean(RESPONSE_FIELDS[3])!!
      )

      fun Mapper(): ResponseFieldMapper<ActivitySummaryFeed> = ResponseFieldMapper { reader ->
          invoke(reader)
      }
    }
  }

  data class ActivitySummary(
    val __typename: String = "ActivitySummary",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@ActivitySummary.__typename)
      // The fragment's marshaller writes into the same writer, so its fields sit at the same level
      // as __typename, not in a nested object.
      this@ActivitySummary.fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val dailyActivitySummaryDetails: DailyActivitySummaryDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
        writer ->
        writer.writeFragment(this@Fragments.dailyActivitySummaryDetails.marshaller())
      }

      companion object {
        /**
         * The single entry has no type conditions, and it gives readFragment the key under which
         * to read the fragment from the current object.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * The !! means that a summary whose fragment cannot be read fails the whole response.
         */
        operator fun invoke(reader: ResponseReader): Fragments = Fragments(
            dailyActivitySummaryDetails =
                reader.readFragment<DailyActivitySummaryDetails>(RESPONSE_FIELDS[0]) { reader1 ->
              DailyActivitySummaryDetails.invoke(reader1)
            }!!
        )

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { reader ->
            invoke(reader)
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * Fragments.invoke receives the same reader, so the fragment fields are read from the same
       * summary object that supplied __typename.
       */
      operator fun invoke(reader: ResponseReader): ActivitySummary = ActivitySummary(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          fragments = Fragments.invoke(reader)
      )

      fun Mapper(): ResponseFieldMapper<ActivitySummary> = ResponseFieldMapper { reader ->
          invoke(reader)
      }
    }
  }
}
