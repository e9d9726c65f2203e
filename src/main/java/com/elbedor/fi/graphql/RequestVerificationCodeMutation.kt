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
import com.elbedor.fi.graphql.type.CustomType

import java.io.IOException

import okio.Buffer
import okio.BufferedSource
import okio.ByteString

data class RequestVerificationCodeMutation(val phoneNumber: String) : Mutation<RequestVerificationCodeMutation.Data, RequestVerificationCodeMutation.Data, Operation.Variables> {

    override fun operationId(): String {
        return OPERATION_ID
    }

    override fun queryDocument(): String {
        return QUERY_DOCUMENT
    }

    override fun name(): OperationName {
        return OPERATION_NAME
    }

    override fun variables(): Operation.Variables {
        return variables
    }

    /**
     * Left out of serialization; each call reads phoneNumber from this instance.
     */
    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        override fun valueMap(): Map<String, Any?> {
            val result = mutableMapOf<String, Any?>()
            // The key must equal the $phoneNumber variable in QUERY_DOCUMENT and the variableName
            // in Data's field arguments.
            result["phoneNumber"] = phoneNumber
            return result
        }

        override fun marshaller(): InputFieldMarshaller {
            return InputFieldMarshaller { writer ->
                writer.writeString("phoneNumber", phoneNumber)
            }
        }
    }

    override fun responseFieldMapper(): ResponseFieldMapper<Data> {
        return ResponseFieldMapper { responseReader -> Data(responseReader) }
    }

    @Throws(IOException::class)
    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> {
        return SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
    }

    @Throws(IOException::class)
    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> {
        // Copies the bytes into a fresh Buffer so the stream-based parser can read them.
        return parse(Buffer().write(byteString), scalarTypeAdapters)
    }

    @Throws(IOException::class)
    override fun parse(source: BufferedSource): Response<Data> {
        return parse(source, ScalarTypeAdapters.DEFAULT)
    }

    @Throws(IOException::class)
    override fun parse(byteString: ByteString): Response<Data> {
        return parse(byteString, ScalarTypeAdapters.DEFAULT)
    }

    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString {
        return OperationRequestBodyComposer.compose(
                operation = this,
                autoPersistQueries = false,
                withQueryDocument = true,
                scalarTypeAdapters = scalarTypeAdapters
        )
    }

    /**
     * Defaults to sending the full document without persisted queries, using the default scalar
     * adapters.
     */
    override fun composeRequestBody(): ByteString {
        return OperationRequestBodyComposer.compose(
                operation = this,
                autoPersistQueries = false,
                withQueryDocument = true,
                scalarTypeAdapters = ScalarTypeAdapters.DEFAULT
        )
    }

    override fun composeRequestBody(
        autoPersistQueries: Boolean,
        withQueryDocument: Boolean,
        scalarTypeAdapters: ScalarTypeAdapters
    ): ByteString {
        return OperationRequestBodyComposer.compose(
            operation = this,
            autoPersistQueries = autoPersistQueries,
            withQueryDocument = withQueryDocument,
            scalarTypeAdapters = scalarTypeAdapters
        )
    }

    /**
     * The operation's data type and its wrapped type are both Data, so no conversion is needed.
     */
    override fun wrapData(data: Data?): Data? {
        return data
    }

    data class Data(val requestVerificationCode: RequestVerificationCode) : Operation.Data {
        override fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeObject(RESPONSE_FIELDS[0], requestVerificationCode.marshaller())
            }
        }

        companion object {
            /**
             * The argument map mirrors the document's input object, with phoneNumber bound to the
             * operation variable.
             */
            private val RESPONSE_FIELDS = arrayOf(
                    ResponseField.forObject(
                            "requestVerificationCode",
                            "requestVerificationCode",
                            mapOf(Pair("input", mapOf(Pair("phoneNumber", mapOf(Pair("kind", "Variable"), Pair("variableName", "phoneNumber")))))),
                            false,
                            null
                    )
            )

            operator fun invoke(reader: ResponseReader): Data {
                return Data(
                        requestVerificationCode = reader.readObject(RESPONSE_FIELDS[0]) { reader ->
                            RequestVerificationCode(reader)
                        }!!
                )
            }

            fun Mapper(): ResponseFieldMapper<Data> =
                    ResponseFieldMapper.invoke { responseReader -> invoke(responseReader) }

        }
    }

    /**
     * __typename defaults to "User" only when built by hand; parsed instances take the server's
     * value.
     */
    data class RequestVerificationCode( val __typename: String = "User", val id: String) {
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                // The array is typed as ResponseField, so the custom ID field needs this cast;
                // indices follow the RESPONSE_FIELDS order.
                writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
            }
        }

        companion object {
            private val RESPONSE_FIELDS = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null)
            )

            operator fun invoke(reader: ResponseReader): RequestVerificationCode {
                return RequestVerificationCode(
                                __typename = reader.readString(RESPONSE_FIELDS[0])!!,
                                id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
                )
            }

            fun Mapper(): ResponseFieldMapper<RequestVerificationCode> =
                    ResponseFieldMapper.invoke { responseReader -> invoke(responseReader) }
        }
    }



    companion object {
        /**
         * Sent as the operation's identifier when persisted queries are on; it is only meaningful
         * alongside QUERY_DOCUMENT, so edit the two together.
         */
        const val OPERATION_ID = "fb84e72c87b1713a7a3b3d3dc4b2667c1dcf64a3d32f037350ef90daabbe5809"

        val QUERY_DOCUMENT: String =
                QueryDocumentMinifier.minify(
                        """mutation RequestVerificationCode(${'$'}phoneNumber: String!) {
                          |  requestVerificationCode(input: {phoneNumber: ${'$'}phoneNumber}) {
                          |    __typename
                          |    id
                          |  }
                          |}""".trimMargin()
        )

        val OPERATION_NAME: OperationName =
                object : OperationName {
                    override fun name(): String {
                        // Must match the operation name declared in QUERY_DOCUMENT.
                        return "RequestVerificationCode"
                    }
                }
    }
}
