/*
 * Builds an Apollo GraphQL query that fetches the date of a pet's last overnight rest summary by
 * pet ID, and maps the JSON reply into typed objects. The request body is composed from the
 * minified query document plus the single petId variable. Every parse overload ends in
 * SimpleOperationResponseParser, which calls responseFieldMapper to build Data. Data then reads
 * Pet, and Pet reads LastOvernightRestSummary. Each nested class has a RESPONSE_FIELDS array whose
 * order its reader and marshaller both index. Data.pet may be null, but a present pet must carry a
 * summary and its date.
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
import java.util.Date
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * petId is the query's only variable and is sent as the ID custom scalar; as a data-class property
 * it takes part in equals and hashCode.
 */
data class LastOvernightRestSummaryDateQuery(
    val petId: String
) : Query<LastOvernightRestSummaryDateQuery.Data, LastOvernightRestSummaryDateQuery.Data, Operation.Variables> {
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Data serves as both the raw and the wrapped result type, so it is passed through unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
      Data.invoke(reader) }

  /**
   * The other parse overloads all delegate here; the adapters are what turn the DATETIME field
   * into a java.util.Date.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * The bytes are copied into a new okio Buffer so they can be read as a BufferedSource.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)

  override fun parse(source: BufferedSource): Response<Data> = parse(source,
      ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString,
      ScalarTypeAdapters.DEFAULT)

  /**
   * This overload always sends the full query text and never requests automatic persisted queries.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(
      operation = this,
      autoPersistQueries = false,
      withQueryDocument = true,
      scalarTypeAdapters = scalarTypeAdapters
  )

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

  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // Each call builds a new map holding only the petId entry.
    override fun valueMap(): Map<String, Any> {
      val result = mutableMapOf<String, Any>()
      result["petId"] = petId
      return result
    }

    // The key "petId" must match the $petId variable declared in QUERY_DOCUMENT, or the server
    // would see an unbound variable.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("petId", CustomType.ID, this@LastOvernightRestSummaryDateQuery.petId)
    }
  }

  data class Data(
    val pet: Pet?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.pet?.marshaller())
    }

    companion object {
      /**
       * The pet field passes its id argument as a reference to the petId variable and is marked
       * nullable. For petId "p1" the server evaluates pet(id: "p1").
       */
      private val RESPONSE_FIELDS = arrayOf(
          ResponseField.forObject("pet", "pet", mapOf<String, Any>(
        "id"
      to mapOf<String, Any>(
          "kind" to "Variable", 
            "variableName" to "petId")), true, null)
          )

      /**
       * If the response holds null for pet, readObject skips the Pet builder and Data is built
       * with pet = null.
       */
      fun invoke(reader: ResponseReader): Data = Data(
        pet = reader.readObject<Pet>(RESPONSE_FIELDS[0]) { reader -> Pet(reader) }
      )

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader -> Data.invoke(reader) }
    }
  }

  data class Pet(
    val `__typename`: String = "Pet",
    val lastOvernightRestSummary: LastOvernightRestSummary
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Pet.`__typename`)
      // Index 1 is the summary field; writing it with index 0 would emit it under __typename.
      writer.writeObject(RESPONSE_FIELDS[1], this@Pet.lastOvernightRestSummary.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
          ResponseField.forString("__typename", "__typename",  null , false, null),
          ResponseField.forObject("lastOvernightRestSummary", "lastOvernightRestSummary",  null , false, null)
          )

      /**
       * The !! operators throw a NullPointerException when a present pet lacks __typename or
       * lastOvernightRestSummary, matching their non-null declarations.
       */
      @Suppress("UNCHECKED_CAST")
      operator fun invoke(reader: ResponseReader): Pet = Pet(
        `__typename` = reader.readString(RESPONSE_FIELDS[0])!!,
        lastOvernightRestSummary = reader.readObject<LastOvernightRestSummary>(RESPONSE_FIELDS[1]) { reader ->
          LastOvernightRestSummary(reader) }!!
      )

      fun Mapper(): ResponseFieldMapper<Pet> = ResponseFieldMapper.invoke { reader ->
          Pet.invoke(reader) }
    }
  }

  data class LastOvernightRestSummary(
    val `__typename`: String = "OvernightRestSummary",
    val date: Date
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@LastOvernightRestSummary.`__typename`)
      // The cast is needed because writeCustom takes a CustomTypeField while the array is typed as
      // plain ResponseField.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField,
          this@LastOvernightRestSummary.date)
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
          ResponseField.forString("__typename", "__typename",  null , false, null),
          ResponseField.forCustomType("date", "date",  null , false, 
            CustomType.DATETIME, null)
          )

      /**
       * The date is converted through the DATETIME scalar adapter; a null date makes the !! throw.
       */
      @Suppress("UNCHECKED_CAST")
      operator fun invoke(reader: ResponseReader): LastOvernightRestSummary =
          LastOvernightRestSummary(
        `__typename` = reader.readString(RESPONSE_FIELDS[0])!!,
        date = reader.readCustomType<Date>(RESPONSE_FIELDS[1] as
            ResponseField.CustomTypeField)!!
      )

      fun Mapper(): ResponseFieldMapper<LastOvernightRestSummary> = ResponseFieldMapper.invoke { reader
          -> LastOvernightRestSummary.invoke(reader) }
    }
  }

  companion object {
    /**
     * Returned by operationId() as the fixed identifier for this operation.
     */
    const val OPERATION_ID: String = "861eedf7022bc9a11fd165f8a554f28225f441385648cf9eb3db8b5f4725ab74"

    /**
     * Inside the raw string, ${'$'} produces a literal dollar sign, so the text reads $petId.
     * Minifying shortens the document before it is sent.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          query LastOvernightRestSummaryDate(${'$'}petId: ID!) {
            pet(id: ${'$'}petId) {
              __typename
              lastOvernightRestSummary {
                __typename
                date
              }
            }
          }
          """.trimIndent()
        )

    /**
     * The name must equal the operation name declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "LastOvernightRestSummaryDate"
    }
  }
}
