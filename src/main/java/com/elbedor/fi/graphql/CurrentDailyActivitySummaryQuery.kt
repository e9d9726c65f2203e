/*
 * Builds, sends and decodes one GraphQL query that fetches a pet by ID together with its daily
 * activity summary, using the Apollo runtime. The outer query class supplies the query text, the
 * petId variable, the operation name and ID, and composes request bodies through
 * OperationRequestBodyComposer. Responses go through SimpleOperationResponseParser, which uses
 * responseFieldMapper to build Data; Data reads Pet, Pet reads CurrentActivitySummary, and that
 * hands the same reader to Fragments for the DailyActivitySummaryDetails fragment. Each nested
 * class keeps a private RESPONSE_FIELDS array whose indexes are shared by its reader and by its
 * marshaller, which writes the same tree back out.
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
import com.elbedor.fi.graphql.fragment.DailyActivitySummaryDetails
import com.elbedor.fi.graphql.type.CustomType
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

data class CurrentDailyActivitySummaryQuery(
    val petId: String
) : Query<CurrentDailyActivitySummaryQuery.Data, CurrentDailyActivitySummaryQuery.Data, Operation.Variables> {
    /**
     * Declared in the class body, so it is left out of the data class's equals, hashCode and copy;
     * it reads petId from its enclosing instance, so a copy with a new petId carries its own
     * variables object.
     */
    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        override fun valueMap(): Map<String, Any> {
            // A fresh map is built on every call, so for petId "42" the result is {"petId": "42"}.
            val result = mutableMapOf<String, Any>()
            result["petId"] = petId
            return result
        }

        override fun marshaller(): InputFieldMarshaller {
            // Written as the custom scalar CustomType.ID to match the $petId: ID! declaration, so
            // whatever adapter the ScalarTypeAdapters hold for ID decides its wire form.
            return InputFieldMarshaller { writer ->
                writer.writeCustom("petId", CustomType.ID, petId)
            }
        }
    }

    override fun queryDocument(): String = QUERY_DOCUMENT

    override fun variables(): Operation.Variables = variables

    override fun name(): OperationName = OPERATION_NAME

    override fun responseFieldMapper(): ResponseFieldMapper<Data> {
        // Does the same work as Data.Mapper(), handing the reader straight to Data's invoke.
        return ResponseFieldMapper<Data> { responseReader ->
            Data(responseReader)
        }
    }

    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> {
        // Every other parse overload ends here: a ByteString is first copied into an okio Buffer,
        // and the forms without adapters pass ScalarTypeAdapters.DEFAULT.
        return SimpleOperationResponseParser.parse(source,this,scalarTypeAdapters)
    }

    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> {
        return parse(Buffer().write(byteString),scalarTypeAdapters)
    }

    override fun parse(source: BufferedSource): Response<Data> {
        return parse(source, ScalarTypeAdapters.DEFAULT)
    }

    override fun parse(byteString: ByteString): Response<Data> {
        return parse(byteString, ScalarTypeAdapters.DEFAULT)
    }

    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString {
        // The default body carries the full query text and does not use automatic persisted
        // queries.
        return OperationRequestBodyComposer.compose(
            operation = this,
            autoPersistQueries = false,
            withQueryDocument = true,
            scalarTypeAdapters = scalarTypeAdapters)
    }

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
        // Both flags are passed to the composer unchanged, so the caller decides whether the query
        // text or persisted-query data is sent.
        return OperationRequestBodyComposer.compose(
            operation = this,
            autoPersistQueries = autoPersistQueries,
            withQueryDocument = withQueryDocument,
            scalarTypeAdapters = scalarTypeAdapters
        )
    }

    override fun operationId(): String = OPERATION_ID

    /**
     * Data serves both as the raw data type and as the wrapped type, so there is nothing to
     * convert.
     */
    override fun wrapData(data: Data?): Data? = data

    data class Data(
        val pet: Pet?
    ) : Operation.Data {
        override fun marshaller(): ResponseFieldMarshaller {
            // A null pet writes a null object for the pet field rather than leaving the field out.
            return ResponseFieldMarshaller { writer ->
                writer.writeObject(RESPONSE_FIELDS[0], pet?.marshaller())
            }
        }

        companion object {
            /**
             * The id argument refers to the petId variable rather than a literal, and the field is
             * nullable, so a response with "pet": null yields Data(pet = null).
             */
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forObject("pet", "pet", mapOf<String, Any>(
                        "id" to mapOf<String, Any>(
                            "kind" to "Variable",
                            "variableName" to "petId"
                        )
                    ),
                    true,
                    null)
            )
            operator fun invoke(reader: ResponseReader) = Data(
                pet = reader.readObject<Pet>(RESPONSE_FIELDS[0]) { reader ->
                    Pet(reader)
                }
            )

            fun Mapper() = ResponseFieldMapper<Data> { responseReader ->
                Data(responseReader)
            }
        }
    }

    data class Pet(
        val __typename: String = "Pet",
        val id: String,
        val currentActivitySummary: CurrentActivitySummary
    ) {
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                // The cast is needed because writeCustom takes a CustomTypeField, while the
                // array's element type is plain ResponseField.
                writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
                writer.writeObject(RESPONSE_FIELDS[2], currentActivitySummary.marshaller())
            }
        }

        companion object {
            /**
             * The order here (__typename, id, currentActivitySummary) is what indexes 0 to 2 in
             * invoke and marshaller refer to. All three fields are non-null, so invoke uses !! and
             * throws NullPointerException if the server sends null for any of them.
             */
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
                ResponseField.forObject("currentActivitySummary", "currentActivitySummary", mapOf<String, Any>("period" to "DAILY"), false, null)
            )
            operator fun invoke(reader: ResponseReader) = Pet(
                __typename = reader.readString(RESPONSE_FIELDS[0])!!,
                id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
                currentActivitySummary = reader.readObject<CurrentActivitySummary>(RESPONSE_FIELDS[2]) { reader ->
                    CurrentActivitySummary(reader)
                }!!
            )

            fun Mapper() = ResponseFieldMapper<Pet> { responseReader ->
                Pet(responseReader)
            }
        }
    }

    data class CurrentActivitySummary(
        val __typename: String = "ActivitySummary",
        val fragments: Fragments
    ) {
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                // The fragment writes into the same writer, so its fields sit at the same level as
                // __typename rather than under a nested object.
                fragments.marshaller().marshal(writer)
            }
        }

        companion object {
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("__typename", "__typename", null, false, null)
            )
            /**
             * Only index 0 is read here; Fragments takes the same reader, so the fragment's fields
             * come from this same JSON object.
             */
            operator fun invoke(reader: ResponseReader) = CurrentActivitySummary(
                __typename = reader.readString(RESPONSE_FIELDS[0])!!,
                fragments = Fragments(reader)
            )

            fun Mapper() = ResponseFieldMapper<CurrentActivitySummary> { responseReader ->
                CurrentActivitySummary(responseReader)
            }
        }

        data class Fragments(
            val dailyActivitySummaryDetails: DailyActivitySummaryDetails
        ) {
            fun marshaller(): ResponseFieldMarshaller {
                return ResponseFieldMarshaller { writer ->
                    writer.writeFragment(dailyActivitySummaryDetails.marshaller())
                }
            }

            companion object {
                /**
                 * The fragment is read through a field keyed on __typename, and the !! in invoke
                 * throws if readFragment yields null.
                 */
                private val RESPONSE_FIELDS = arrayOf(
                    ResponseField.forFragment("__typename", "__typename", null)
                )
                operator fun invoke(reader: ResponseReader) = Fragments(
                    dailyActivitySummaryDetails = reader.readFragment<DailyActivitySummaryDetails>(RESPONSE_FIELDS[0]) { reader ->
                        DailyActivitySummaryDetails(reader)
                    }!!
                )

                fun Mapper() = ResponseFieldMapper<Fragments> { responseReader ->
                    Fragments(responseReader)
                }
            }
        }
    }

    companion object {
        /**
         * Must match the operation name written in QUERY_DOCUMENT.
         */
        val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String {
                return "CurrentDailyActivitySummary"
            }
        }

        /**
         * Returned by operationId() and passed to the body composer along with the rest of the
         * operation.
         */
        const val  OPERATION_ID: String = "2a0af080f9ae5547cd5244c57bcb4fc1d1bc09242040b05390fb92a116cc3cba"

        /**
         * The text is minified once, when the companion is initialized. Because the query spreads
         * DailyActivitySummaryDetails, the fragment definition has to travel in the same document.
         * The selected fields must stay in step with the RESPONSE_FIELDS arrays and the fragment
         * class: a field added only to this text would be sent and answered but never read.
         */
        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
            "query CurrentDailyActivitySummary(\$petId: ID!) {\n"
                + "  pet(id: \$petId) {\n"
                + "    __typename\n"
                + "    id\n"
                + "    currentActivitySummary(period: DAILY) {\n"
                + "      __typename\n"
                + "      ...DailyActivitySummaryDetails\n"
                + "    }\n"
                + "  }\n"
                + "}\n"
                + "fragment DailyActivitySummaryDetails on ActivitySummary {\n"
                + "  __typename\n"
                + "  start\n"
                + "  totalSteps\n"
                + "  stepGoal\n"
                + "  totalDistance\n"
                + "  hourlySteps {\n"
                + "    __typename\n"
                + "    start\n"
                + "    steps\n"
                + "    percentActive\n"
                + "  }\n"
                + "}"
        )
    }
}
