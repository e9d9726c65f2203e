/*
 * Defines a GraphQL query that asks whether one pet, chosen by its ID, has sleep data, and gives
 * the Apollo client what it needs to send the query and read the reply. The petId is the only
 * variable. It is written as an ID custom scalar into a request body that also carries the
 * minified query text. SimpleOperationResponseParser reads a reply through responseFieldMapper
 * into Data, which reads the nullable pet object into Pet. Each marshaller writes its fields back
 * using the same RESPONSE_FIELDS entries that its reader uses.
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

data class HasSleepDataQuery(
  val petId: String
) : Query<HasSleepDataQuery.Data, HasSleepDataQuery.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
      override fun valueMap(): Map<String, Any> {
    val result = mutableMapOf<String, Any>()
    // The key "petId" must match the $petId variable in QUERY_DOCUMENT and the variableName in
    // Data's field arguments, or the server will not bind the value.
    result["petId"] = this@HasSleepDataQuery.petId

    return result
  }

      override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller {
    // Written as CustomType.ID so that any adapter registered for that scalar decides how the ID
    // is encoded.
    it.writeCustom("petId", CustomType.ID, this@HasSleepDataQuery.petId)
  }

}

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper {
      Data(it)
  }

  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into a new okio Buffer and delegates to the BufferedSource overload, so both
   * entry points share one parser.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * Both fixed overloads always include the full query text and never request persisted queries;
   * only the three-argument overload lets callers change either choice.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString = OperationRequestBodyComposer.compose(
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
  ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument,
      scalarTypeAdapters)

  /**
   * The parsed data and the wrapped data are the same type, so the value is returned unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun operationId(): String {
    return OPERATION_ID
  }

  data class Data(
    val pet: Pet?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
        it.writeObject(RESPONSE_FIELDS[0], pet?.marshaller())
    }

    companion object {
      /**
       * pet gets its id argument from the petId variable and is declared nullable, so an absent
       * pet gives Data(pet = null) rather than a failure.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forObject("pet",
          "pet", mapOf(Pair("id",
          mapOf(Pair("kind", "Variable"), Pair("variableName", "petId")))), true, null))

      operator fun invoke(reader: ResponseReader): Data {
        val _pet = reader.readObject<Pet>(RESPONSE_FIELDS[0]) {
                Pet(it)
            }
        return Data(_pet)
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper {
            invoke(it)
        }
    }
  }

  data class Pet(
    val __typename: String = "Pet",
    val hasSleepData: Boolean
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
        it.writeString(RESPONSE_FIELDS[0], __typename)
        it.writeBoolean(RESPONSE_FIELDS[1], hasSleepData)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forString("__typename",
          "__typename", null, false, null), ResponseField.forBoolean("hasSleepData",
          "hasSleepData", null, false, null))

      operator fun invoke(reader: ResponseReader): Pet {
        // Both fields are declared non-null, so !! throws NullPointerException if the response
        // omits either field or sets it to null.
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val _hasSleepData = reader.readBoolean(RESPONSE_FIELDS[1])!!
        return Pet(__typename, _hasSleepData)
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<Pet> = ResponseFieldMapper {
            invoke(it)
        }
    }
  }

  companion object {
    /**
     * Returned by operationId(); it is fixed and does not vary with petId.
     */
    const val OPERATION_ID: String =
        "e49083e51ca5bf02f397c2bbfb6dd25ddeba70146c16a4ca42c37a39ea5e0aa2"

    /**
     * Minified once, when the companion object is initialised; ${'$'} produces a literal dollar
     * sign, so $petId stays GraphQL syntax instead of becoming a Kotlin string template.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |query HasSleepData(${'$'}petId: ID!) {
          |  pet(id: ${'$'}petId) {
          |    __typename
          |    hasSleepData
          |  }
          |}
          """.trimMargin()
        )

    val OPERATION_NAME: OperationName = object : OperationName {
        // Must stay equal to the operation name declared in QUERY_DOCUMENT.
        override fun name(): String = "HasSleepData"
    }

  }
}
