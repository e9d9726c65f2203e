/*
 * Describes one GraphQL query that fetches a pet by id, with its latest step activity and, when
 * its collar state is a HasReportsState whose collar status is an OfflineCollarStatus, whether the
 * collar is out of battery. The Apollo runtime reads variables() and composeRequestBody() to send
 * the minified document with petId. The parse overloads hand the JSON response to
 * SimpleOperationResponseParser, which goes through responseFieldMapper() to Data(reader), and
 * each class's invoke then builds the next level down. Every nested class keeps a private
 * RESPONSE_FIELDS array that its reader and its marshaller both index, so the array order, the
 * reads and the writes must stay in step. marshaller() walks the same tree the other way and
 * writes the objects back out through those fields.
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
import com.elbedor.fi.graphql.type.CustomType

import java.io.IOException
import java.util.Date

import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Data is used for both the raw and the wrapped result type, and the Variables type stays generic.
 * Being a data class, two queries are equal when their petId is equal.
 */
data class LiveStepsQuery(
        val petId : String
    )

        : Query<LiveStepsQuery.Data, LiveStepsQuery.Data, Operation.Variables> {

        @Transient
        private val variables: Operation.Variables = object : Operation.Variables() {
        // A new map is built on each call, and its single key matches the $petId variable declared
        // in QUERY_DOCUMENT.
        override fun valueMap(): Map<String, Any?> {
            val result = mutableMapOf<String, Any?>()
            result["petId"] = petId

            return result
        }

        // petId is written as the ID custom scalar, so the adapter registered for CustomType.ID in
        // the ScalarTypeAdapters decides its JSON form.
        override fun marshaller(): InputFieldMarshaller {
            return InputFieldMarshaller {
                writer ->
                writer.writeCustom("petId", CustomType.ID, petId)
            }
        }
    }

    override fun queryDocument(): String = QUERY_DOCUMENT

    override fun variables() = variables

    override fun name() = OPERATION_NAME

    /**
     * A new mapper is returned on each call, and it only delegates to Data.invoke, so all parsing
     * logic lives in the companion objects below.
     */
    override fun responseFieldMapper() = object : ResponseFieldMapper<Data> {
        override fun map(responseReader: ResponseReader): Data {
            return Data(responseReader)
        }
    }

    @Throws(IOException::class) override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
    /**
     * The overloads funnel into one path: a ByteString is copied into an okio Buffer and parsed as
     * a BufferedSource, and the overloads without adapters use ScalarTypeAdapters.DEFAULT.
     */
    @Throws(IOException::class) override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)
    @Throws(IOException::class) override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)
    @Throws(IOException::class) override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)
    /**
     * Passing autoPersistQueries = false and withQueryDocument = true means the full query text is
     * always included. The three-argument overload lets the caller choose both flags.
     */
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString = OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)
    override fun composeRequestBody(): ByteString = OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)
    override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

    override fun operationId(): String {
        return OPERATION_ID
    }

    /**
     * The identity mapping works because the data and wrapped-data type parameters are both Data.
     */
    override fun wrapData(data: Data?): Data? = data

    /**
     * Root of the response. pet is nullable because its field is declared nullable (the fourth
     * forObject argument is true).
     */
    data class Data(
        val pet : Pet?
    ) : Operation.Data {
        override fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller {
                writer ->
                writer.writeObject(RESPONSE_FIELDS[0], pet?.marshaller())
            }
        }

        companion object {
            /**
             * The argument map binds the pet field's id argument to the petId variable. The
             * "Variable" kind tells the runtime to resolve it from valueMap() and not to treat it
             * as a literal.
             */
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forObject("pet", "pet", mapOf<String, Any?>(
                    "id" to mapOf<String, Any?>(
                        "kind" to "Variable",
                        "variableName" to "petId")
                ), true, null)
            )

            /**
             * readObject gives null when the field is null in the response, so Data.pet is then
             * null and no Pet is built.
             */
            operator fun invoke(reader: ResponseReader): Data = Data(reader.readObject<Pet>(RESPONSE_FIELDS[0]) {
                reader ->
                Pet(reader)
            })

            fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper {
                Data(it)
            }

        }
    }

    /**
     * __typename defaults to "Pet" only for objects built in code. The reader always passes the
     * value found in the response.
     */
    data class Pet(
        val __typename: String = "Pet",
        val id : String,
        val latestStepActivity : LatestStepActivity?,
        val petCollarState : PetCollarState
    ) {
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                // The cast is needed because RESPONSE_FIELDS is typed as plain ResponseField,
                // while writeCustom needs the CustomTypeField that carries CustomType.ID.
                writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
                writer.writeObject(RESPONSE_FIELDS[2], latestStepActivity?.marshaller())
                writer.writeObject(RESPONSE_FIELDS[3], petCollarState.marshaller())
            }
        }

        companion object {
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
                ResponseField.forObject("latestStepActivity", "latestStepActivity", null, true, null),
                ResponseField.forObject("petCollarState", "petCollarState", null, false, null)
            )

            /**
             * Fields marked non-null in RESPONSE_FIELDS are forced with !! or a non-null cast. A
             * null __typename, id or petCollarState in the response therefore throws while
             * parsing, while a null latestStepActivity just stays null.
             */
            operator fun invoke(reader: ResponseReader): Pet = Pet(
                __typename = reader.readString(RESPONSE_FIELDS[0])!!,
                id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField) as String,
                latestStepActivity = reader.readObject<LatestStepActivity>(RESPONSE_FIELDS[2]) {
                    reader ->
                    LatestStepActivity(reader)
                },
                petCollarState = reader.readObject<PetCollarState>(RESPONSE_FIELDS[3]) {
                    reader ->
                    PetCollarState(reader)
                }!!
            )

            fun Mapper(): ResponseFieldMapper<Pet> = ResponseFieldMapper {
                Pet(it)
            }

        }
    }

    /**
     * date is declared as the DATETIME custom scalar, so the adapter for CustomType.DATETIME turns
     * the JSON value into a java.util.Date.
     */
    data class LatestStepActivity(
        val __typename: String = "StepActivity",
        val date : Date,
        val stepCount : Int
    ) {
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, date)
                writer.writeInt(RESPONSE_FIELDS[2], stepCount)
            }
        }

        companion object {
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forCustomType("date", "date", null, false, CustomType.DATETIME, null),
                ResponseField.forInt("stepCount", "stepCount", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): LatestStepActivity = LatestStepActivity(
                __typename = reader.readString(RESPONSE_FIELDS[0])!!,
                date = reader.readCustomType<Date>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField) as Date,
                stepCount = reader.readInt(RESPONSE_FIELDS[2])!!
            )

            fun Mapper(): ResponseFieldMapper<LatestStepActivity> = ResponseFieldMapper {
                LatestStepActivity(it)
            }

        }
    }

    /**
     * Holds only __typename plus an optional HasReportsState fragment, so every other collar-state
     * type parses with asHasReportsState = null.
     */
    data class PetCollarState(
        val __typename: String = "PetCollarState",
        val asHasReportsState : AsHasReportsState?
    ) {
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                val asHasReportsState = asHasReportsState
                writer.writeFragment(asHasReportsState?.marshaller())
            }
        }

        companion object {
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forFragment("__typename", "__typename", listOf(
                            ResponseField.Condition.typeCondition(arrayOf("HasReportsState"))
                    ))
            )

            operator fun invoke(reader: ResponseReader): PetCollarState = PetCollarState(
                __typename = reader.readString(RESPONSE_FIELDS[0])!!,
                asHasReportsState = reader.readFragment<AsHasReportsState>(RESPONSE_FIELDS[1]) {
                    reader ->
                    AsHasReportsState(reader)
                }
            )

            fun Mapper(): ResponseFieldMapper<PetCollarState> = ResponseFieldMapper {
                PetCollarState(it)
            }

        }
    }

    /**
     * Shared contract for the possible shapes of the collar state. AsHasReportsState is the only
     * implementation here.
     */
    interface PetCollarStatePetCollarState {
        fun marshaller(): ResponseFieldMarshaller
    }

    /**
     * Matched through the type condition above. collarStatus is non-null, so a missing value
     * throws when parsing.
     */
    data class AsHasReportsState(
        val __typename: String = "HasReportsState",
        val collarStatus : CollarStatus
    ) : PetCollarStatePetCollarState {
        override fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                writer.writeObject(RESPONSE_FIELDS[1], collarStatus.marshaller())
            }
        }

        companion object {
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forObject("collarStatus", "collarStatus", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): AsHasReportsState = AsHasReportsState(
                __typename = reader.readString(RESPONSE_FIELDS[0])!!,
                collarStatus = reader.readObject<CollarStatus>(RESPONSE_FIELDS[1]) {
                    reader ->
                    CollarStatus(reader)
                }!!
            )

            fun Mapper(): ResponseFieldMapper<AsHasReportsState> = ResponseFieldMapper {
                AsHasReportsState(it)
            }

        }
    }

    /**
     * Follows the same pattern as PetCollarState: __typename plus an optional OfflineCollarStatus
     * fragment, which is null for every other status type.
     */
    data class CollarStatus(
        val __typename: String = "CollarStatus",
        val asOfflineCollarStatus : AsOfflineCollarStatus?
    ) {
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                val asOfflineCollarStatus = asOfflineCollarStatus
                writer.writeFragment(asOfflineCollarStatus?.marshaller())
            }
        }

        companion object {
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forFragment("__typename", "__typename", listOf(
                            ResponseField.Condition.typeCondition(arrayOf("OfflineCollarStatus"))
                    ))
            )

            operator fun invoke(reader: ResponseReader): CollarStatus = CollarStatus(
                __typename = reader.readString(RESPONSE_FIELDS[0])!!,
                asOfflineCollarStatus = reader.readFragment<AsOfflineCollarStatus>(RESPONSE_FIELDS[1]) {
                    reader ->
                    AsOfflineCollarStatus(reader)
                }
            )

            fun Mapper(): ResponseFieldMapper<CollarStatus> = ResponseFieldMapper {
                CollarStatus(it)
            }

        }
    }

    /**
     * Shared contract for the collar-status shapes. AsOfflineCollarStatus is the only
     * implementation here.
     */
    interface CollarStatusCollarStatus {
        fun marshaller(): ResponseFieldMarshaller
    }

    /**
     * Leaf of the tree. outOfBattery is the only payload field.
     */
    data class AsOfflineCollarStatus(
        val __typename: String = "OfflineCollarStatus",
        val outOfBattery : Boolean
    ) : CollarStatusCollarStatus {
        override fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                writer.writeBoolean(RESPONSE_FIELDS[1], outOfBattery)
            }
        }

        companion object {
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forBoolean("outOfBattery", "outOfBattery", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): AsOfflineCollarStatus = AsOfflineCollarStatus(
                __typename = reader.readString(RESPONSE_FIELDS[0])!!,
                outOfBattery = reader.readBoolean(RESPONSE_FIELDS[1])!!
            )

            fun Mapper(): ResponseFieldMapper<AsOfflineCollarStatus> = ResponseFieldMapper {
                AsOfflineCollarStatus(it)
            }

        }
    }

    companion object {
        /**
         * operationId() returns this value unchanged. The request body composer can use it when
         * autoPersistQueries is true.
         */
        const val OPERATION_ID: String = "cd7aa1fcf715bf5d593056bad24e19e16cb34242352d7053af0a58218eefdfbc"
        /**
         * The document is minified once, when the companion object is initialized. The \$ escapes
         * stop Kotlin string templating. Its selections must match the RESPONSE_FIELDS arrays, or
         * readers will look up keys the server never sends.
         */
        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify("query LiveSteps(\$petId: ID!) {\n  pet(id: \$petId) {\n    __typename\n    id\n    latestStepActivity {\n      __typename\n      date\n      stepCount\n    }\n    petCollarState {\n      __typename\n      ... on HasReportsState {\n        collarStatus {\n          __typename\n          ... on OfflineCollarStatus {\n            outOfBattery\n          }\n        }\n      }\n    }\n  }\n}")

        /**
         * name() returns the same name that the query document declares, "LiveSteps".
         */
        val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String {
                return "LiveSteps"
            }
        }
    }
}
