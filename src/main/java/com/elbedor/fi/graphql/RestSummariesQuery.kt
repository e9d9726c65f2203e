/*
 * Defines a GraphQL query that fetches one pet's rest summaries by pet id and period, with an
 * optional page size and cursor. To send it, `composeRequestBody` serializes the constructor
 * values through the `variables` marshaller together with `QUERY_DOCUMENT` or `OPERATION_ID`. To
 * receive it, the `parse` overloads hand the JSON to `SimpleOperationResponseParser`, which reads
 * through `Data.Mapper` down the chain `Data`, `Pet`, `RestSummaryFeed`, `RestSummary`,
 * `Fragments` and `RestSummaryDetails`. Each nested class pairs a `RESPONSE_FIELDS` array with an
 * `invoke` reader and a `marshaller` writer, and both use the same field indices.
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
import com.elbedor.fi.graphql.fragment.RestSummaryDetails
import com.elbedor.fi.graphql.type.ActivitySummaryPeriod
import com.elbedor.fi.graphql.type.CustomType
import java.io.IOException
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * `limit` and `cursor` default to `Input.absent()`, which leaves them out of the variables
 * entirely. A defined `Input` holding null is still written, with a null value.
 */
data class RestSummariesQuery(
  val petId: String,
  val period: ActivitySummaryPeriod,
  val limit: Input<Int> = Input.absent(),
  val cursor: Input<String> = Input.absent()
) : Query<RestSummariesQuery.Data, RestSummariesQuery.Data, Operation.Variables> {
  /**
   * This id is what gets sent in place of the document when `composeRequestBody` is called with
   * `autoPersistQueries` set to true.
   */
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun variables(): Operation.Variables = variables

  override fun wrapData(data: Data?): Data? = data

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = Data.Mapper()

  override fun name(): OperationName = OPERATION_NAME

  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into a fresh okio `Buffer` so the `BufferedSource` overload does the actual
   * parsing.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> =
      parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> =
      parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * Passes `autoPersistQueries` false and `withQueryDocument` true, so the full query text is
   * always sent by the two short overloads.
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

  /**
   * Built once per query instance, and it reads the immutable constructor properties through
   * `this@RestSummariesQuery`.
   */
  private val variables: Operation.Variables = object : Operation.Variables() {
    // Example: with `limit = Input.fromNullable(20)` and `cursor` left absent, the map holds
    // `petId`, `period` and `limit = 20`, with no `cursor` key at all.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().also { result ->
      result["petId"] = this@RestSummariesQuery.petId
      result["period"] = this@RestSummariesQuery.period
      if (this@RestSummariesQuery.limit.defined) {
        result["limit"] = this@RestSummariesQuery.limit.value
      }
      if (this@RestSummariesQuery.cursor.defined) {
        result["cursor"] = this@RestSummariesQuery.cursor.value
      }
    }

    // Writes the same keys as `valueMap` under the same defined checks. `petId` goes out through
    // the ID custom scalar adapter, and `period` is sent as its `rawValue` string rather than the
    // enum object.
    override fun marshaller() = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("petId", CustomType.ID, this@RestSummariesQuery.petId)
      writer.writeString("period", this@RestSummariesQuery.period.rawValue)
      if (this@RestSummariesQuery.limit.defined) {
        writer.writeInt("limit", this@RestSummariesQuery.limit.value)
      }
      if (this@RestSummariesQuery.cursor.defined) {
        writer.writeString("cursor", this@RestSummariesQuery.cursor.value)
      }
    }
  }

  /**
   * `pet` is nullable because the field is declared optional (`true`) in `RESPONSE_FIELDS`, so a
   * null pet in the response parses without error.
   */
  data class Data(
    val pet: Pet?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], pet?.marshaller())
    }

    companion object {
      /**
       * The argument map points `id` at the `petId` variable rather than a literal, so the field's
       * arguments are resolved from the current variables.
       */
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forObject("pet", "pet", mapOf<String, Any>(
          "id" to mapOf<String, Any>(
          "kind" to "Variable", 
          "variableName" to "petId"
          )), true, null)
      )

      operator fun invoke(reader: ResponseReader): RestSummariesQuery.Data = reader.run {
        val pet = readObject<Pet>(RESPONSE_FIELDS[0]) { reader ->
          Pet(reader)
        }

        Data(
          pet = pet
        )
      }

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
        Data(reader)
      }
    }
  }

  /**
   * Every field is non-null, and `invoke` enforces this with `!!`, so a missing `__typename`, `id`
   * or `restSummaryFeed` in the response throws a `NullPointerException`.
   */
  data class Pet(
    val __typename: String = "Pet",
    val id: String,
    val restSummaryFeed: RestSummaryFeed
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // `forCustomType` builds a `CustomTypeField`, but the array is typed as plain
      // `ResponseField`, so the cast is needed to reach `writeCustom`.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeObject(RESPONSE_FIELDS[2], restSummaryFeed.marshaller())
    }

    companion object {
      /**
       * `restSummaryFeed` takes its `cursor`, `period` and `limit` arguments from the matching
       * variables, so each combination of these values addresses a different feed.
       */
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forObject("restSummaryFeed", "restSummaryFeed", mapOf<String, Any>(
          "cursor" to mapOf<String, Any>(
          "kind" to "Variable", 
          "variableName" to "cursor"
          ), 
          "period" to mapOf<String, Any>(
          "kind" to "Variable", 
          "variableName" to "period"
          ), 
          "limit" to mapOf<String, Any>(
          "kind" to "Variable", 
          "variableName" to "limit"
          )), false, null)
      )

      operator fun invoke(reader: ResponseReader): Pet = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val restSummaryFeed = readObject<RestSummaryFeed>(RESPONSE_FIELDS[2]) { reader ->
          RestSummaryFeed(reader)
        }!!

        Pet(
          __typename = __typename,
          id = id,
          restSummaryFeed = restSummaryFeed
        )
      }

      fun Mapper(): ResponseFieldMapper<Pet> = ResponseFieldMapper.invoke { reader ->
        Pet(reader)
      }
    }
  }

  /**
   * `nextCursor` is the only nullable field in this class, declared optional (`true`) in
   * `RESPONSE_FIELDS`.
   */
  data class RestSummaryFeed(
    val __typename: String = "RestSummaryFeed",
    val restSummaries: List<RestSummary>,
    val nextCursor: String?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // `value?.forEach` writes nothing if the list is null. Each summary is written as a nested
      // object through its own marshaller.
      writer.writeList(RESPONSE_FIELDS[1], restSummaries) { value, listItemWriter ->
        value?.forEach { value ->
          listItemWriter.writeObject(value.marshaller())
        }
      }
      writer.writeString(RESPONSE_FIELDS[2], nextCursor)
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forList("restSummaries", "restSummaries", null, false, null),
        ResponseField.forString("nextCursor", "nextCursor", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): RestSummaryFeed = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // The list itself and every element are forced non-null. A null list, or a single null
        // entry, fails the whole parse with a `NullPointerException`.
        val restSummaries = readList<RestSummary>(RESPONSE_FIELDS[1]) { reader ->
          reader.readObject<RestSummary> { reader ->
            RestSummary(reader)
          }
        }!!.map { it!! }
        val nextCursor = readString(RESPONSE_FIELDS[2])

        RestSummaryFeed(
          __typename = __typename,
          restSummaries = restSummaries,
          nextCursor = nextCursor
        )
      }

      fun Mapper(): ResponseFieldMapper<RestSummaryFeed> = ResponseFieldMapper.invoke { reader ->
        RestSummaryFeed(reader)
      }
    }
  }

  data class RestSummary(
    val __typename: String = "RestSummary",
    val fragments: Fragments
  ) {
    /**
     * Writes `__typename` first, then lets the fragment marshaller write onto the same writer.
     * This puts the fragment's fields inline in this object, not under a nested key.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val restSummaryDetails: RestSummaryDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(restSummaryDetails.marshaller())
      }

      companion object {
        /**
         * The fragment is read through a field keyed on `__typename`, and both the reader and the
         * writer use this entry.
         */
        private val RESPONSE_FIELDS = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          // `!!` makes a missing `RestSummaryDetails` fragment fail the parse instead of producing
          // a summary without details.
          val restSummaryDetails = reader.readFragment<RestSummaryDetails>(RESPONSE_FIELDS[0]) { reader ->
            RestSummaryDetails(reader)
          }!!

          Fragments(
            restSummaryDetails = restSummaryDetails
          )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper.invoke { reader ->
          Fragments(reader)
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * Only index 0 is read here. `Fragments` is then built from the same reader, so the detail
       * fields come from the same JSON object as `__typename`.
       */
      operator fun invoke(reader: ResponseReader): RestSummary = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val fragments = RestSummary.Fragments(reader)

        RestSummary(
          __typename = __typename,
          fragments = fragments
        )
      }

      fun Mapper(): ResponseFieldMapper<RestSummary> = ResponseFieldMapper.invoke { reader ->
        RestSummary(reader)
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "0dc9fd593cf3c731cb975fe52f1a45a4fd4150c5ded9a3bf1775127fbbf97e40"

    /**
     * `${'$'}` produces a literal dollar sign inside the Kotlin string. The query text is minified
     * before use, so it is sent without the line breaks and indentation written here. The fragment
     * selects `start`, `end`, `dailyRests` and `data`. `sleepAmounts` is requested only when the
     * object is a `ConcreteDailyRestSummary` or a `ConcreteRestSummaryData`.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
      "query RestSummaries(${'$'}petId: ID!, ${'$'}period: ActivitySummaryPeriod!, ${'$'}limit: Int, ${'$'}cursor: String) {\n" +
          "  pet(id: ${'$'}petId) {\n" +
          "    __typename\n" +
          "    id\n" +
          "    restSummaryFeed(cursor: ${'$'}cursor, period: ${'$'}period, limit: ${'$'}limit) {\n" +
          "      __typename\n" +
          "      restSummaries {\n" +
          "        __typename\n" +
          "        ...RestSummaryDetails\n" +
          "      }\n" +
          "      nextCursor\n" +
          "    }\n" +
          "  }\n" +
          "}\n" +
          "fragment RestSummaryDetails on RestSummary {\n" +
          "  __typename\n" +
          "  start\n" +
          "  end\n" +
          "  dailyRests {\n" +
          "    __typename\n" +
          "    date\n" +
          "    ... on ConcreteDailyRestSummary {\n" +
          "      sleepAmounts {\n" +
          "        __typename\n" +
          "        type\n" +
          "        duration\n" +
          "      }\n" +
          "    }\n" +
          "  }\n" +
          "  data {\n" +
          "    __typename\n" +
          "    ... on ConcreteRestSummaryData {\n" +
          "      sleepAmounts {\n" +
          "        __typename\n" +
          "        type\n" +
          "        duration\n" +
          "      }\n" +
          "    }\n" +
          "  }\n" +
          "}"
    )

    /**
     * Returns the same name the document declares in `query RestSummaries`.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "RestSummaries"
    }
  }
}
