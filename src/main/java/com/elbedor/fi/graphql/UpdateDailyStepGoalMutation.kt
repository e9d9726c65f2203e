/*
 * Sends a GraphQL mutation that sets one pet's daily step goal and reads back the step goals of
 * that pet's daily, weekly and monthly activity summaries. An instance holds petId and stepGoal,
 * and its variables object exposes them both as a map and as an input marshaller. The
 * composeRequestBody overloads hand this operation to OperationRequestBodyComposer. The parse
 * overloads all end in SimpleOperationResponseParser, which builds the result through
 * responseFieldMapper. That mapper descends Data, then SetStepGoalForPet, then Pet, then the three
 * summary classes, with each class reading its fields in the order of its own RESPONSE_FIELDS
 * array. Each class's marshaller writes the same fields back in that same order.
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
import com.apollographql.apollo.api.internal.ResponseWriter
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.elbedor.fi.graphql.type.CustomType
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Data serves as both the raw and the wrapped result type. The data-class equality, hashCode and
 * copy cover only petId and stepGoal, because every other property is declared in the body.
 */
data class UpdateDailyStepGoalMutation(val petId: String, val stepGoal: Int) :
    Mutation<UpdateDailyStepGoalMutation.Data, UpdateDailyStepGoalMutation.Data, Operation.Variables> {
    override fun operationId(): String =
        OPERATION_ID

    override fun queryDocument(): String =
        QUERY_DOCUMENT

    /**
     * Returns its argument unchanged, which is why the first two type arguments of Mutation are
     * both Data.
     */
    override fun wrapData(data: Data?): Data? =
        data

    override fun variables(): Operation.Variables =
        variables

    override fun name(): OperationName =
        OPERATION_NAME

    /**
     * Each call builds a new anonymous mapper that only delegates to Data.invoke, exactly as
     * Data.Mapper() does.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> = object : ResponseFieldMapper<Data> {
        override fun map(responseReader: ResponseReader): Data {
            return Data.invoke(responseReader)
        }
    }

    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        // The keys are the GraphQL variable names and must match "variableName" in
        // Data.RESPONSE_FIELDS and the $ names in QUERY_DOCUMENT. For example, petId "abc" with
        // stepGoal 5000 gives {"petId"="abc", "stepGoal"=5000}.
        override fun valueMap(): Map<String, Any> =
            mutableMapOf(
                "petId" to petId,
                "stepGoal" to stepGoal
            )

        // petId is written through writeCustom with CustomType.ID, so the ScalarTypeAdapters
        // passed to composeRequestBody decide how it is encoded.
        override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
            writer.writeCustom("petId", CustomType.ID, petId)
            // stepGoal is written as a plain Int and is not checked for range or sign.
            writer.writeInt("stepGoal", stepGoal)
        }
    }

    /**
     * setStepGoalForPet is nullable to match the optional flag (true) in its ResponseField, so a
     * null result from the server does not fail parsing here.
     */
    data class Data(val setStepGoalForPet: SetStepGoalForPet?) : Operation.Data {

        companion object {
            /**
             * The arguments map refers to variables by name. The input key "dailyStepGoal" takes
             * the variable "stepGoal", so renaming a variable means editing this map, valueMap and
             * QUERY_DOCUMENT together.
             */
            val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forObject(
                "setStepGoalForPet",
                "setStepGoalForPet",
                mapOf(
                    "input" to mapOf(
                        "petId" to mapOf("kind" to "Variable", "variableName" to "petId"),
                        "dailyStepGoal" to mapOf("kind" to "Variable", "variableName" to "stepGoal")
                    )
                ),
                true,
                null
            ))

            operator fun invoke(reader: ResponseReader): Data {
                // readObject yields null when the response holds null for this field, and
                // setStepGoalForPet then stays null instead of throwing.
                return Data(
                    setStepGoalForPet = reader.readObject(RESPONSE_FIELDS[0]) { reader ->
                        SetStepGoalForPet.invoke(reader)
                    }
                )
            }

            /**
             * Same behaviour as responseFieldMapper(). It exists so that other code can obtain a
             * mapper without an operation instance.
             */
            fun Mapper(): ResponseFieldMapper<Data> = object : ResponseFieldMapper<Data> {
                override fun map(responseReader: ResponseReader): Data {
                    return Data.invoke(responseReader)
                }
            }
        }

        /**
         * When setStepGoalForPet is null, the safe call passes a null marshaller and the field is
         * written as null.
         */
        override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeObject(RESPONSE_FIELDS[0], setStepGoalForPet?.marshaller())
        }
    }

    /**
     * Both fields are required. The !! in invoke throws a NullPointerException if the server sends
     * null for __typename or pet.
     */
    data class SetStepGoalForPet(val __typename: String = "SetStepGoalForPetResult", val pet: Pet) {

        companion object {
            /**
             * Index 0 is __typename and index 1 is pet. Both invoke and marshaller address the
             * fields by these positions.
             */
            val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forObject("pet", "pet", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): SetStepGoalForPet {
                return SetStepGoalForPet(
                    __typename = reader.readString(RESPONSE_FIELDS[0])!!,
                    pet = reader.readObject(RESPONSE_FIELDS[1]) { reader ->
                        Pet.invoke(reader)
                    }!!
                )
            }

            fun Mapper(): ResponseFieldMapper<SetStepGoalForPet> = object : ResponseFieldMapper<SetStepGoalForPet> {
                override fun map(responseReader: ResponseReader): SetStepGoalForPet {
                    return SetStepGoalForPet.invoke(responseReader)
                }
            }
        }

        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            writer.writeObject(RESPONSE_FIELDS[1], pet.marshaller())
        }
    }

    /**
     * Holds three results of the single server field currentActivitySummary, told apart by alias
     * and by the period argument.
     */
    data class Pet(
        val __typename: String = "Pet",
        val currentDailySummary: CurrentDailySummary,
        val currentWeeklySummary: CurrentWeeklySummary,
        val currentMonthlySummary: CurrentMonthlySummary
    ) {

        companion object {
            /**
             * Each entry's first name is the alias used as the response key, and the second is the
             * server field. Indices 1, 2 and 3 are daily, weekly and monthly, and invoke and
             * marshaller depend on that order.
             */
            val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forObject(
                    "currentDailySummary",
                    "currentActivitySummary",
                    mapOf("period" to "DAILY"),
                    false,
                    null
                ),
                ResponseField.forObject(
                    "currentWeeklySummary",
                    "currentActivitySummary",
                    mapOf("period" to "WEEKLY"),
                    false,
                    null
                ),
                ResponseField.forObject(
                    "currentMonthlySummary",
                    "currentActivitySummary",
                    mapOf("period" to "MONTHLY"),
                    false,
                    null
                )
            )

            /**
             * Every summary is required, so a null for any of the three aliases throws at its !!
             * and aborts the whole parse.
             */
            operator fun invoke(reader: ResponseReader): Pet {
                return Pet(
                    __typename = reader.readString(RESPONSE_FIELDS[0])!!,
                    currentDailySummary = reader.readObject(RESPONSE_FIELDS[1]) { reader ->
                        CurrentDailySummary.invoke(reader)
                    }!!,
                    currentWeeklySummary = reader.readObject(RESPONSE_FIELDS[2]) { reader ->
                        CurrentWeeklySummary.invoke(reader)
                    }!!,
                    currentMonthlySummary = reader.readObject(RESPONSE_FIELDS[3]) { reader ->
                        CurrentMonthlySummary.invoke(reader)
                    }!!
                )
            }

            fun Mapper(): ResponseFieldMapper<Pet> = object : ResponseFieldMapper<Pet> {
                override fun map(responseReader: ResponseReader): Pet {
                    return Pet.invoke(responseReader)
                }
            }
        }

        /**
         * Writes __typename and then the summaries in array order, so a response read by invoke
         * and written back keeps its keys.
         */
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            writer.writeObject(RESPONSE_FIELDS[1], currentDailySummary.marshaller())
            writer.writeObject(RESPONSE_FIELDS[2], currentWeeklySummary.marshaller())
            writer.writeObject(RESPONSE_FIELDS[3], currentMonthlySummary.marshaller())
        }
    }

    /**
     * Has the same shape as the weekly and monthly summaries, with one class per alias. A null
     * stepGoal makes readInt(...)!! throw.
     */
    data class CurrentDailySummary(val __typename: String = "ActivitySummary", val stepGoal: Int) {

        companion object {
            /**
             * __typename is read first, then stepGoal, matching the order of the selection in
             * QUERY_DOCUMENT.
             */
            val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forInt("stepGoal", "stepGoal", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): CurrentDailySummary {
                return CurrentDailySummary(
                    __typename = reader.readString(RESPONSE_FIELDS[0])!!,
                    stepGoal = reader.readInt(RESPONSE_FIELDS[1])!!
                )
            }

            fun Mapper(): ResponseFieldMapper<CurrentDailySummary> = object : ResponseFieldMapper<CurrentDailySummary> {
                override fun map(responseReader: ResponseReader): CurrentDailySummary {
                    return CurrentDailySummary.invoke(responseReader)
                }
            }
        }

        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            writer.writeInt(RESPONSE_FIELDS[1], stepGoal)
        }
    }

    /**
     * Filled from the WEEKLY alias, and follows the same null rules as CurrentDailySummary.
     */
    data class CurrentWeeklySummary(val __typename: String = "ActivitySummary", val stepGoal: Int) {

        companion object {
            val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forInt("stepGoal", "stepGoal", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): CurrentWeeklySummary {
                return CurrentWeeklySummary(
                    __typename = reader.readString(RESPONSE_FIELDS[0])!!,
                    stepGoal = reader.readInt(RESPONSE_FIELDS[1])!!
                )
            }

            fun Mapper(): ResponseFieldMapper<CurrentWeeklySummary> = object : ResponseFieldMapper<CurrentWeeklySummary> {
                override fun map(responseReader: ResponseReader): CurrentWeeklySummary {
                    return CurrentWeeklySummary.invoke(responseReader)
                }
            }
        }

        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            writer.writeInt(RESPONSE_FIELDS[1], stepGoal)
        }
    }

    /**
     * Filled from the MONTHLY alias, and follows the same null rules as CurrentDailySummary.
     */
    data class CurrentMonthlySummary(val __typename: String = "ActivitySummary", val stepGoal: Int) {

        companion object {
            val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forInt("stepGoal", "stepGoal", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): CurrentMonthlySummary {
                return CurrentMonthlySummary(
                    __typename = reader.readString(RESPONSE_FIELDS[0])!!,
                    stepGoal = reader.readInt(RESPONSE_FIELDS[1])!!
                )
            }

            fun Mapper(): ResponseFieldMapper<CurrentMonthlySummary> = object : ResponseFieldMapper<CurrentMonthlySummary> {
                override fun map(responseReader: ResponseReader): CurrentMonthlySummary {
                    return CurrentMonthlySummary.invoke(responseReader)
                }
            }
        }

        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            writer.writeInt(RESPONSE_FIELDS[1], stepGoal)
        }
    }

    /**
     * Copies the bytes into an okio Buffer, which already is a BufferedSource. The cast only picks
     * the source overload, so the ByteString path ends in the same parser.
     */
    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        parse(Buffer().write(byteString) as BufferedSource, scalarTypeAdapters)

    /**
     * Uses ScalarTypeAdapters.DEFAULT, so CustomType.ID values get no registered adapter of their
     * own.
     */
    override fun parse(source: BufferedSource): Response<Data> =
        parse(source, ScalarTypeAdapters.DEFAULT)

    /**
     * The parser receives this operation and reaches Data through responseFieldMapper(). Errors in
     * the response are carried in the returned Response, not by this method.
     */
    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        SimpleOperationResponseParser.parse(source, this@UpdateDailyStepGoalMutation, scalarTypeAdapters)

    /**
     * Applies the default adapters and then goes through the ByteString path above.
     */
    override fun parse(byteString: ByteString): Response<Data> =
        parse(byteString, ScalarTypeAdapters.DEFAULT)

    /**
     * The positional false and true are autoPersistQueries and withQueryDocument, as the
     * three-argument overload names them. The full query text is always sent here.
     */
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
        OperationRequestBodyComposer.compose(this@UpdateDailyStepGoalMutation, false, true, scalarTypeAdapters)

    /**
     * Same as the overload above, with ScalarTypeAdapters.DEFAULT.
     */
    override fun composeRequestBody(): ByteString =
        OperationRequestBodyComposer.compose(this@UpdateDailyStepGoalMutation, false, true, ScalarTypeAdapters.DEFAULT)

    /**
     * Lets the caller choose whether to use persisted queries and whether to include the document.
     * It is the only overload that can leave the query text out.
     */
    override fun composeRequestBody(
        autoPersistQueries: Boolean,
        withQueryDocument: Boolean,
        scalarTypeAdapters: ScalarTypeAdapters
    ): ByteString =
        OperationRequestBodyComposer.compose(this@UpdateDailyStepGoalMutation, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

    companion object {
        const val OPERATION_ID: String = "d743ed696e170c8678275358f4d3df2c1b97bbfea82753ffa6f6a74b4c1c184a"
        // Minified once, when the companion is initialised. The aliases, period arguments and
        // field order inside it must stay in step with every RESPONSE_FIELDS array above.
        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify("mutation UpdateDailyStepGoal(\$petId: ID!, \$stepGoal: Int!) {\n  setStepGoalForPet(input: {petId: \$petId, dailyStepGoal: \$stepGoal}) {\n    __typename\n    pet {\n      __typename\n      currentDailySummary: currentActivitySummary(period: DAILY) {\n        __typename\n        stepGoal\n      }\n      currentWeeklySummary: currentActivitySummary(period: WEEKLY) {\n        __typename\n        stepGoal\n      }\n      currentMonthlySummary: currentActivitySummary(period: MONTHLY) {\n        __typename\n        stepGoal\n      }\n    }\n  }\n}")
        // The returned name must equal the operation name in the header of QUERY_DOCUMENT.
        val OPERATION_NAME: OperationName = object :OperationName {
            override fun name(): String {
                return "UpdateDailyStepGoal"
            }

        }

    }

}
