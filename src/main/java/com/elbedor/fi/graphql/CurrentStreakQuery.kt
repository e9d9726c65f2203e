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

public data class CurrentStreakQuery(
  public val petId: String
) : Query<CurrentStreakQuery.Data, CurrentStreakQuery.Data, Operation.Variables> {
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  override fun variables(): Operation.Variables = variables

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { Data(it)
      }

  /**
   * Data is both the response type and the wrapped type, so no conversion is needed.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * The overloads without adapters fall back to ScalarTypeAdapters.DEFAULT.
   */
  override fun parse(source: BufferedSource): Response<Data> = parse(source,
      ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString,
      ScalarTypeAdapters.DEFAULT)

  /**
   * With autoPersistQueries false and withQueryDocument true, the full query text is sent in every
   * request body.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(
      operation = this,
      autoPersistQueries = false,
      withQueryDocument = true,
      scalarTypeAdapters = scalarTypeAdapters)

  override fun composeRequestBody(): ByteString = OperationRequestBodyComposer.compose(
      operation = this,
      autoPersistQueries = false,
      withQueryDocument = true,
      scalarTypeAdapters = ScalarTypeAdapters.DEFAULT)

  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(
      operation = this,
      autoPersistQueries = autoPersistQueries,
      withQueryDocument = withQueryDocument,
      scalarTypeAdapters = scalarTypeAdapters)

  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any> = mutableMapOf<String, Any>(
      "petId" to petId
    )

    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller {
      // petId is written with CustomType.ID to match the ID! type declared for the variable.
      writer -> writer.writeCustom("petId" ,CustomType.ID, petId)
    }
  }

  public data class Data(
    public val pet: Pet?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      writer ->
      writer.writeObject(RESPONSE_FIELDS[0], pet?.marshaller())
    }

    public companion object {
      /**
       * The argument map binds pet's "id" argument to the "petId" variable, so it is filled from
       * this query's variables.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("pet", "pet", mapOf<String, Any>(
          "id" to mapOf<String, Any>(
            "kind" to "Variable", 
            "variableName" to "petId")
        ), true, null)
      )

      /**
       * pet may come back null, for example when no pet has that id. It is read without !!, so
       * Data still builds.
       */
      operator fun invoke(reader: ResponseReader): Data {

        return Data(
          pet = reader.readObject<Pet>(RESPONSE_FIELDS[0]) { reader ->
            Pet(reader)
          }
        )
      }

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper {
        invoke(it)
      }

    }
  }

  public data class Pet(
    public val __typename: String = "Pet",
    public val id: String,
    public val stepActivityInfo: StepActivityInfo
  ) {
    public fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeObject(RESPONSE_FIELDS[2], stepActivityInfo.marshaller())
    }

    public companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forObject("stepActivityInfo", "stepActivityInfo", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Pet {
        // These !! calls throw NullPointerException if the response holds null for a field marked
        // non-null (false) in RESPONSE_FIELDS. The whole parse then fails.
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // The cast is needed because readCustomType only accepts a CustomTypeField.
        // RESPONSE_FIELDS[1] is built with forCustomType, so the cast holds.
        val id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val stepActivityInfo = reader.readObject<StepActivityInfo>(RESPONSE_FIELDS[2]) { reader ->
          StepActivityInfo(reader)
        }!!

        return Pet(
          __typename = __typename,
          id = id,
          stepActivityInfo = stepActivityInfo
        )
      }

      fun Mapper(): ResponseFieldMapper<Pet> = ResponseFieldMapper {
        invoke(it)
      }

    }
  }

  public data class StepActivityInfo(
    public val __typename: String = "StepActivityInfo",
    public val currentStepGoalStreak: Int,
    public val longestStepGoalStreak: Int
  ) {
    public fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeInt(RESPONSE_FIELDS[1], currentStepGoalStreak)
      writer.writeInt(RESPONSE_FIELDS[2], longestStepGoalStreak)
    }

    public companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forInt("currentStepGoalStreak", "currentStepGoalStreak", null, false, null),
        ResponseField.forInt("longestStepGoalStreak", "longestStepGoalStreak", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): StepActivityInfo {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val currentStepGoalStreak = reader.readInt(RESPONSE_FIELDS[1])!!
        val longestStepGoalStreak = reader.readInt(RESPONSE_FIELDS[2])!!

        return StepActivityInfo(
          __typename = __typename,
          currentStepGoalStreak = currentStepGoalStreak,
          longestStepGoalStreak = longestStepGoalStreak
        )
      }

      fun Mapper(): ResponseFieldMapper<StepActivityInfo> = ResponseFieldMapper {
        invoke(it)
      }

    }
  }

  public companion object {
    public const val OPERATION_ID: String =
        "06b10d16e593b548c6b2da21ebe4dce83f33623d7bc55e25be6dbcd48dbe7b3a"

    /**
     * ${'$'} puts a literal dollar sign into the raw string, so the text reads $petId. The
     * document is minified once, when the companion object is initialised.
     */
    public val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |query CurrentStreak(${'$'}petId: ID!) {
          |  pet(id: ${'$'}petId) {
          |    __typename
          |    id
          |    stepActivityInfo {
          |      __typename
          |      currentStepGoalStreak
          |      longestStepGoalStreak
          |    }
          |  }
          |}
          """.trimMargin()
        )

    /**
     * This name matches the operation name "CurrentStreak" declared in QUERY_DOCUMENT.
     */
    public val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "CurrentStreak"
    }
  }
}
