/*
 * Defines a GraphQL query that fetches one charging base by its `baseId` and maps the reply onto
 * nested Kotlin data classes. Request bodies are built by `OperationRequestBodyComposer` from this
 * operation, the minified `QUERY_DOCUMENT` and the `variables` object, which writes `baseId`.
 * Replies are parsed by `SimpleOperationResponseParser`, which goes through `responseFieldMapper`.
 * From there `Data` reads the optional `chargingBase` object, `ChargingBase` reads `__typename`,
 * and `Fragments` reads the `BaseDetails` fragment from that same reader. The marshallers walk the
 * same tree in the other direction to write the objects back out.
 */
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
import com.apollographql.apollo.api.internal.ResponseWriter
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.elbedor.fi.graphql.fragment.BaseDetails

import okio.Buffer
import okio.BufferedSource
import okio.ByteString

data class GetBaseQuery(val baseId: String) : Query<GetBaseQuery.Data, GetBaseQuery.Data, Operation.Variables> {
    /**
     * Default composition sends the full query document with persisted queries turned off and the
     * default scalar adapters.
     */
    override fun composeRequestBody(): ByteString = OperationRequestBodyComposer.compose(
        operation = this,
        autoPersistQueries = false,
        withQueryDocument = true,
        scalarTypeAdapters = ScalarTypeAdapters.DEFAULT
    )

    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
        OperationRequestBodyComposer.compose(
            operation = this,
            autoPersistQueries = false,
            withQueryDocument = true,
            scalarTypeAdapters = scalarTypeAdapters
        )

    /**
     * Only this overload lets the caller choose whether to use persisted queries and whether to
     * include the document text; the other two fix both flags.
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

    override fun queryDocument(): String = QUERY_DOCUMENT

    /**
     * `Data` serves as both the raw and the wrapped type, so the value is passed through
     * unchanged.
     */
    override fun wrapData(data: Data?): Data? = data

    override fun variables(): Operation.Variables = variables

    override fun name(): OperationName = OPERATION_NAME

    /**
     * All four `parse` overloads end up in the `BufferedSource` variant; the overloads without
     * adapters pass `ScalarTypeAdapters.DEFAULT`.
     */
    override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

    override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

    /**
     * The `ByteString` is written into a fresh okio `Buffer` so that it can be read as a
     * `BufferedSource`.
     */
    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        parse(Buffer().write(byteString), scalarTypeAdapters)

    override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { Data.invoke(it) }

    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        // Builds a new single-entry map on each call, keyed `"baseId"` to match `$baseId` in the
        // query document.
        override fun valueMap(): Map<String, Any> {
            val result = mutableMapOf<String, Any>()
            result["baseId"] = baseId
            return result
        }

