/*
 * Defines one GraphQL mutation that sends an UpdatePlaceInput and reads back the updated place. On
 * the way out, the input travels through the variables object, and composeRequestBody pairs those
 * variables with the minified query document. On the way back, parse hands the bytes to
 * SimpleOperationResponseParser, which calls responseFieldMapper; that builds Data, which builds
 * UpdatePlace, whose Fragments builds PlaceDetails, all from the same ResponseReader. The
 * marshaller methods reverse that path, writing each level with the same ResponseField descriptors
 * used to read it.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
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
import com.apollographql.apollo.api.internal.ResponseWriter
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.elbedor.fi.graphql.fragment.PlaceDetails
import com.elbedor.fi.graphql.type.UpdatePlaceInput
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

data class UpdatePlaceMutation(
  val input: UpdatePlaceInput
) : Mutation<UpdatePlaceMutation.Data, UpdatePlaceMutation.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // The "input" key must match the $input variable declared in QUERY_DOCUMENT.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>("input" to this@UpdatePlaceMutation.input)

    override fun marshaller(): InputFieldMarshaller = object : InputFieldMarshaller {
      override fun marshal(writer: InputFieldWriter) {
        // The nested fields are delegated to UpdatePlaceInput's own marshaller, so this writer
        // emits only the wrapping "input" object.
        writer.writeObject("input", this@UpdatePlaceMutation.input.marshaller())
      }
    }
  }

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = object : ResponseFieldMapper<Data> {
    override fun map(responseReader: ResponseReader): Data = Data(responseReader)
  }

  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * The ByteString is wrapped in an okio Buffer so that every overload ends in the single
   * BufferedSource path.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * This and the next overload always send the full query text and never request a persisted
   * query.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(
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
   * Both flags are passed through unchanged, so the caller decides whether the body carries the
   * query text.
   */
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

  override fun operationId(): String = OPERATION_ID

  /**
   * Data already serves as both the response type and the wrapped type, so it is returned as is.
   */
  override fun wrapData(data: Data?): Data? = data

  data class Data(
    val updatePlace: UpdatePlace
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        writer.writeObject(RESPONSE_FIELDS[0], updatePlace.marshaller())
      }
    }

    companion object {
      /**
       * The argument map marks "input" as a variable reference rather than a literal, and false
       * marks the field as not optional.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("updatePlace", "updatePlace", mapOf<String, Any>(
          "input" to mapOf<String, Any>(
            "kind" to "Variable",
            "variableName" to "input"
          )), false, null)
      )

      operator fun invoke(reader: ResponseReader): Data {
        // The !! throws if the response has null for updatePlace, which enforces the non-optional
        // declaration above.
        val updatePlace = reader.readObject<UpdatePlace>(RESPONSE_FIELDS[0]) { reader ->
          UpdatePlace(reader)
        }!!

        return Data(
          updatePlace = updatePlace
        )
      }

      /**
       * Gives the same construction as invoke, but in ResponseFieldMapper form for callers that
       * need a mapper.
       */
      fun Mapper(): ResponseFieldMapper<Data> = object : ResponseFieldMapper<Data> {
        override fun map(responseReader: ResponseReader): Data = invoke(responseReader)
      }
    }
  }

  data class UpdatePlace(
    val __typename: String = "Place",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        writer.writeString(RESPONSE_FIELDS[0], this@UpdatePlace.__typename)
        // Fragments write into the same writer, so the PlaceDetails fields sit beside __typename
        // in one object rather than nested inside it.
        fragments.marshaller().marshal(writer)
      }
    }

    data class Fragments(
      val placeDetails: PlaceDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
        override fun marshal(writer: ResponseWriter) {
          writer.writeFragment(placeDetails.marshaller())
        }
      }

      companion object {
        /**
         * The fragment is keyed on __typename, so the reader can use the object's type name to
         * decide whether PlaceDetails applies.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          // The !! throws if the reader yields no PlaceDetails for this object.
          val placeDetails = reader.readFragment<PlaceDetails>(RESPONSE_FIELDS[0]) { reader ->
            PlaceDetails(reader)
          }!!

          return Fragments(
            placeDetails = placeDetails
          )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = object : ResponseFieldMapper<Fragments> {
          override fun map(responseReader: ResponseReader): Fragments = invoke(responseReader)
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): UpdatePlace {
        // Only the first descriptor is read here.
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // Reuses the same reader instead of a nested one, because the fragment's fields are spread
        // into the updatePlace selection itself.
        val fragments = Fragments(reader)

        return UpdatePlace(
          __typename = __typename,
          fragments = fragments
        )
      }

      fun Mapper(): ResponseFieldMapper<UpdatePlace> = object : ResponseFieldMapper<UpdatePlace> {
        override fun map(responseReader: ResponseReader): UpdatePlace = invoke(responseReader)
      }
    }
  }

  companion object {
    /**
     * Fixed string returned by operationId().
     */
    const val OPERATION_ID: String =
        "90fbf42abb47e01689da33db99d3784e6f42cc99aa114b07bd0aa767c9a0ce82"

    /**
     * Minified once, when the companion is initialized. ${'$'} produces a literal dollar sign,
     * which a Kotlin template would otherwise try to expand, and trimMargin strips the leading "|"
     * margins.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
      """
      |mutation UpdatePlace(${'$'}input: UpdatePlaceInput!) {
      |  updatePlace(input: ${'$'}input) {
      |    __typename
      |    ...PlaceDetails
      |  }
      |}
      |fragment PlaceDetails on Place {
      |  __typename
      |  id
      |  name
      |  address
      |  position {
      |    __typename
      |    ...PositionCoordinates
      |  }
      |  radius
      |  type
      |  coordinates {
      |    __typename
      |    ...PositionCoordinates
      |  }
      |}
      |fragment PositionCoordinates on Position {
      |  __typename
      |  latitude
      |  longitude
      |}
      """.trimMargin()
    )

    /**
     * "UpdatePlace" matches the operation name declared in the mutation text.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "UpdatePlace"
    }
  }
}
