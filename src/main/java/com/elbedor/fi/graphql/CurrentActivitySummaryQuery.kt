package com.elbedor.fi.graphql

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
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
import com.elbedor.fi.graphql.fragment.ActivitySummaryDetails
import com.elbedor.fi.graphql.type.ActivitySummaryPeriod
import com.elbedor.fi.graphql.type.CustomType

import okio.Buffer
import okio.BufferedSource
import okio.ByteString

data class CurrentActivitySummaryQuery(
  val petId: String,
  val period: ActivitySummaryPeriod
) : Query<CurrentActivitySummaryQuery.Data, CurrentActivitySummaryQuery.Data, Operation.Variables> {
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Persisted queries are off and the full document is always included, so the server never has to
   * know OPERATION_ID in advance.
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
  ): ByteString =
      OperationRequestBodyComposer.compose(
          operation = this,
          autoPersistQueries = autoPersistQueries,
          withQueryDocument = withQueryDocument,
          scalarTypeAdapters = scalarTypeAdapters
      )

  override fun parse(
    source: BufferedSource,
    scalarTypeAdapters: ScalarTypeAdapters
  ): Response<Data> = SimpleOperationResponseParser.parse(source, this,
      scalarTypeAdapters)

  /**
   * Copies the bytes into a Buffer so the BufferedSource overload does the parsing.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = parse(Buffer().write(byteString), scalarTypeAdapters)

  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  override fun responseFieldMapper(): ResponseFieldMapper<Data> =
      object : ResponseFieldMapper<Data> {
    override fun map(responseReader: ResponseReader): Data = Data.invoke(responseReader)
  }

  /**
   * Data is both the raw and the wrapped type, so no conversion happens.
   */
  override fun wrapData(data: Data?) = data

  override fun variables(): Operation.Variables = variables

  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // The keys must match the $petId and $period variable names in QUERY_DOCUMENT and the
    // variableName entries in the argument maps.
    override fun valueMap(): Map<String, Any> = mutableMapOf<String, Any>().apply {
      put("petId", petId)
      put("period", period)
    }

    override fun marshaller(): InputFieldMarshaller = object : InputFieldMarshaller {
      override fun marshal(writer: InputFieldWriter) {
        // The ID is written through the scalar type adapters as CustomType.ID, not as a plain
        // string.
        writer.writeCustom("petId", CustomType.ID, petId)
        // The enum goes over the wire as its rawValue string, the GraphQL enum literal.
        writer.writeString("period", period.rawValue)
      }
    }
  }

  data class Data(
    val pet: Pet?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      val field = RESPONSE_FIELDS[0]
      writer.writeObject(field, pet?.marshaller())
    }

    companion object {
      /**
       * The pet field is optional (true), so an unknown id gives Data with pet = null instead of
       * an error. Its "id" argument is bound to the variable named petId.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject(
          "pet",
          "pet",
          mapOf("id" to
                mapOf("kind" to "Variable",
                "variableName" to "petId")),
          true,
          null
          )
      )

      operator fun invoke(reader: ResponseReader): Data {
        return Data(
          reader.readObject<Pet>(RESPONSE_FIELDS[0]) { reader2 ->
          Pet.invoke(reader2) }
        )
      }

          /**
           * Maps a response reader to `Data`
           */
          fun Mapper(): ResponseFieldMapper<Data> = object : ResponseFieldMapper<Data> {
            override fun map(responseReader: ResponseReader): Data = this@Companion.invoke(responseReader)
          }
    }
  }

  data class Pet(
    val __typename: String = "Pet",
    val id: String,
    val currentActivitySummary: CurrentActivitySummary
  ) {
    /**
     * Indices follow the order of RESPONSE_FIELDS below. Reordering either one breaks the other.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The cast is needed because writeCustom only accepts a CustomTypeField, which is what index
      // 1 was built as.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeObject(RESPONSE_FIELDS[2], currentActivitySummary.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false,
          null
          ),
          ResponseField.forCustomType("id", "id", null, false, CustomType.ID,
          null
          ),
          ResponseField.forObject(
          "currentActivitySummary",
          "currentActivitySummary",
          mapOf("period" to
                mapOf("kind" to "Variable",
                "variableName" to "period")),
          false,
          null
          )
      )

      /**
       * These fields are declared non-optional (false), so each !! throws if the server omits one
       * or sends null.
       */
      operator fun invoke(reader: ResponseReader): Pet {
        return Pet(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
          currentActivitySummary = reader.readObject<CurrentActivitySummary>(RESPONSE_FIELDS[2]) { reader2 ->
            CurrentActivitySummary.invoke(reader2) }!!
        )
      }

          /**
           * Maps a response reader to `Pet`
           */
          fun Mapper(): ResponseFieldMapper<Pet> = object : ResponseFieldMapper<Pet> {
            override fun map(responseReader: ResponseReader): Pet = this@Companion.invoke(responseReader)
          }
    }
  }

  data class CurrentActivitySummary(
    val __typename: String = "ActivitySummary",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The fragment's fields go into the same writer, so they come out flattened into this object
      // next to __typename, matching the response shape.
      fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false,
          null
          ),
          ResponseField.forString("__typename", "__typename", null, false,
          null
          )
      )

      /**
       * Fragment fields sit on the same JSON object as __typename, so Fragments is read from this
       * same reader rather than from a nested object.
       */
      operator fun invoke(reader: ResponseReader): CurrentActivitySummary {
        return CurrentActivitySummary(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          fragments = Fragments.invoke(reader)
        )
      }

          /**
           * Maps a response reader to `CurrentActivitySummary`
           */
          fun Mapper(): ResponseFieldMapper<CurrentActivitySummary> = object : ResponseFieldMapper<CurrentActivitySummary> {
            override fun map(responseReader: ResponseReader): CurrentActivitySummary = this@Companion.invoke(responseReader)
          }
    }

    data class Fragments(
      val activitySummaryDetails: ActivitySummaryDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(activitySummaryDetails.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * The !! turns a null fragment result into a NullPointerException, so parsing fails rather
         * than producing a summary without its details.
         */
        operator fun invoke(reader: ResponseReader): Fragments {
          return Fragments(
            activitySummaryDetails = reader.readFragment(RESPONSE_FIELDS[0]) { reader2 ->
            ActivitySummaryDetails.invoke(reader2) }!!
          )
        }

                /**
                 * Maps a response reader to `Fragments`
                 */
                fun Mapper(): ResponseFieldMapper<Fragments> = object : ResponseFieldMapper<Fragments> {
                  override fun map(responseReader: ResponseReader): Fragments = this@Companion.invoke(responseReader)
                }
      }
    }
  }

  companion object {
    /**
     * Identifies this exact document text. It must change together with QUERY_DOCUMENT, or a
     * server matching by id would run a different query.
     */
    const val OPERATION_ID: String =
        "f63f467347ac58097756c4bd94ae7478c6011c93fca7ad4df31e9fbd09f1c71e"

    /**
     * The fragment definition has to be in the same document because the query spreads
     * ...ActivitySummaryDetails. Minifying collapses whitespace before the text is sent.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |query CurrentActivitySummary(${'$'}petId: ID!, ${'$'}period: ActivitySummaryPeriod!) {
          |  pet(id: ${'$'}petId) {
          |    __typename
          |    id
          |    currentActivitySummary(period: ${'$'}period) {
          |      __typename
          |      ...ActivitySummaryDetails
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
          """.trimMargin()
        )

    val OPERATION_NAME: OperationName = object : OperationName {
          override fun name(): String = "CurrentActivitySummary"
        }
  }
}
