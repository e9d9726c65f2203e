/*
 * Builds a GraphQL query that fetches the charging base with a given id, together with its
 * credential update relative to an optional current hash, and maps the JSON response back into
 * nested Kotlin data classes. The query object hands its document, name, id and variables to
 * Apollo, which composes the request body through OperationRequestBodyComposer and parses replies
 * through SimpleOperationResponseParser. Parsing enters at Data.invoke and descends through
 * assignedChargingBase and credentialUpdate into the CredentialUpdateDetails fragment. At each
 * level a marshaller writes the same fields back, using the RESPONSE_FIELDS array that the reader
 * of that class uses.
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
import com.apollographql.apollo.api.internal.ResponseWriter
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.elbedor.fi.graphql.fragment.CredentialUpdateDetails
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * When hash is left as Input.absent(), it is left out of both valueMap and the marshaller. A
 * defined Input whose value is null is still written under the hash key, as a null value.
 */
data class ChargingBaseCredentialsQuery(
  val baseId: String,
  val hash: Input<String> = Input.absent()
) : Query<ChargingBaseCredentialsQuery.Data, ChargingBaseCredentialsQuery.Data, Operation.Variables> {
    /**
     * Returns the fixed identifier held in the companion object.
     */
    override fun operationId(): String = OPERATION_ID

    override fun queryDocument(): String = QUERY_DOCUMENT

    override fun name(): OperationName = OPERATION_NAME

    override fun variables(): Operation.Variables = variables

    /**
     * Response parsing starts at Data.invoke, which reads each nested object in turn.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> =
            ResponseFieldMapper.invoke { Data.invoke(it) }

    /**
     * The ByteString overload copies the bytes into an okio Buffer and reuses this method. The
     * single-argument overloads below pass ScalarTypeAdapters.DEFAULT, so every parse path ends
     * here.
     */
    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
            SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
            parse(Buffer().write(byteString), scalarTypeAdapters)

    override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)
    override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

    /**
     * This overload and the no-argument one below both send the full query document and never
     * request automatic persisted queries. Only the three-argument overload lets the caller change
     * either setting.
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
     * Data serves as both the raw and the wrapped result type, so the parsed value is returned
     * unchanged.
     */
    override fun wrapData(data: Data?): Data? = data

    @Transient
    private val variables = object : Operation.Variables() {
        // Builds a fresh map on each call. For example, baseId "b1" with an absent hash gives
        // {baseId=b1}, a map with one key.
        override fun valueMap(): Map<String, Any?> {
            val result = mutableMapOf<String, Any?>()
            result["baseId"] = baseId
            if (this@ChargingBaseCredentialsQuery.hash.defined) {
                result["hash"] = this@ChargingBaseCredentialsQuery.hash.value
            }
            return result
        }

        // Writes the keys in the same order as valueMap and applies the same rule for whether hash
        // is defined, so both views of the variables stay in step.
        override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
            writer.writeString("baseId", baseId)
            if (this@ChargingBaseCredentialsQuery.hash.defined) {
                writer.writeString("hash", this@ChargingBaseCredentialsQuery.hash.value)
            }
        }
    }

    /**
     * Holds only the type name directly; the hash and encrypted credentials fields are read
     * through the CredentialUpdateDetails fragment.
     */
    data class CredentialUpdate(
        val __typename: String = "CredentialUpdate",
        val fragments: Fragments
    ) {
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller.invoke { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                fragments.marshaller().marshal(writer)
            }
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("__typename", "__typename", null, false, null)
            )

            /**
             * The __typename field is declared non-nullable, so the !! fails with an exception if
             * the response omits it. The fragment data is then read from the same reader at the
             * same level.
             */
            operator fun invoke(reader: ResponseReader): CredentialUpdate = reader.run {
                val __typename = readString(RESPONSE_FIELDS[0])!!
                val fragments = Fragments(reader)
                CredentialUpdate(
                    __typename = __typename,
                    fragments = fragments
                )
            }

            fun Mapper(): ResponseFieldMapper<CredentialUpdate> {
                return ResponseFieldMapper.invoke { reader -> invoke(reader) }
            }
        }

        /**
         * Wraps the single fragment spread on CredentialUpdate.
         */
        data class Fragments(
            val credentialUpdateDetails: CredentialUpdateDetails
        ) {
            fun marshaller(): ResponseFieldMarshaller {
                return ResponseFieldMarshaller.invoke { writer ->
                    writer.writeFragment(credentialUpdateDetails.marshaller())
                }
            }

            companion object {
                private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forFragment("__typename", "__typename", null)
                )

                /**
                 * The !! turns a missing fragment into an exception rather than a Fragments
                 * holding null.
                 */
                operator fun invoke(reader: ResponseReader): Fragments = reader.run {
                    Fragments(
                        credentialUpdateDetails = readFragment<CredentialUpdateDetails>(RESPONSE_FIELDS[0]) { reader ->
                            CredentialUpdateDetails.invoke(reader)
                        }!!
                    )
                }

                fun Mapper(): ResponseFieldMapper<Fragments> {
                    return ResponseFieldMapper.invoke { reader -> invoke(reader) }
                }
            }
        }
    }

    /**
     * credentialUpdate is nullable, matching the nullable flag in its ResponseField. A response
     * with no update for the supplied hash yields null here.
     */
    data class AssignedChargingBase(
        val __typename: String = "ChargingBase",
        val credentialUpdate: CredentialUpdate?
    ) {
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller.invoke { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                writer.writeObject(RESPONSE_FIELDS[1], credentialUpdate?.marshaller())
            }
        }

        companion object {
            /**
             * The credentialUpdate field takes its currentHash argument from the query variable
             * named hash, so its value comes from this query's hash input.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forObject("credentialUpdate", "credentialUpdate", mapOf("currentHash" to mapOf("kind" to "Variable", "variableName" to "hash")), true, null)
            )

            /**
             * readObject returns null for a null credentialUpdate, and the nested reader runs only
             * when the object is present.
             */
            operator fun invoke(reader: ResponseReader): AssignedChargingBase = reader.run {
                val __typename = readString(RESPONSE_FIELDS[0])!!
                val credentialUpdate = readObject<CredentialUpdate>(RESPONSE_FIELDS[1]) { reader ->
                    CredentialUpdate.invoke(reader)
                }
                AssignedChargingBase(
                    __typename = __typename,
                    credentialUpdate = credentialUpdate
                )
            }

            fun Mapper(): ResponseFieldMapper<AssignedChargingBase> {
                return ResponseFieldMapper.invoke { reader -> invoke(reader) }
            }
        }
    }

    /**
     * Root of the parsed result. assignedChargingBase is null when the server returns null for
     * that field.
     */
    data class Data(
        val assignedChargingBase: AssignedChargingBase?
    ) : Operation.Data {
        override fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller.invoke { writer ->
                writer.writeObject(RESPONSE_FIELDS[0], assignedChargingBase?.marshaller())
            }
        }

        companion object {
            /**
             * The baseId argument of assignedChargingBase is bound to the baseId variable written
             * by the variables object.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forObject("assignedChargingBase", "assignedChargingBase", mapOf("baseId" to mapOf("kind" to "Variable", "variableName" to "baseId")), true, null)
            )

            operator fun invoke(reader: ResponseReader): Data = reader.run {
                val assignedChargingBase = readObject<AssignedChargingBase>(RESPONSE_FIELDS[0]) { reader ->
                    AssignedChargingBase.invoke(reader)
                }
                Data(
                    assignedChargingBase = assignedChargingBase
                )
            }

            fun Mapper(): ResponseFieldMapper<Data> {
                return ResponseFieldMapper.invoke { reader -> invoke(reader) }
            }
        }
    }

    companion object {
        const val OPERATION_ID: String = "edd5c626d01fa482f0b7500f637a6ad1b8c8172dbbe5162b47cb3af7fdcbd1b0"

        /**
         * Minified once, when the companion is initialised. trimMargin removes everything up to
         * each leading pipe. The ${'$'} expressions produce a literal dollar sign, so $baseId and
         * $hash reach the server as GraphQL variables instead of being expanded as Kotlin string
         * templates.
         */
        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
                """
                |query ChargingBaseCredentials(${'$'}baseId: String!, ${'$'}hash: String) {
                |  assignedChargingBase(baseId: ${'$'}baseId) {
                |    __typename
                |    credentialUpdate(currentHash: ${'$'}hash) {
                |      __typename
                |      ...CredentialUpdateDetails
                |    }
                |  }
                |}
                |fragment CredentialUpdateDetails on CredentialUpdate {
                |  __typename
                |  hash
                |  encryptedCredentials
                |}
                """.trimMargin()
        )

        /**
         * Provides the name "ChargingBaseCredentials" returned by name(), which matches the
         * operation name in QUERY_DOCUMENT.
         */
        val OPERATION_NAME: OperationName = object : OperationName {
            override fun name() = "ChargingBaseCredentials"
        }
    }
}