        // Writes `baseId` as a string input, which matches the `String!` type declared for
        // `$baseId` in the query.
        override fun marshaller(): InputFieldMarshaller {
            val marshaller: InputFieldMarshaller = InputFieldMarshaller.invoke { writer: InputFieldWriter ->
                writer.writeString("baseId", baseId)
            }
            return marshaller
        }
    }

    companion object {
        /**
         * Returned as-is by `operationId()`.
         */
        const val OPERATION_ID: String =
            "ad8318ae4d337bab949b098f758caba48cded5a0cf9771d69363f61bd4e6f0f5"
        /**
         * Minified once, when the companion object is initialised. Both fragment definitions must
         * be present: the query spreads `BaseDetails`, which in turn spreads
         * `PositionCoordinates`. Fields added or removed here must match what the `BaseDetails`
         * mapper reads.
         */
        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
            "query GetBase(\$baseId: String!) {\n" +
                    "  chargingBase(baseId: \$baseId) {\n" +
                    "    __typename\n" +
                    "    ...BaseDetails\n" +
                    "  }\n" +
                    "}\n" +
                    "fragment BaseDetails on ChargingBase {\n" +
                    "  __typename\n" +
                    "  id\n" +
                    "  baseId\n" +
                    "  name\n" +
                    "  position {\n" +
                    "    __typename\n" +
                    "    ...PositionCoordinates\n" +
                    "  }\n" +
                    "  infoLastUpdated\n" +
                    "  networkName\n" +
                    "  online\n" +
                    "  onlineQuality\n" +
                    "  hasAccuratePosition\n" +
                    "}\n" +
                    "fragment PositionCoordinates on Position {\n" +
                    "  __typename\n" +
                    "  latitude\n" +
                    "  longitude\n" +
                    "}"
        )
        val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String = "GetBase"
        }
    }

    /**
     * `chargingBase` is nullable because its response field is declared with `optional = true`.
     */
    data class Data(
        val chargingBase: ChargingBase?
    ) : Operation.Data {
        override fun marshaller(): ResponseFieldMarshaller {
            val marshaller: ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer: ResponseWriter ->
                writer.writeObject(Data.RESPONSE_FIELDS[0], chargingBase?.marshaller())
            }
            return marshaller
        }

        companion object {
            /**
             * The argument refers to the variable by name, so the key `"baseId"` in `valueMap` and
             * in the marshaller must stay the same.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forObject(
                    responseName = "chargingBase",
                    fieldName = "chargingBase",
                    arguments = mapOf("baseId" to mapOf(
                        "kind" to "Variable",
                        "variableName" to "baseId"
                    )), optional = true, conditions = null
                )
            )

            fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { Data.invoke(it) }

            /**
             * Reads field 0 as a nested object; the lambda receives a reader scoped to that object
             * and builds a `ChargingBase` from it.
             */
            operator fun invoke(reader: ResponseReader): Data {
                return Data(
                    chargingBase = reader.readObject(Data.RESPONSE_FIELDS[0]) { ChargingBase.invoke(it) }
                )
            }
        }
    }

    /**
     * `__typename` defaults to `"ChargingBase"` only when the object is built by hand; the parser
     * always passes the value it read.
     */
    data class ChargingBase(
        val __typename: String = "ChargingBase",
        val fragments: Fragments
    ) {
        /**
         * Writes `__typename` first, then the fragment's fields into the same writer, so they
         * appear flat in one object.
         */
        fun marshaller(): ResponseFieldMarshaller {
            val marshaller: ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer: ResponseWriter ->
                writer.writeString(ChargingBase.RESPONSE_FIELDS[0], this.__typename)
                fragments.marshaller().marshal(writer)
            }
            return marshaller
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("__typename", "__typename", null, false, null)
            )

            fun Mapper(): ResponseFieldMapper<ChargingBase> = ResponseFieldMapper.invoke { ChargingBase.invoke(it) }

            operator fun invoke(reader: ResponseReader): ChargingBase {
                return ChargingBase(
                    __typename = reader.readString(ChargingBase.RESPONSE_FIELDS[0])!!,
                    fragments = Fragments.invoke(reader)
                )
            }
        }

        data class Fragments(
            val baseDetails: BaseDetails
        ) {
            fun marshaller(): ResponseFieldMarshaller {
                val marshaller: ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer: ResponseWriter ->
                    writer.writeFragment(baseDetails.marshaller())
                }
                return marshaller
            }

            companion object {
                /**
                 * The fragment entry is keyed on `__typename`, the field that `readFragment`
                 * receives for this object.
                 */
                private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forFragment(
                    "__typename", "__typename", null
                ))

                fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper.invoke { Fragments.invoke(it) }

                operator fun invoke(reader: ResponseReader): Fragments {
                    // `!!` makes parsing fail whenever `readFragment` yields no `BaseDetails`, so
                    // a parsed `chargingBase` always carries its details.
                    return Fragments(baseDetails = reader.readFragment(Fragments.RESPONSE_FIELDS[0]) { BaseDetails.invoke(it) }!!)
                }
            }
        }
    }
}
