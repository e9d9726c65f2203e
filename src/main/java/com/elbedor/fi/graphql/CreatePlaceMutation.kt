/*
 * Defines a GraphQL mutation that sends one CreatePlaceInput as the "input" variable and reads
 * back the created place. To build a request, OperationRequestBodyComposer combines the operation
 * id, the minified query document and the variables object. Each parse overload ends in
 * SimpleOperationResponseParser, which calls responseFieldMapper to build Data; Data builds
 * CreatePlace, which builds Fragments holding PlaceDetails. Each level's marshaller writes its
 * fields back out in the same shape that its invoke reads.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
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
import com.elbedor.fi.graphql.fragment.PlaceDetails
import com.elbedor.fi.graphql.type.CreatePlaceInput
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * As a data class, equality and hashCode depend only on input, because variables is declared in
 * the body and not in the constructor.
 */
data class CreatePlaceMutation(val input: CreatePlaceInput) : Mutation<CreatePlaceMutation.Data, CreatePlaceMutation.Data, Operation.Variables> {

    override fun operationId(): String = OPERATION_ID

    override fun queryDocument(): String = QUERY_DOCUMENT

    override fun name(): OperationName = OPERATION_NAME

    /**
     * The transient marker keeps this anonymous object, which refers back to the enclosing
     * mutation, out of Java serialization.
     */
    @Transient
    private val variables = object : Operation.Variables() {
        // A new map is built on each call, holding one entry whose value is the same
        // CreatePlaceInput instance, not a copy.
        override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
            this["input"] = this@CreatePlaceMutation.input
        }

        // The "input" key must match the $input variable name in QUERY_DOCUMENT, and the input's
        // own marshaller writes its fields as a nested object.
        override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
            writer.writeObject("input", input.marshaller())
        }
    }

    override fun variables(): Operation.Variables = variables

    /**
     * The parser uses this mapper to turn the top-level response reader into Data.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { responseReader ->
        Data.invoke(responseReader)
    }

    override fun parse(
        source: BufferedSource,
        scalarTypeAdapters: ScalarTypeAdapters
    ): Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

    /**
     * The bytes are copied into a fresh okio Buffer, so every parse overload ends in the
     * BufferedSource version.
     */
    override fun parse(
        byteString: ByteString,
        scalarTypeAdapters: ScalarTypeAdapters
    ): Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)

    /**
     * ScalarTypeAdapters.DEFAULT is used here, so no custom scalar mappings apply.
     */
    override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

    override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

    /**
     * This overload and the next both fix autoPersistQueries to false and withQueryDocument to
     * true, so the full query text is sent in the body.
     */
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString = OperationRequestBodyComposer.compose(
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
     * Both flags are passed through unchanged, which leaves the body's contents up to the caller.
     */
    override fun composeRequestBody(
        autoPersistQueries: Boolean,
        withQueryDocument: Boolean,
        scalarTypeAdapters: ScalarTypeAdapters
    ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

    /**
     * The raw and wrapped data types are both Data, so the value is returned as it is.
     */
    override fun wrapData(data: Data?): Data? = data

    data class CreatePlace(val __typename: String = "Place", val fragments: Fragments) {
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                // The fragment's fields are written into the same writer, alongside __typename,
                // rather than as a nested object.
                fragments.marshaller().marshal(writer)
            }
        }

        companion object {

            /**
             * Only index 0 is read or written by this class, as the non-null __typename field.
             */
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("__typename", "__typename", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): CreatePlace {
                // The field is declared non-null, so a missing __typename throws a
                // NullPointerException here.
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                // Fragments reads from this same reader because the PlaceDetails fields sit
                // directly inside the createPlace object.
                val fragments = Fragments.invoke(reader)
                return CreatePlace(__typename = __typename, fragments = fragments)
            }

            fun Mapper(): ResponseFieldMapper<CreatePlace> {
                return ResponseFieldMapper { responseReader -> CreatePlace.invoke(responseReader) }
            }
        }

        data class Fragments(
            val placeDetails: PlaceDetails
        ) {
            fun marshaller(): ResponseFieldMarshaller {
                return ResponseFieldMarshaller { writer ->
                    writer.writeFragment(placeDetails.marshaller())
                }
            }

            companion object {

                /**
                 * The fragment field is keyed on __typename and has no type conditions.
                 */
                private val RESPONSE_FIELDS = arrayOf(ResponseField.forFragment("__typename", "__typename", null))

                operator fun invoke(reader: ResponseReader): Fragments {
                    // If the reader yields no fragment, the not-null assertion throws a
                    // NullPointerException.
                    val placeDetails = reader.readFragment(RESPONSE_FIELDS[0]) {
                        PlaceDetails.invoke(it)
                    }!!
                    return Fragments(placeDetails = placeDetails)
                }

                fun Mapper(): ResponseFieldMapper<Fragments> {
                    return ResponseFieldMapper { responseReader -> Fragments.invoke(responseReader) }
                }
            }
        }
    }

    data class Data(val createPlace: CreatePlace) : Operation.Data {
        override fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeObject(RESPONSE_FIELDS[0], createPlace.marshaller())
            }
        }

        companion object {

            /**
             * The argument map marks "input" as a Variable reference, so its value comes from the
             * operation's variables and not from a literal.
             */
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forObject(
                    "createPlace",
                    "createPlace",
                    mapOf(
                        "input" to mapOf(
                            "kind" to "Variable",
                            "variableName" to "input"
                        )
                    ),
                    false,
                    null
                )
            )

            operator fun invoke(reader: ResponseReader): Data {
                // readObject hands a nested reader for createPlace to CreatePlace.invoke, and a
                // null result throws because the field is non-null.
                val createPlace = reader.readObject(RESPONSE_FIELDS[0]) {
                    CreatePlace.invoke(it)
                }!!
                return Data(createPlace = createPlace)
            }

            fun Mapper(): ResponseFieldMapper<Data> {
                return ResponseFieldMapper { responseReader -> Data.invoke(responseReader) }
            }
        }
    }

    companion object {
        const val OPERATION_ID = "15ad239563fcbf8d5543053101b319408f1d7300ec90566b2aeb8d5364ce7df8"
        /**
         * The document is minified once, when the class is initialised, and it carries both
         * fragments that the mutation spreads; "\$" escapes Kotlin string templates so the text
         * keeps its GraphQL variable syntax.
         */
        val QUERY_DOCUMENT = QueryDocumentMinifier.minify(
            "mutation CreatePlace(\$input: CreatePlaceInput!) {\n" +
                "  createPlace(input: \$input) {\n" +
                "    __typename\n" +
                "    ...PlaceDetails\n" +
                "  }\n" +
                "}\n" +
                "fragment PlaceDetails on Place {\n" +
                "  __typename\n" +
                "  id\n" +
                "  name\n" +
                "  address\n" +
                "  position {\n" +
                "    __typename\n" +
                "    ...PositionCoordinates\n" +
                "  }\n" +
                "  radius\n" +
                "  type\n" +
                "  coordinates {\n" +
                "    __typename\n" +
                "    ...PositionCoordinates\n" +
                "  }\n" +
                "}\n" +
                "fragment PositionCoordinates on Position {\n" +
                "  __typename\n" +
                "  latitude\n" +
                "  longitude\n" +
                "}"
        )

        val OPERATION_NAME: OperationName = object :
            OperationName {
            // This name matches the operation name "CreatePlace" inside QUERY_DOCUMENT.
            override fun name(): String = "CreatePlace"
        }
    }
}
