/*
 * Fetches one pet's id and its daily activity summary (total steps, step goal and total distance)
 * as a GraphQL query, and converts that query to and from wire bytes through the Apollo runtime.
 * The query object supplies its document, name, operation id and a single petId variable, which
 * the request body composer reads to build the outgoing body. On the way back, parse hands the
 * response to the simple response parser, which uses responseFieldMapper to build Data; Data reads
 * Pet, and Pet reads CurrentActivitySummary through nested reader callbacks. Each nested type's
 * RESPONSE_FIELDS array is shared by its reader and its marshaller, so both address fields by the
 * same index.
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
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * petId is the only constructor value, so two queries with the same petId are equal; the variables
 * field below is not part of equality.
 */
data class CurrentDailyTotalStepsQuery(val petId: String) :
        Query<CurrentDailyTotalStepsQuery.Data, CurrentDailyTotalStepsQuery.Data, Operation.Variables> {
    companion object {
        /**
         * Returned unchanged by operationId().
         */
        const val OPERATION_ID: String = "af735b3208787a31016643930b3752536b72b76332a63a1b1660a54931becd39"
        /**
         * Each "${"$"}" puts a literal dollar sign into the raw string, so $petId stays a GraphQL
         * variable instead of becoming a Kotlin string template; minify runs once, when the
         * companion object is initialised.
         */
        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify("""
    query CurrentDailyTotalSteps(${"$"}petId: ID!) {
      pet(id: ${"$"}petId) {
        __typename
        id
        currentActivitySummary(period: DAILY) {
          __typename
          totalSteps
          stepGoal
          totalDistance
        }
      }
    }
    """)
        /**
         * Returned by name(); the string matches the operation name inside QUERY_DOCUMENT.
         */
        val OPERATION_NAME: OperationName = object:OperationName {
            override fun name(): String {
                return "CurrentDailyTotalSteps"
            }
        }
    }

    /**
     * __typename defaults to "Pet", but invoke always passes the value read from the response.
     */
    data class Pet(
        val __typename: String = "Pet",
        val id: String,
        val currentActivitySummary: CurrentActivitySummary
    ) {
        companion object {
            /**
             * Index 0 is __typename, 1 is id read as the ID custom scalar, and 2 is the summary
             * with the argument period DAILY; all three are marked non-nullable, which is why
             * invoke applies !! to each read.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forString("__typename",
                    "__typename", null, false, null), ResponseField.forCustomType("id", "id", null,
                    false, CustomType.ID, null), ResponseField.forObject("currentActivitySummary",
                    "currentActivitySummary", mapOf(Pair("period", "DAILY")), false, null)
                    )

            /**
             * Reads the fields in array order and builds the nested summary by passing the
             * sub-reader to CurrentActivitySummary's invoke; if any read returns null, !! throws
             * NullPointerException.
             */
            operator fun invoke(reader: ResponseReader): Pet {
                return Pet(reader.readString(RESPONSE_FIELDS[0])!!, reader.readCustomType<String>(
                        RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
                        reader.readObject<CurrentActivitySummary>(RESPONSE_FIELDS[2]) { reader ->
                            CurrentActivitySummary(reader)
                        }!!)
            }

            /**
             * Wraps invoke for callers that need a ResponseFieldMapper instead of a function.
             */
            fun Mapper() = object : ResponseFieldMapper<Pet> {
                override fun map(responseReader: ResponseReader) = invoke(responseReader)
            }

        }

        /**
         * Writes with the same indices that invoke reads, so a marshalled Pet has the shape the
         * reader expects.
         */
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(RESPONSE_FIELDS[0], this.__typename)
            writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this.id)
            // The nested object is written by the summary's own marshaller.
            writer.writeObject(RESPONSE_FIELDS[2],
                    this.currentActivitySummary.marshaller())
        }
    }

    data class CurrentActivitySummary(
        val __typename: String = "ActivitySummary",
        val totalSteps: Int,
        val stepGoal: Int,
        val totalDistance: Double
    ) {
        companion object {
            /**
             * Four non-nullable fields: two ints and a double. For example, a response with
             * totalSteps 4200, stepGoal 6000 and totalDistance 3.1 fills indices 1, 2 and 3 in
             * that order.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forString("__typename",
                    "__typename", null, false, null), ResponseField.forInt("totalSteps", "totalSteps",
                    null, false, null), ResponseField.forInt("stepGoal", "stepGoal", null, false, null),
                    ResponseField.forDouble("totalDistance", "totalDistance", null, false, null)
                    )

            /**
             * A missing value makes !! throw instead of falling back to a default.
             */
            operator fun invoke(reader: ResponseReader): CurrentActivitySummary {
                return CurrentActivitySummary(reader.readString(RESPONSE_FIELDS[0])!!,
                        reader.readInt(RESPONSE_FIELDS[1])!!, reader.readInt(RESPONSE_FIELDS[2])!!,
                        reader.readDouble(RESPONSE_FIELDS[3])!!)
            }

            fun Mapper() = object : ResponseFieldMapper<CurrentActivitySummary> {
                override fun map(responseReader: ResponseReader) = invoke(responseReader)
            }

        }

        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(RESPONSE_FIELDS[0], this.__typename)
            writer.writeInt(RESPONSE_FIELDS[1], this.totalSteps)
            writer.writeInt(RESPONSE_FIELDS[2], this.stepGoal)
            writer.writeDouble(RESPONSE_FIELDS[3], this.totalDistance)
        }
    }

    /**
     * pet is nullable because its field is declared nullable, so a null pet in the response gives
     * Data(pet = null) instead of an exception.
     */
    data class Data(val pet: Pet?) : Operation.Data {
        companion object {
            /**
             * The id argument is stored as a reference to the petId variable, not as a literal, so
             * it is filled in from the query's variables.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forObject("pet", "pet",
                    mapOf(Pair("id", mapOf(Pair("kind", "Variable"), Pair("variableName", "petId")))),
                    true, null))

            operator fun invoke(reader: ResponseReader): Data {
                return Data(reader.readObject<Pet>(RESPONSE_FIELDS[0]) { reader -> Pet(reader) })
            }

            fun Mapper() = object : ResponseFieldMapper<Data> {
                override fun map(responseReader: ResponseReader) = invoke(responseReader)
            }

        }

        /**
         * A null pet is written as a null object.
         */
        override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeObject(RESPONSE_FIELDS[0], this.pet?.marshaller())
        }
    }

    @Transient
    private val variables: Operation.Variables = object:Operation.Variables() {
        // Builds a new map on every call, with petId as its only key.
        override fun valueMap(): Map<String, Any?> {
            val result = mutableMapOf<String, Any?>()
            result["petId"] = this@CurrentDailyTotalStepsQuery.petId
            return result
        }

        // petId is written as the ID custom scalar, so the scalar adapters decide its wire form.
        override fun marshaller(): InputFieldMarshaller {
            return InputFieldMarshaller { writer ->
                writer.writeCustom("petId", CustomType.ID, this@CurrentDailyTotalStepsQuery.petId)
            }
        }
    }

    override fun queryDocument(): String = QUERY_DOCUMENT

    override fun variables(): Operation.Variables  = variables

    override fun name(): OperationName {
        return OPERATION_NAME
    }

    /**
     * Does the same as Data.Mapper(), building Data from the top-level reader.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> =
            object : ResponseFieldMapper<Data> {
        override fun map(responseReader: ResponseReader) = Data.invoke(responseReader)
    }

    /**
     * Every other parse overload ends up here.
     */
    override fun parse(
        source: BufferedSource,
        scalarTypeAdapters: ScalarTypeAdapters
    ): Response<Data>  = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

    /**
     * Wraps the bytes in a Buffer so they can be read as a BufferedSource.
     */
    override fun parse(
        byteString: ByteString,
        scalarTypeAdapters: ScalarTypeAdapters
    ): Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)

    /**
     * Uses the default scalar adapters when the caller supplies none.
     */
    override fun parse(source: BufferedSource): Response<Data>  = parse(source, ScalarTypeAdapters.DEFAULT)

    override fun parse(byteString: ByteString): Response<Data>  = parse(byteString,
            ScalarTypeAdapters.DEFAULT)

    /**
     * Calls compose with autoPersistQueries false and withQueryDocument true, going by the
     * parameter names of the overload below.
     */
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString
            =
            OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

    override fun composeRequestBody(): ByteString  =
            OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

    /**
     * Lets the caller set both flags that the two shorter overloads fix to false and true.
     */
    override fun composeRequestBody(
        autoPersistQueries: Boolean,
        withQueryDocument: Boolean,
        scalarTypeAdapters: ScalarTypeAdapters
    ): ByteString  =
            OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument,
                    scalarTypeAdapters)

    override fun operationId(): String = OPERATION_ID

    /**
     * Returns the data unchanged, because this query declares Data as both its data type and its
     * result type.
     */
    override fun wrapData(data: Data?): Data? = data
}
