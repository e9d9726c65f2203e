/*
 * Describes a single GraphQL query that fetches one pet by id and turns the JSON response into
 * typed Kotlin objects. The request side builds a body from the query text, the operation name and
 * a variables object holding only the pet id. The response side works in the opposite direction: a
 * parser walks the JSON and calls `Data.invoke`, which calls `PetState.invoke`, which then reads
 * the daily activity summary, the collar state and the fragment classes from the same reader. Each
 * nested class keeps its field descriptors in a `RESPONSE_FIELDS` array, and its reader and its
 * `marshaller` refer to those descriptors by index.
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
import com.elbedor.fi.graphql.fragment.PetCollarStateDetails
import com.elbedor.fi.graphql.fragment.PetProfile
import com.elbedor.fi.graphql.type.CustomType

import java.util.Date

import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Query for one pet, keyed by `petId`. Only `petId` is a constructor property, so two instances
 * with the same id are equal and share a hash code under data-class equality.
 */
data class PetStateQuery(
    val petId: String
): Query<PetStateQuery.Data, PetStateQuery.Data, Operation.Variables> {
    /**
     * Returns the minified text, not the indented source, so the text is built once when the
     * companion loads.
     */
    override fun queryDocument(): String =
        QUERY_DOCUMENT

    /**
     * Hands out the single transient variables object declared below, not a new one per call.
     */
    override fun variables(): Operation.Variables =
        variables

    override fun name(): OperationName =
        OPERATION_NAME

    /**
     * Entry point the parser uses on the top-level `data` object, so a response is read into
     * `Data` and then into the nested classes.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> =
        ResponseFieldMapper { responseReader -> Data.invoke(responseReader) }

    /**
     * The main parse path; the other three overloads reduce to this one. The adapters passed here
     * are the ones `readCustomType` later uses for the `DATETIME` field `start`.
     */
    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

    /**
     * Copies the bytes into a fresh okio `Buffer`, so the stream-based overload can read them.
     */
    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        parse(Buffer().write(byteString), scalarTypeAdapters)

    /**
     * Uses the default adapters, so a `Date` can only be read if those defaults handle `DATETIME`.
     */
    override fun parse(source: BufferedSource): Response<Data> =
        parse(source, ScalarTypeAdapters.DEFAULT)

    override fun parse(byteString: ByteString): Response<Data> =
        parse(byteString, ScalarTypeAdapters.DEFAULT)

    /**
     * Always sends the full query text and never asks for a persisted query.
     */
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
        OperationRequestBodyComposer.compose(
            operation = this,
            autoPersistQueries = false,
            withQueryDocument = true,
            scalarTypeAdapters = scalarTypeAdapters
        )

    /**
     * Same as the overload above, but with the default scalar adapters.
     */
    override fun composeRequestBody(): ByteString =
        OperationRequestBodyComposer.compose(
            operation = this,
            autoPersistQueries = false,
            withQueryDocument = true,
            scalarTypeAdapters = ScalarTypeAdapters.DEFAULT
        )

    /**
     * Lets the caller choose whether to send the operation id in place of, or together with, the
     * query text. For example, with `autoPersistQueries = true` and `withQueryDocument = false`,
     * the body names the query only by `OPERATION_ID`.
     */
    override fun composeRequestBody(
        autoPersistQueries: Boolean,
        withQueryDocument: Boolean,
        scalarTypeAdapters: ScalarTypeAdapters
    ): ByteString =
        OperationRequestBodyComposer.compose(
            operation = this,
            autoPersistQueries = autoPersistQueries,
            withQueryDocument = withQueryDocument,
            scalarTypeAdapters = scalarTypeAdapters
        )

    /**
     * Identity: the wrapped response data is returned unchanged, so the first and second type
     * arguments of `Query` are both `Data`.
     */
    override fun wrapData(data: Data?): Data? =
        data

    /**
     * Returns the constant below unchanged.
     */
    override fun operationId(): String =
        OPERATION_ID

    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        // Builds a new mutable map on each call. Its key must match the `$petId` variable declared
        // in `QUERY_DOCUMENT`.
        override fun valueMap(): Map<String, Any> =
            mutableMapOf<String, Any>().apply {
                put("petId", this@PetStateQuery.petId)
            }


        // Writes the id as the custom `ID` scalar, so the scalar adapters passed to request
        // composition decide how the string appears in the JSON variables.
        override fun marshaller(): InputFieldMarshaller =
            InputFieldMarshaller { writer ->
                writer.writeCustom("petId", CustomType.ID, this@PetStateQuery.petId)
            }
    }

    companion object {
        /**
         * Fixed identifier returned by `operationId()`. It is kept as an opaque string and is only
         * compared or sent, never parsed here.
         */
        const val OPERATION_ID: String = "4f1223a7999178a2398b88451a1ea4be6affda28c8a1e50d25913729570d33a0"

        /**
         * `trimMargin("|")` strips the indentation up to each `|`, and the minifier then collapses
         * the whitespace. `${'$'}` yields a literal dollar sign, because a bare `$petId` in a raw
         * string would be read as Kotlin string interpolation. The query aliases `pet` as
         * `petState` and includes every fragment it spreads, directly or through other fragments.
         * Field names and arguments here must stay in step with the `RESPONSE_FIELDS` arrays and
         * the fragment classes, or reading fails.
         */
        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
            """
            |query PetState(${'$'}petId: ID!) {
            |  petState: pet(id: ${'$'}petId) {
            |    __typename
            |    ...PetProfile
            |    currentActivitySummary(period: DAILY) {
            |      __typename
            |      start
            |      totalSteps
            |      stepGoal
            |      totalDistance
            |    }
            |    petCollarState {
            |      __typename
            |      ...PetCollarStateDetails
            |    }
            |  }
            |}
            |fragment PetProfile on Pet {
            |  __typename
            |  ...BasePetProfile
            |  chip {
            |    __typename
            |    shortId
            |  }
            |  device {
            |    __typename
            |    ...DeviceDetails
            |  }
            |  ageRange
            |}
            |fragment BasePetProfile on BasePet {
            |  __typename
            |  id
            |  name
            |  homeCityState
            |  yearOfBirth
            |  monthOfBirth
            |  dayOfBirth
            |  gender
            |  weight
            |  isPurebred
            |  breed {
            |    __typename
            |    ...BreedDetails
            |  }
            |  photos {
            |    __typename
            |    first {
            |      __typename
            |      ...PhotoDetails
            |    }
            |  }
            |  instagramHandle
            |  fiHandle
            |}
            |fragment DeviceDetails on Device {
            |  __typename
            |  id
            |  moduleId
            |  info
            |  subscriptionId
            |  hasActiveSubscription
            |  hasSubscriptionOverride
            |  operationParams {
            |    __typename
            |    ...OperationParamsDetails
            |  }
            |  lastConnectionState(ignoreOffline: true) {
            |    __typename
            |    ...ConnectionStateDetails
            |  }
            |  ledColor {
            |    __typename
            |    ...LedColorDetails
            |  }
            |  availableLedColors {
            |    __typename
            |    ...LedColorDetails
            |  }
            |  capabilities
            |}
            |fragment OperationParamsDetails on OperationParams {
            |  __typename
            |  mode
            |  ledEnabled
            |  ledOffAt
            |}
            |fragment ConnectionStateDetails on ConnectionState {
            |  __typename
            |  date
            |  ... on ConnectedToUser {
            |    user {
            |      __typename
            |      ...UserDetails
            |    }
            |  }
            |  ... on ConnectedToBase {
            |    chargingBase {
            |      __typename
            |      id
            |    }
            |  }
            |  ... on ConnectedToCellular {
            |    signalStrengthPercent
            |  }
            |  ... on ConnectedToWifi {
            |    ssid
            |  }
            |  ... on UnknownConnectivity {
            |    unknownConnectivity
            |  }
            |}
            |fragment UserDetails on User {
            |  __typename
            |  id
            |  email
            |  firstName
            |  lastName
            |  phoneNumber
            |  fiNewsNotificationsEnabled
            |}
            |fragment LedColorDetails on LedColor {
            |  __typename
            |  ledColorCode
            |  hexCode
            |  name
            |}
            |fragment BreedDetails on Breed {
            |  __typename
            |  id
            |  name
            |}
            |fragment PhotoDetails on Photo {
            |  __typename
            |  id
            |  liked
            |  likeCount
            |  comments {
            |    __typename
            |    totalCount
            |  }
            |  caption
            |  date
            |  image {
            |    __typename
            |    id
            |    fullSize
            |    nearestResized(width: 800, height: 800)
            |    thumbnail: nearestResized(width: 200, height: 200)
            |  }
            |  externalLink
            |  pet {
            |    __typename
            |    id
            |    name
            |    homeCityState
            |  }
            |  poster {
            |    __typename
            |    ... on StrangerUser {
            |      id
            |      name: firstName
            |      profilePicture {
            |        __typename
            |        fullSize
            |      }
            |    }
            |    ... on ExternalUser {
            |      id
            |      name
            |      profilePicture {
            |        __typename
            |        fullSize
            |      }
            |    }
            |  }
            |}
            |fragment PetCollarStateDetails on PetCollarState {
            |  __typename
            |  timestamp
            |  ... on NeedsReportsState {
            |    needsCollar
            |    needsReports
            |  }
            |  ... on HasReportsState {
            |    collarStatus {
            |      __typename
            |      ...CollarStatusDetails
            |    }
            |    ongoingActivity {
            |      __typename
            |      ...OngoingActivityDetails
            |    }
            |  }
            |}
            |fragment CollarStatusDetails on CollarStatus {
            |  __typename
            |  ... on OnlineCollarStatus {
            |    state {
            |      __typename
            |      ...ConnectionStateDetails
            |    }
            |  }
            |  ... on OfflineCollarStatus {
            |    outOfBattery
            |  }
            |}
            |fragment OngoingActivityDetails on OngoingActivity {
            |  __typename
            |  start
            |  presentUser {
            |    __typename
            |    ...UserDetails
            |  }
            |  areaName
            |  lastReportTimestamp
            |  obfuscatedReason
            |  shouldShowDuration
            |  totalSteps
            |  uncertaintyInfo {
            |    __typename
            |    ...UncertaintyInfoDetails
            |  }
            |  ... on OngoingWalk {
            |    distance
            |    positions {
            |      __typename
            |      ...LocationPoint
            |    }
            |    path {
            |      __typename
            |      ...PositionCoordinates
            |    }
            |  }
            |  ... on OngoingRest {
            |    position {
            |      __typename
            |      ...PositionCoordinates
            |    }
            |    place {
            |      __typename
            |      ...PlaceDetails
            |    }
            |  }
            |}
            |fragment UncertaintyInfoDetails on UncertaintyInfo {
            |  __typename
            |  updatedAt
            |}
            |fragment LocationPoint on Location {
            |  __typename
            |  date
            |  errorRadius
            |  position {
            |    __typename
            |    ...PositionCoordinates
            |  }
            |}
            |fragment PositionCoordinates on Position {
            |  __typename
            |  latitude
            |  longitude
            |}
            |fragment PlaceDetails on Place {
            |  __typename
            |  id
            |  name
            |  address
            |  position {
            |    __typename
            |    ...PositionCoordinates
            |  }
            |  radius
            |  type
            |  coordinates {
            |    __typename
            |    ...PositionCoordinates
            |  }
            |}
            """.trimMargin("|")
        )

        /**
         * The name `PetState` must equal the name after `query` in the document above.
         */
        val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String =
                "PetState"
        }
    }

    /**
     * Root of the response. `petState` is nullable because its descriptor is marked optional, so a
     * missing pet yields `Data(null)` instead of an exception.
     */
    data class Data(
        val petState: PetState?
    ) : Operation.Data {
        /**
         * When `petState` is null, the field is written as null and no nested marshaller runs.
         */
        override fun marshaller(): ResponseFieldMarshaller =
            ResponseFieldMarshaller { writer ->
                writer.writeObject(RESPONSE_FIELDS[0], this.petState?.marshaller())
            }

        companion object {
            /**
             * Maps the response key `petState` to the schema field `pet`. The argument `id` is
             * bound to the variable `petId` and is not a literal; `true` marks the field as
             * nullable.
             */
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forObject("petState", "pet", mapOf(
          "id" to mapOf(
            "kind" to "Variable",
            "variableName" to "petId"
          )
        ), true, null)
            )

            /**
             * Factory that wraps the `invoke` below.
             */
            fun Mapper(): ResponseFieldMapper<Data> =
                ResponseFieldMapper { responseReader ->  Data.invoke(responseReader)}

            /**
             * `readObject` calls the lambda only for a non-null JSON object, so a null `pet` goes
             * straight into the constructor.
             */
            operator fun invoke(responseReader: ResponseReader): Data {
                return Data(
                    petState = responseReader.readObject<PetState>(RESPONSE_FIELDS[0]) { responseReader1 -> PetState.invoke(
                        responseReader1) }
                )
            }
        }
    }

    /**
     * The aliased pet object. The default `__typename` only applies when the object is built by
     * hand; parsing always passes the value from the response.
     */
    data class PetState(
        val __typename: String = "Pet",
        val currentActivitySummary: CurrentActivitySummary,
        val petCollarState: PetCollarState,
        val fragments: Fragments
    ) {
        /**
         * Writes the fields in the same order and by the same indices as the reader.
         */
        fun marshaller(): ResponseFieldMarshaller =
            ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], this.__typename)
                writer.writeObject(RESPONSE_FIELDS[1], this.currentActivitySummary.marshaller())
                writer.writeObject(RESPONSE_FIELDS[2], this.petCollarState.marshaller())
                // Fragment fields are written into this same object, not a nested one, which
                // matches a spread in the query merging its fields into the selection.
                this.fragments.marshaller().marshal(writer)
            }

        companion object {
            /**
             * Indices 0 to 2 line up with the reads and writes below. The `period` argument must
             * stay `DAILY` to match the query text, and `false` makes each field non-null.
             */
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forObject("currentActivitySummary", "currentActivitySummary", mapOf(
        "period" to "DAILY"
      ), false, null),
                ResponseField.forObject("petCollarState", "petCollarState", null, false, null),
                ResponseField.forString("__typename", "__typename", null, false, null)
            )

            fun Mapper(): ResponseFieldMapper<PetState> =
                ResponseFieldMapper { responseReader ->  PetState.invoke(responseReader)}

            /**
             * Each `!!` throws a `NullPointerException` if the server sends null or omits a
             * non-null field. For example, a pet without `petCollarState` fails here instead of
             * yielding a partial object. The fragments read from the same reader, so they see this
             * pet's own JSON object.
             */
            operator fun invoke(responseReader: ResponseReader): PetState {
                return PetState(
                    __typename = responseReader.readString(RESPONSE_FIELDS[0])!!,
                    currentActivitySummary = responseReader.readObject<CurrentActivitySummary>(RESPONSE_FIELDS[1]) { responseReader1 -> CurrentActivitySummary.invoke(
                        responseReader1) }!!,
                    petCollarState = responseReader.readObject<PetCollarState>(RESPONSE_FIELDS[2]) { responseReader1 -> PetCollarState.invoke(
                        responseReader1) }!!,
                    fragments = PetState.Fragments.invoke(responseReader)
                )
            }
        }

        /**
         * Wraps the `PetProfile` fragment read from the pet's own fields.
         */
        data class Fragments(
            val petProfile: PetProfile
        ) {
            fun marshaller(): ResponseFieldMarshaller =
                ResponseFieldMarshaller { writer ->
                    writer.writeFragment(this.petProfile.marshaller())
                }

            companion object {
                /**
                 * A fragment descriptor keyed on `__typename`, so the reader can decide whether
                 * the fragment's type condition applies.
                 */
                private val RESPONSE_FIELDS = arrayOf(
                    ResponseField.forFragment("__typename", "__typename", null)
                )

                fun Mapper(): ResponseFieldMapper<Fragments> =
                    ResponseFieldMapper { responseReader ->  Fragments.invoke(responseReader)}

                /**
                 * `!!` assumes the fragment always applies; it does for a `Pet`, because
                 * `PetProfile` is declared `on Pet`.
                 */
                operator fun invoke(responseReader: ResponseReader): Fragments {
                    return Fragments(
                        petProfile = responseReader.readFragment<PetProfile>(RESPONSE_FIELDS[0]) { responseReader1 -> PetProfile.invoke(
                            responseReader1) }!!
                    )
                }
            }
        }
    }

    /**
     * The `currentActivitySummary(period: DAILY)` selection, with every field non-null.
     */
    data class CurrentActivitySummary(
        val __typename: String = "ActivitySummary",
        val start: Date,
        val totalSteps: Int,
        val stepGoal: Int,
        val totalDistance: Double
    ) {
        /**
         * The cast is needed because `writeCustom` takes a `CustomTypeField`, while the array's
         * element type is the base `ResponseField`.
         */
        fun marshaller(): ResponseFieldMarshaller =
            ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], this.__typename)
                writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this.start)
                writer.writeInt(RESPONSE_FIELDS[2], this.totalSteps)
                writer.writeInt(RESPONSE_FIELDS[3], this.stepGoal)
                // `totalDistance` is written as a double, with no units or rounding applied here.
                writer.writeDouble(RESPONSE_FIELDS[4], this.totalDistance)
            }

        companion object {
            /**
             * `start` is typed as the custom `DATETIME` scalar, and a scalar adapter converts it
             * to and from `java.util.Date`.
             */
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forCustomType("start", "start", null, false, CustomType.DATETIME, null),
                ResponseField.forInt("totalSteps", "totalSteps", null, false, null),
                ResponseField.forInt("stepGoal", "stepGoal", null, false, null),
                ResponseField.forDouble("totalDistance", "totalDistance", null, false, null)
            )

            fun Mapper(): ResponseFieldMapper<CurrentActivitySummary> =
                ResponseFieldMapper { responseReader ->  CurrentActivitySummary.invoke(responseReader)}

            /**
             * Fails with a `NullPointerException` on any null field. It also fails if the adapters
             * supplied to `parse` cannot convert `DATETIME` to `Date`.
             */
            operator fun invoke(responseReader: ResponseReader): CurrentActivitySummary {
                return CurrentActivitySummary(
                    __typename = responseReader.readString(RESPONSE_FIELDS[0])!!,
                    start = responseReader.readCustomType<Date>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
                    totalSteps = responseReader.readInt(RESPONSE_FIELDS[2])!!,
                    stepGoal = responseReader.readInt(RESPONSE_FIELDS[3])!!,
                    totalDistance = responseReader.readDouble(RESPONSE_FIELDS[4])!!
                )
            }
        }
    }

    /**
     * Holds only the typename and the `PetCollarStateDetails` fragment. The fields that differ by
     * concrete type, such as reports state or collar status, live inside that fragment.
     */
    data class PetCollarState(
        val __typename: String = "PetCollarState",
        val fragments: Fragments
    ) {
        /**
         * Typename first, then the fragment's fields into the same object, mirroring the reader.
         */
        fun marshaller(): ResponseFieldMarshaller =
            ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], this.__typename)
                this.fragments.marshaller().marshal(writer)
            }

        companion object {
            /**
             * Only index 0 is read or written by the methods shown.
             */
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("__typename", "__typename", null, false, null)
            )

            fun Mapper(): ResponseFieldMapper<PetCollarState> =
                ResponseFieldMapper { responseReader ->  PetCollarState.invoke(responseReader)}

            /**
             * The typename is read first, then the fragment from the same reader.
             */
            operator fun invoke(responseReader: ResponseReader): PetCollarState {
                return PetCollarState(
                    __typename = responseReader.readString(RESPONSE_FIELDS[0])!!,
                    fragments = PetCollarState.Fragments.invoke(responseReader)
                )
            }
        }

        /**
         * Wraps the `PetCollarStateDetails` fragment for this collar state.
         */
        data class Fragments(
            val petCollarStateDetails: PetCollarStateDetails
        ) {
            fun marshaller(): ResponseFieldMarshaller =
                ResponseFieldMarshaller { writer ->
                    writer.writeFragment(this.petCollarStateDetails.marshaller())
                }

            companion object {
                private val RESPONSE_FIELDS = arrayOf(
                    ResponseField.forFragment("__typename", "__typename", null)
                )

                fun Mapper(): ResponseFieldMapper<Fragments> =
                    ResponseFieldMapper { responseReader ->  Fragments.invoke(responseReader)}

                /**
                 * `!!` requires the fragment to be present. Because the fragment is declared on
                 * `PetCollarState` itself, every concrete collar-state type should satisfy it.
                 */
                operator fun invoke(responseReader: ResponseReader): Fragments {
                    return Fragments(
                        petCollarStateDetails = responseReader.readFragment<PetCollarStateDetails>(RESPONSE_FIELDS[0])
                            { responseReader1 -> PetCollarStateDetails.invoke(responseReader1) }!!
                    )
                }
            }
        }
    }
}
