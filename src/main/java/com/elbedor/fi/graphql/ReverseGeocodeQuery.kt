/*
 * Describes a GraphQL query that asks the server for the address at a latitude and longitude, and
 * turns the JSON reply into typed Kotlin objects. The two coordinates reach the request through
 * the Variables object, both as a plain map and as written input fields. The query text, operation
 * id and name come from the companion object. OperationRequestBodyComposer builds request bodies
 * from this operation, and SimpleOperationResponseParser reads replies through Data.Mapper, which
 * hands the nested object to ReverseGeocode.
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
import com.apollographql.apollo.api.internal.ResponseWriter
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import okio.Buffer
import okio.BufferedSource
import okio.ByteString
import java.io.IOException

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RemoveRedundantQualifierName", "PrivatePropertyName")
data class ReverseGeocodeQuery(
    val latitude: Double,
    val longitude: Double
) : Query<ReverseGeocodeQuery.Data, ReverseGeocodeQuery.Data, Operation.Variables> {
    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        override fun valueMap(): Map<String, Any?>  {
            val result = mutableMapOf<String, Any?>()
            result["latitude"] = latitude
            result["longitude"] = longitude
            return result
        }

        // Both coordinates are written as doubles to match the Float! variable types declared in
        // QUERY_DOCUMENT.
        override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
            writer.writeDouble("latitude", latitude)
            writer.writeDouble("longitude", longitude)}
    }

    override fun queryDocument(): String = QUERY_DOCUMENT

    /**
     * Data serves as both the raw and the wrapped data type, so the parsed value passes through
     * unchanged.
     */
    override fun wrapData(data: Data?): Data? = data

    override fun variables(): Operation.Variables = variables

    override fun name(): OperationName = OPERATION_NAME

    override fun responseFieldMapper(): ResponseFieldMapper<Data> = Data.Mapper()

    /**
     * The parser reads the JSON reply and builds Data through responseFieldMapper(), applying the
     * given scalar adapters to custom scalar values.
     */
    @Throws(IOException::class)
    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
            SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

    /**
     * Copies the bytes into a fresh Buffer and reuses the BufferedSource overload; the two
     * default-adapter overloads below route to these same paths.
     */
    @Throws(IOException::class)
    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
            parse(Buffer().write(byteString), scalarTypeAdapters)

    @Throws(IOException::class)
    override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

    @Throws(IOException::class)
    override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

    /**
     * Sends the full query text and turns off automatic persisted queries; the three-argument
     * overload lets the caller choose both flags.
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
     * Returns the fixed OPERATION_ID constant unchanged for every instance.
     */
    override fun operationId(): String = OPERATION_ID

    data class Data(
        val reverseGeocode: ReverseGeocode?
    ) : Operation.Data {
        override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeObject(responseFields[0], reverseGeocode?.marshaller())
        }
        companion object {
            /**
             * The argument map passes position as an object whose latitude and longitude are
             * Variable references, filled in from variables() at request time. The true flag marks
             * the field as nullable.
             */
            private val responseFields = arrayOf<ResponseField>(
                    ResponseField.forObject("reverseGeocode", "reverseGeocode", mapOf<String, Any>(
                "position" to mapOf(
                        "latitude" to mapOf("kind" to "Variable", "variableName" to "latitude"), "longitude" to mapOf("kind" to
                    "Variable", "variableName" to "longitude"))), true,
                    null)
        )

            /**
             * If the reply holds null for reverseGeocode, the nested reader is not called and the
             * property stays null.
             */
            operator fun invoke(reader: ResponseReader): Data = Data(
                    reverseGeocode = reader.readObject<ReverseGeocode>(responseFields[0]) { reader ->
                        ReverseGeocode(reader)
                    }
            )
            fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { invoke(it) }
        }
    }

    /**
     * The default __typename applies only when building an instance by hand; instances read from a
     * response take the value the server sent.
     */
    data class ReverseGeocode(
        val __typename: String = "ReverseGeocodeResult",
        val address: String?
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(responseFields[0], __typename)
            writer.writeString(responseFields[1], address)
        }

        companion object {
            private val responseFields = arrayOf<ResponseField>(
                    ResponseField.forString("__typename", "__typename", null, false,
                    null), ResponseField.forString("address", "address", null, true, null)
            )

            /**
             * __typename is declared non-null, so a missing value throws a NullPointerException
             * here. A missing address just yields null.
             */
            operator fun invoke(reader: ResponseReader): ReverseGeocode =
                ReverseGeocode(__typename = reader.readString(responseFields[0])!!,
                    address = reader.readString(responseFields[1]))

            fun Mapper(): ResponseFieldMapper<ReverseGeocode> = ResponseFieldMapper { invoke(it) }
        }
    }

    companion object {
        const val OPERATION_ID: String = "117c389c461cbc52a245a9f2e607ed458ef165a098fca2a79ab53d71dc0531fa"

        /**
         * The document is minified once, when the class is first loaded; ${'$'} emits a literal
         * dollar sign so Kotlin does not treat $latitude as string interpolation.
         */
        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
    """
          query ReverseGeocode(${'$'}latitude: Float!, ${'$'}longitude: Float!) {
            reverseGeocode(position: {latitude: ${'$'}latitude, longitude: ${'$'}longitude}) {
              __typename
              address
            }
          }
          """.trimIndent())

        /**
         * name() returns "ReverseGeocode", matching the operation name in QUERY_DOCUMENT.
         */
        val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String = "ReverseGeocode"
        }
    }
}
