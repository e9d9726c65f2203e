/*
 * Describes one GraphQL query that fetches a pet's feed of activity summaries and turns the JSON
 * reply into typed objects. The constructor arguments become request variables through the
 * variables object, and composeRequestBody passes this operation to OperationRequestBodyComposer,
 * which writes the minified query text and those variables. Replies go through the parse overloads
 * to SimpleOperationResponseParser, which uses responseFieldMapper to build Data. From there each
 * nested type's invoke builds the next one down: Pet, ActivitySummaryFeed, ActivitySummary and its
 * Fragments. Each reads its fields in the order its RESPONSE_FIELDS array lists them, and each
 * marshaller writes the same tree back out through those same field descriptions.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ResponseField.CustomTypeField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.elbedor.fi.graphql.fragment.ActivitySummaryDetails
import com.elbedor.fi.graphql.type.ActivitySummaryPeriod
import com.elbedor.fi.graphql.type.CustomType
import java.io.IOException
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * petId and period are always sent, while limit and cursor default to Input.absent() and are then
 * left out of the variables entirely. To send an explicit null instead, pass a defined Input that
 * holds null.
 */
data class ActivitySummariesQuery(
  val petId: String,
  val period: ActivitySummaryPeriod,
  val limit: Input<Int> = Input.absent(),
  val cursor: Input<String> = Input.absent()
) : Query<ActivitySummariesQuery.Data, ActivitySummariesQuery.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // Keys must match the $-variable names in QUERY_DOCUMENT. For example, with limit absent and
    // cursor defined as "abc", the map holds only petId, period and cursor.
    override fun valueMap(): Map<String, Any?> {
      val result = mutableMapOf<String, Any?>()
      result["petId"] = petId
      result["period"] = period
      if (limit.defined) {
        result["limit"] = limit.value
      }
      if (cursor.defined) {
        result["cursor"] = cursor.value
      }
      return result
    }

    override fun marshaller(): InputFieldMarshaller {
      return object : InputFieldMarshaller {
        @Throws(IOException::class)
        override fun marshal(writer: InputFieldWriter) {
          // petId goes through CustomType.ID, so the scalar adapters given to composeRequestBody
          // decide how it is encoded; period is sent as its rawValue string.
          writer.writeCustom("petId", CustomType.ID, petId)
          writer.writeString("period", period.rawValue)
          // These defined checks mirror valueMap, so the map and the written JSON always name the
          // same variables.
          if (limit.defined) {
            writer.writeInt("limit", limit.value)
          }
          if (cursor.defined) {
            writer.writeString("cursor", cursor.value)
          }
        }
      }
    }
  }

  override
      fun queryDocument(): String = QUERY_DOCUMENT

  override
      fun variables(): Operation.Variables = variables

  override
      fun name(): OperationName = OPERATION_NAME

  override
      /**
       * The parser calls this mapper on the reply's data object to build the root Data.
       */
      fun responseFieldMapper(): ResponseFieldMapper<Data> {
    return ResponseFieldMapper<Data> { responseReader ->
      Data(responseReader)
    }
  }

  @Throws(IOException::class)
  override
      /**
       * The other three overloads all end here. The ByteString ones wrap the bytes in an okio
       * Buffer, and the one-argument ones supply ScalarTypeAdapters.DEFAULT.
       */
      fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> {
    return SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  }

  @Throws(IOException::class)
  override
      fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> {
    return parse(Buffer().write(byteString), scalarTypeAdapters)
  }

  @Throws(IOException::class)
  override
      fun parse(source: BufferedSource): Response<Data> {
    return parse(source, ScalarTypeAdapters.DEFAULT)
  }

  @Throws(IOException::class)
  override
      fun parse(byteString: ByteString): Response<Data> {
    return parse(byteString, ScalarTypeAdapters.DEFAULT)
  }

  override
      /**
       * Always embeds the full query text and never asks for persisted-query handling.
       */
      fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString {
    return OperationRequestBodyComposer.compose(
      operation = this,
      autoPersistQueries = false,
      withQueryDocument = true,
      scalarTypeAdapters = scalarTypeAdapters
    )
  }

  override
      fun composeRequestBody(): ByteString {
    return OperationRequestBodyComposer.compose(
      operation = this,
      autoPersistQueries = false,
      withQueryDocument = true,
      scalarTypeAdapters = ScalarTypeAdapters.DEFAULT
    )
  }

  override
      /**
       * Only this overload lets the caller switch to persisted queries, where OPERATION_ID can
       * identify the operation instead of, or beside, the query text.
       */
      fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString {
    return OperationRequestBodyComposer.compose(
      operation = this,
      autoPersistQueries = autoPersistQueries,
      withQueryDocument = withQueryDocument,
      scalarTypeAdapters = scalarTypeAdapters
    )
  }

  override
      fun operationId(): String = OPERATION_ID

  override
      /**
       * Data is also this operation's wrapped type, so it is returned unchanged.
       */
      fun wrapData(data: Data?): Data? = data
  /**
   * pet is nullable because its field is declared nullable, so the reply may hold null for it.
   */
  data class Data(
    val pet: Pet?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeObject(RESPONSE_FIELDS[0], pet?.marshaller())
      }
    }

    companion object {
      /**
       * The arguments map records that the id argument is taken from the petId variable, so the
       * field's arguments resolve against the same variables that were sent.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject(
              "pet",
              "pet",
              mapOf("id" to
                  mapOf("kind" to "Variable",
                  "variableName" to "petId")
              ),
              true,
              null
          )
      )

      /**
       * readObject yields null when pet is null in the reply, and the nested reader only runs for
       * a present object.
       */
      operator fun invoke(reader: ResponseReader):
          Data = Data(
          pet = reader.readObject<Pet>(RESPONSE_FIELDS[0]) { reader ->
            Pet(reader)
          }
      )

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper<Data> { responseReader ->
        Data.invoke(responseReader)
      }
    }
  }

  /**
   * The "Pet" default applies only when building an instance by hand; parsing always takes
   * __typename from the reply.
   */
  data class Pet(
    val __typename: String = "Pet",
    val id: String,
    val activitySummaryFeed: ActivitySummaryFeed
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        // The cast is needed because the array is typed as ResponseField, while writeCustom wants
        // the CustomTypeField that forCustomType built.
        writer.writeCustom(RESPONSE_FIELDS[1] as CustomTypeField, id)
        writer.writeObject(RESPONSE_FIELDS[2], activitySummaryFeed.marshaller())
      }
    }

    companion object {
      /**
       * All three feed arguments point at variables. limit and cursor may be missing from the
       * variables map when their Inputs are absent.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
          ResponseField.forObject(
              "activitySummaryFeed",
              "activitySummaryFeed",
              mapOf("cursor" to
                  mapOf("kind" to "Variable",
                  "variableName" to "cursor"),
              "period" to
                  mapOf("kind" to "Variable",
                  "variableName" to "period"),
              "limit" to
                  mapOf("kind" to "Variable",
                  "variableName" to "limit")
              ),
              false,
              null
          )
      )

      /**
       * Every field here is declared non-null, so the !! turns a null or missing value into a
       * NullPointerException during parsing.
       */
      operator fun invoke(reader: ResponseReader):
          Pet = Pet(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as CustomTypeField)!!,
          activitySummaryFeed =
              reader.readObject<ActivitySummaryFeed>(RESPONSE_FIELDS[2]) { reader ->
                ActivitySummaryFeed(reader)
              }!!
      )

      fun Mapper(): ResponseFieldMapper<Pet> = ResponseFieldMapper<Pet> { responseReader ->
        Pet.invoke(responseReader)
      }
    }
  }

  /**
   * nextCursor has the same String type as the cursor variable, so it can be passed into a new
   * ActivitySummariesQuery.
   */
  data class ActivitySummaryFeed(
    val __typename: String = "ActivitySummaryFeed",
    val activitySummaries: List<ActivitySummary>,
    val nextCursor: String,
    val hasNext: Boolean
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        // Each list item is written with its own marshaller, and the null check lets the write
        // tolerate a null list value.
        writer.writeList(RESPONSE_FIELDS[1], activitySummaries) { value, listItemWriter ->
          value?.forEach { value ->
            listItemWriter.writeObject(value.marshaller())
          }
        }
        writer.writeString(RESPONSE_FIELDS[2], nextCursor)
        writer.writeBoolean(RESPONSE_FIELDS[3], hasNext)
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forList("activitySummaries", "activitySummaries", null, false, null),
          ResponseField.forString("nextCursor", "nextCursor", null, false, null),
          ResponseField.forBoolean("hasNext", "hasNext", null, false, null)
      )

      /**
       * Both the list and every element must be non-null. For example, a three-item list with one
       * null entry fails at it!! rather than dropping that entry.
       */
      operator fun invoke(reader: ResponseReader):
          ActivitySummaryFeed = ActivitySummaryFeed(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          activitySummaries = reader.readList<ActivitySummary>(RESPONSE_FIELDS[1]) { reader ->
            reader.readObject<ActivitySummary> { reader ->
              ActivitySummary(reader)
            }
          }!!.map { it!! },
          nextCursor = reader.readString(RESPONSE_FIELDS[2])!!,
          hasNext = reader.readBoolean(RESPONSE_FIELDS[3])!!
      )

      fun Mapper(): ResponseFieldMapper<ActivitySummaryFeed> =
          ResponseFieldMapper<ActivitySummaryFeed> { responseReader ->
        ActivitySummaryFeed.invoke(responseReader)
      }
    }
  }

  /**
   * Carries only the type name and the fragment; the summary's actual fields live in
   * ActivitySummaryDetails.
   */
  data class ActivitySummary(
    val __typename: String = "ActivitySummary",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        // The fragment writes into this same writer, so its fields land beside __typename in one
        // object instead of being nested.
        fragments.marshaller().marshal(writer)
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader):
          ActivitySummary = ActivitySummary(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          fragments = ActivitySummary.Fragments(reader)
      )

      fun Mapper(): ResponseFieldMapper<ActivitySummary> =
          ResponseFieldMapper<ActivitySummary> { responseReader ->
        ActivitySummary.invoke(responseReader)
      }
    }

    data class Fragments(
      val activitySummaryDetails: ActivitySummaryDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller { writer ->
          writer.writeFragment(activitySummaryDetails.marshaller())
        }
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * The !! makes a fragment that could not be read a parse failure rather than a null field.
         */
        operator fun invoke(reader: ResponseReader):
            ActivitySummary.Fragments = ActivitySummary.Fragments(
            activitySummaryDetails =
                reader.readFragment<ActivitySummaryDetails>(RESPONSE_FIELDS[0]) { reader ->
                  ActivitySummaryDetails.invoke(reader)
                }!!
        )

        fun Mapper(): ResponseFieldMapper<ActivitySummary.Fragments> =
            ResponseFieldMapper<ActivitySummary.Fragments> { responseReader ->
          ActivitySummary.Fragments.invoke(responseReader)
        }
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "897dca4127f594b4ab3de9d8f8676d48b685d9cecf5c7094d15b63f63afe4e67"

    /**
     * ${'$'} puts a literal $ into the raw string. trimMargin strips everything up to each |, and
     * minify then compacts the text. The fragment definition is included so the document stands
     * alone, and the ...ActivitySummaryDetails spread is what Fragments reads.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
      """
      |query ActivitySummaries(${'$'}petId: ID!, ${'$'}period: ActivitySummaryPeriod!, ${'$'}limit: Int, ${'$'}cursor: String) {
      |  pet(id: ${'$'}petId) {
      |    __typename
      |    id
      |    activitySummaryFeed(cursor: ${'$'}cursor, period: ${'$'}period, limit: ${'$'}limit) {
      |      __typename
      |      activitySummaries {
      |        __typename
      |        ...ActivitySummaryDetails
      |      }
      |      nextCursor
      |      hasNext
      |    }
      |  }
      |}
      |fragment ActivitySummaryDetails on ActivitySummary {
      |  __typename
      |  start
      |  end
      |  totalSteps
      |  stepGoal
      |  dailySteps {
      |    __typename
      |    date
      |    totalSteps
      |    stepGoal
      |  }
      |  totalDistance
      |}
      """.trimMargin(),
    )

    val OPERATION_NAME: OperationName = object : OperationName {
      // Must match the name after "query" in QUERY_DOCUMENT.
      override fun name(): String = "ActivitySummaries"
    }
  }
}
