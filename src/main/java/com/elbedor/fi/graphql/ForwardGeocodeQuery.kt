/*
 * Defines an Apollo GraphQL query that sends a partial address and an optional proximity position,
 * and turns the response into a list of geocode results with coordinates. The query object
 * supplies a fixed operation id, a minified query document and an operation name. Its variables
 * object always writes partialAddress and writes proximity only when that Input is defined.
 * Parsing hands the source and this operation to SimpleOperationResponseParser, while
 * responseFieldMapper builds Data from a ResponseReader. Data reads each ForwardGeocode and its
 * nested Position through companion invoke functions indexed by RESPONSE_FIELDS, and each
 * marshaller writes the fields back in that same index order.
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
import com.elbedor.fi.graphql.type.PositionInput
import java.io.IOException
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Query for performing a partial text forward geocode, returning a
 * list of geocode results with addresses and matching coordinates
 */
data class ForwardGeocodeQuery(
  val partialAddress: String,
  val proximity: Input<PositionInput> = Input.absent()
) : Query<ForwardGeocodeQuery.Data, ForwardGeocodeQuery.Data, Operation.Variables> {
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Data is both the raw and the wrapped result type of this query, so the parsed value is
   * returned as is.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun responseFieldMapper(): ResponseFieldMapper<Data> =
      ResponseFieldMapper.invoke { Data(it) }

  /**
   * The ByteString overloads copy the bytes into a Buffer, and the overloads without adapters pass
   * ScalarTypeAdapters.DEFAULT, so all four parse calls end up in this one.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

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
   * Both short overloads pass autoPersistQueries false and withQueryDocument true, so the body
   * they build includes the query document text.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  override fun composeRequestBody(): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(
      this,
      autoPersistQueries,
      withQueryDocument,
      scalarTypeAdapters
  )

  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["partialAddress"] = this@ForwardGeocodeQuery.partialAddress
      // Input.absent() leaves the key out of the map entirely, while a defined Input that holds
      // null still adds proximity with a null value.
      if (this@ForwardGeocodeQuery.proximity.defined) {
        this["proximity"] = this@ForwardGeocodeQuery.proximity.value
      }
    }

    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeString("partialAddress", partialAddress)
      if (this@ForwardGeocodeQuery.proximity.defined) {
        // If a defined proximity holds null, the safe call passes a null marshaller, so the object
        // is written as null rather than skipped.
        writer.writeObject("proximity", this@ForwardGeocodeQuery.proximity.value?.marshaller())
      }
    }
  }

  data class Data(
    val forwardGeocode: List<ForwardGeocode>
  ) : Operation.Data {
    /**
     * Each list element writes its own fields through ForwardGeocode.marshaller, keeping the shape
     * that Data.invoke reads back.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeList(RESPONSE_FIELDS[0], forwardGeocode) { value, listItemWriter ->
        value?.forEach { listItemWriter.writeObject(it.marshaller()) }
      }
    }

    companion object {
      /**
       * Each argument map refers by variableName to an operation variable of the same name. The
       * false marks the field as non-optional, and there are no conditions.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forList(
              "forwardGeocode",
              "forwardGeocode",
              mapOf<String, Any>(
                  "partialAddress" to mapOf<String, Any>(
                      "kind" to "Variable",
                      "variableName" to "partialAddress"
                  ),
                  "proximity" to mapOf<String, Any>(
                      "kind" to "Variable",
                      "variableName" to "proximity"
                  )
              ),
              false,
              null
          )
      )

      /**
       * The two !! make parsing fail with a NullPointerException if the list itself or any element
       * in it is null. For example, a response of [resultA, null] throws instead of returning one
       * result.
       */
      operator fun invoke(reader: ResponseReader): Data = Data(
          forwardGeocode = reader.readList<ForwardGeocode>(RESPONSE_FIELDS[0]) { reader ->
            reader.readObject<ForwardGeocode> { reader -> ForwardGeocode(reader) }
          }!!.map { it!! }
      )

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { Data(it) }
    }
  }

  /**
   * __typename defaults to the GraphQL type name, so results can be built by hand without it, but
   * invoke always takes the value from the response.
   */
  data class ForwardGeocode(
    val __typename: String = "ForwardGeocodeResult",
    val address: String,
    val cityState: String,
    val position: Position
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeString(RESPONSE_FIELDS[1], address)
      writer.writeString(RESPONSE_FIELDS[2], cityState)
      writer.writeObject(RESPONSE_FIELDS[3], position.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("address", "address", null, false, null),
          ResponseField.forString("cityState", "cityState", null, false, null),
          ResponseField.forObject("position", "position", null, false, null)
      )

      /**
       * Each read uses the ResponseField at the same index that marshaller writes, and a null for
       * any field makes the !! throw.
       */
      operator fun invoke(reader: ResponseReader): ForwardGeocode = ForwardGeocode(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          address = reader.readString(RESPONSE_FIELDS[1])!!,
          cityState = reader.readString(RESPONSE_FIELDS[2])!!,
          position = reader.readObject<Position>(RESPONSE_FIELDS[3]) { reader ->
            Position(reader)
          }!!
      )

      fun Mapper(): ResponseFieldMapper<ForwardGeocode> =
          ResponseFieldMapper.invoke { ForwardGeocode(it) }
    }
  }

  data class Position(
    val __typename: String = "Position",
    val latitude: Double,
    val longitude: Double
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // Latitude and longitude are written as doubles, matching the readDouble calls in invoke.
      writer.writeDouble(RESPONSE_FIELDS[1], latitude)
      writer.writeDouble(RESPONSE_FIELDS[2], longitude)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forDouble("latitude", "latitude", null, false, null),
          ResponseField.forDouble("longitude", "longitude", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Position = Position(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          latitude = reader.readDouble(RESPONSE_FIELDS[1])!!,
          longitude = reader.readDouble(RESPONSE_FIELDS[2])!!
      )

      fun Mapper(): ResponseFieldMapper<Position> = ResponseFieldMapper.invoke { Position(it) }
    }
  }

  companion object {
    /**
     * operationId returns this fixed string, which is handed to OperationRequestBodyComposer along
     * with the query.
     */
    const val OPERATION_ID: String =
        "3330d8ada7db62ec41b04fb13a9986b23d22dc16d7e38ffef188177cf35b01d7"

    /**
     * ${'$'} puts a literal dollar sign into the text, because $ would otherwise start a Kotlin
     * string template. trimMargin strips the leading | markers before the document is minified,
     * once, when the companion is initialized.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
      """
      |query ForwardGeocode(${'$'}partialAddress: String!, ${'$'}proximity: PositionInput) {
      |  forwardGeocode(partialAddress: ${'$'}partialAddress, proximity: ${'$'}proximity) {
      |    __typename
      |    address
      |    cityState
      |    position {
      |      __typename
      |      latitude
      |      longitude
      |    }
      |  }
      |}
      """.trimMargin()
    )

    /**
     * name() returns "ForwardGeocode", the same name declared in the query document.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "ForwardGeocode"
    }
  }
}
