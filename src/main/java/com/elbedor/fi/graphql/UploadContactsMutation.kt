/*
 * Defines a GraphQL mutation that sends a list of ContactInfo inputs and reads back one nullable
 * boolean. For a request, the variables object writes contactInputs as a list of objects, and
 * OperationRequestBodyComposer joins them with the query document and operation name. For a
 * response, every parse overload ends in SimpleOperationResponseParser, which calls
 * responseFieldMapper and then Data.invoke to read the single field. Overloads without a
 * ScalarTypeAdapters argument pass ScalarTypeAdapters.DEFAULT.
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
import com.elbedor.fi.graphql.type.ContactInfo
import kotlin.jvm.Transient
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

data class UploadContactsMutation(val contactInputs: List<ContactInfo>) : Mutation<UploadContactsMutation.Data, UploadContactsMutation.Data, Operation.Variables> {
    override fun queryDocument(): String = QUERY_DOCUMENT

    override fun wrapData(data: Data?): Data? = data

    override fun variables(): Operation.Variables = variables

    /**
     * Excluded from Java serialization. valueMap and marshaller both read contactInputs only when
     * they are called, not when this object is created.
     */
    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        override fun valueMap(): Map<String, Any> {
            val result = mutableMapOf<String, Any>()
            result["contactInputs"] = contactInputs
            return result
        }

        override fun marshaller(): InputFieldMarshaller {
            return object : InputFieldMarshaller {
                override fun marshal(writer: InputFieldWriter) {
                    // Each ContactInfo writes itself through its own marshaller, in list order. An
                    // empty contactInputs gives a list with no items.
                    writer.writeList("contactInputs") { listItemWriter ->
                        for (element in contactInputs) {
                            listItemWriter.writeObject(element.marshaller())
                        }
                    }
                }
            }
        }
    }

    override fun name(): OperationName = OPERATION_NAME

    override fun responseFieldMapper(): ResponseFieldMapper<Data> {
        return ResponseFieldMapper { reader -> Data.invoke(reader) }
    }

    override fun parse(source: BufferedSource): Response<Data>  = parse(source, ScalarTypeAdapters.DEFAULT)

    /**
     * The parser uses this operation's responseFieldMapper, so changing RESPONSE_FIELDS changes
     * what is read here.
     */
    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters) = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

    override fun parse(byteString: ByteString): Response<Data> =
            parse(byteString, ScalarTypeAdapters.DEFAULT)

    /**
     * Copies the bytes into an okio Buffer, which is a BufferedSource, so byte input follows the
     * same path as stream input.
     */
    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> {
        val buffer = Buffer().write(byteString)
        return parse(buffer, scalarTypeAdapters)
    }

    override fun composeRequestBody(): ByteString =
            composeRequestBody(ScalarTypeAdapters.DEFAULT)

    /**
     * By default the query is not auto-persisted and the full query document is sent.
     */
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
            composeRequestBody(false, true, scalarTypeAdapters)

    override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString {
        return OperationRequestBodyComposer.compose(this,  autoPersistQueries,  withQueryDocument, scalarTypeAdapters)
    }

    override fun operationId(): String = OPERATION_ID

    /**
     * uploadContacts is null when the server returns null for the field, because the field is
     * declared optional.
     */
    data class Data(val uploadContacts: Boolean?) : Operation.Data {
        override fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeBoolean(RESPONSE_FIELDS[0], this.uploadContacts)
            }
        }

        companion object {
            /**
             * The argument map matches the query document: the uploadContactInputs object's
             * contacts entry refers to the contactInputs variable. The true argument marks the
             * field as optional.
             */
            private val RESPONSE_FIELDS: kotlin.Array<ResponseField> = arrayOf(
                    ResponseField.forBoolean("uploadContacts", "uploadContacts", mapOf(
                        "uploadContactInputs" to mapOf<String, Any?>("contacts" to mapOf<String, Any?>("kind" to "Variable", "variableName" to "contactInputs"))
                    ), true, null) )

            /**
             * Reads the only field, at index 0, so the writer in marshaller and this reader must
             * use the same ResponseField.
             */
            operator fun invoke(reader: ResponseReader): Data {
                return Data(uploadContacts = reader.readBoolean(RESPONSE_FIELDS[0]))
            }

            fun Mapper(): ResponseFieldMapper<Data> {
                return ResponseFieldMapper { reader -> invoke(reader) }
            }
        }
    }

    companion object {
        /**
         * Minified once, when the companion loads. The dollar signs are escaped so Kotlin does not
         * interpolate them, and the variable must be a non-null list of non-null ContactInfo.
         */
        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
                "mutation UploadContacts(\$contactInputs: [ContactInfo!]!) {\n" +
                        "  uploadContacts(uploadContactInputs: {contacts: \$contactInputs})\n" +
                        "}"
        )

        /**
         * The name must stay the same as the mutation name in QUERY_DOCUMENT.
         */
        val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String = "UploadContacts"
        }

        const val OPERATION_ID = "37035597289b1bd8daffe8b6091c31cfca068fd9581db93245a0021809bf27b4"
    }
}
