/*
 * Defines a GraphQL query operation for the Apollo runtime that fetches the current user's id and
 * one page of that user's feed, with an optional paging instruction as its only variable. When a
 * request is sent, the variables object writes the paging instruction only if it was supplied, and
 * the composeRequestBody overloads combine it with the minified query document and the operation
 * identifiers. When a response arrives, the parse overloads hand the bytes to the library parser,
 * which uses responseFieldMapper to build Data; Data reads CurrentUser, CurrentUser reads FiFeed,
 * and FiFeed's Fragments passes most of the feed fields to FiFeedDetails. Each nested class pairs
 * a RESPONSE_FIELDS table with an invoke reader and a marshaller writer that index the table the
 * same way, so the order of the table binds reading and writing together.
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
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.elbedor.fi.graphql.fragment.FiFeedDetails
import com.elbedor.fi.graphql.type.CustomType
import com.elbedor.fi.graphql.type.PagingInstruction

import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * pagingInstruction is the only constructor property, so it is all that data-class equals,
 * hashCode and copy take into account. Its default of Input.absent() leaves the variable out of
 * the request entirely, which is not the same as sending an explicit null.
 */
data class FiFeedQuery(val pagingInstruction: Input<PagingInstruction> = Input.absent()) :
    Query<FiFeedQuery.Data, FiFeedQuery.Data, Operation.Variables> {
    /**
     * The anonymous Variables object reads the outer pagingInstruction each time it is called. The
     * property is a val, so every call to valueMap or marshaller sees the same input.
     */
    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        // Builds a fresh map on each call. An absent input gives an empty map. A defined input
        // gives one entry, {"pagingInstruction": value}, and that value may itself be null.
        override fun valueMap(): Map<String, Any?> {
            val result = mutableMapOf<String, Any?>()
            if (pagingInstruction.defined) {
                result["pagingInstruction"] = pagingInstruction.value
            }
            return result
        }

        // Follows the same rule as valueMap: when the input is not defined, the key is skipped
        // rather than written.
        override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
            if (pagingInstruction.defined) {
                // The safe call means a defined input holding null passes a null marshaller to
                // writeObject. A non-null PagingInstruction is written through its own marshaller.
                writer.writeObject("pagingInstruction", (pagingInstruction.value as PagingInstruction?)?.marshaller())
            }
        }
    }

    /**
     * Returns the minified text that the companion builds once, not a new string per call.
     */
    override fun queryDocument(): String = QUERY_DOCUMENT

    override fun variables(): Operation.Variables = variables

    override fun name(): OperationName = OPERATION_NAME

    /**
     * This is the root mapper the library parser uses to turn the response's data object into
     * Data. Each nested object is then built by its own invoke.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { responseReader ->
        Data.invoke(responseReader)
    }

    /**
     * Every other parse overload ends up here. The scalar adapters passed in are the ones used to
     * decode custom scalars such as CurrentUser.id.
     */
    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

    /**
     * Copies the ByteString into an okio Buffer so it can be read as a BufferedSource by the
     * overload above.
     */
    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        parse(Buffer().write(byteString), scalarTypeAdapters)

    /**
     * Uses ScalarTypeAdapters.DEFAULT, so the ID custom scalar is decoded with the library's
     * default adapters rather than caller-supplied ones.
     */
    override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

    override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

    /**
     * Always embeds the full query document and never requests automatic persisted queries. Only
     * the scalar adapters can be chosen by the caller.
     */
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
        OperationRequestBodyComposer.compose(
            operation = this,
            autoPersistQueries = false,
            withQueryDocument = true,
            scalarTypeAdapters = scalarTypeAdapters
        )

    /**
     * Same as the overload above, but with ScalarTypeAdapters.DEFAULT instead of caller-supplied
     * adapters.
     */
    override fun composeRequestBody(): ByteString =
        OperationRequestBodyComposer.compose(
            operation = this,
            autoPersistQueries = false,
            withQueryDocument = true,
            scalarTypeAdapters = ScalarTypeAdapters.DEFAULT
        )

    /**
     * The only overload in which the caller sets both flags. All three arguments are passed to the
     * composer unchanged.
     */
    override fun composeRequestBody(
        autoPersistQueries: Boolean,
        withQueryDocument: Boolean,
        scalarTypeAdapters: ScalarTypeAdapters
    ): ByteString =
        OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

    /**
     * Returns the constant literal from the companion. It is not computed from QUERY_DOCUMENT.
     */
    override fun operationId(): String = OPERATION_ID

    /**
     * Data serves as both the operation's data type and its wrapped type, so no conversion is
     * needed and null passes through as null.
     */
    override fun wrapData(data: Data?): Data? = data

    /**
     * The "User" default for __typename only takes effect when the class is constructed by hand.
     * invoke always passes the value read from the response.
     */
    data class CurrentUser(
        val __typename: String = "User",
        val id: String,
        val fiFeed: FiFeed
    ) {
        /**
         * Writes the three fields in the same order and at the same indices that invoke reads
         * them, so any change to RESPONSE_FIELDS must keep these in step.
         */
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            // id is stored as a String but written as a custom scalar field, so the CustomType.ID
            // adapter does the conversion.
            writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
            writer.writeObject(RESPONSE_FIELDS[2], fiFeed.marshaller())
        }

        companion object {
            /**
             * The fiFeed entry's argument map marks pagingInstruction as kind Variable named
             * pagingInstruction. This tells the runtime to resolve the argument from the
             * operation's $pagingInstruction variable rather than treat it as a literal.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString(
                    responseName = "__typename",
                    fieldName = "__typename",
                    arguments = null,
                    optional = false,
                    conditions = null
                ),
                ResponseField.forCustomType(
                    responseName = "id",
                    fieldName = "id",
                    arguments = null,
                    optional = false,
                    scalarType = CustomType.ID,
                    conditions = null
                ) as ResponseField,
                ResponseField.forObject(
                    responseName = "fiFeed",
                    fieldName = "fiFeed",
                    arguments = mapOf<String, Any>(
                        "pagingInstruction" to mapOf<String, Any>(
                            "kind" to "Variable",
                            "variableName" to "pagingInstruction"
                        )
                    ),
                    optional = false,
                    conditions = null
                )
            )

            /**
             * All three fields are declared non-optional. The !! calls turn a null or missing
             * value in the response into a NullPointerException instead of a partly built object.
             */
            operator fun invoke(reader: ResponseReader): CurrentUser {
                val __typename: String = reader.readString(RESPONSE_FIELDS[0])!!
                val id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
                // The lambda's reader parameter shadows the outer one. It is the reader for the
                // nested fiFeed object, which is passed on to FiFeed.invoke.
                val fiFeed = reader.readObject<FiFeed>(RESPONSE_FIELDS[2]) { reader ->
                    FiFeed.invoke(reader)
                }!!

                return CurrentUser(
                    __typename = __typename,
                    id = id,
                    fiFeed = fiFeed
                )
            }

            /**
             * Wraps invoke in a ResponseFieldMapper for code that needs a mapper rather than a
             * direct call.
             */
            fun Mapper(): ResponseFieldMapper<CurrentUser> = ResponseFieldMapper.invoke { responseReader ->
                CurrentUser.invoke(responseReader)
            }
        }
    }

    /**
     * Holds only __typename and the fragment wrapper. The feed items and paging info are reached
     * through fragments.fiFeedDetails.
     */
    data class FiFeed(
        val __typename: String = "FiFeed",
        val fragments: Fragments
    ) {
        /**
         * Writes __typename first, then lets the fragment marshaller write into the same writer.
         * The fragment's fields therefore land in the same JSON object rather than a nested one.
         */
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            fragments.marshaller().marshal(writer)
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString(
                    responseName = "__typename",
                    fieldName = "__typename",
                    arguments = null,
                    optional = false,
                    conditions = null
                ),
                ResponseField.forString(
                    responseName = "__typename",
                    fieldName = "__typename",
                    arguments = null,
                    optional = false,
                    conditions = null
                )
            )

            /**
             * invoke reads only RESPONSE_FIELDS[0] directly. Everything else comes from the
             * fragment.
             */
            operator fun invoke(reader: ResponseReader): FiFeed {
                val __typename: String = reader.readString(RESPONSE_FIELDS[0])!!
                // Fragments.invoke is given this same reader, because the fragment's fields sit at
                // the same level as __typename in the fiFeed object.
                val fragments = Fragments.invoke(reader)

                return FiFeed(
                    __typename = __typename,
                    fragments = fragments
                )
            }

            fun Mapper(): ResponseFieldMapper<FiFeed> = ResponseFieldMapper.invoke { responseReader ->
                FiFeed.invoke(responseReader)
            }
        }

        /**
         * Groups the fragment spreads selected on fiFeed. There is exactly one here,
         * FiFeedDetails.
         */
        data class Fragments(val fiFeedDetails: FiFeedDetails) {
            /**
             * writeFragment writes the fragment's fields at the current level, which mirrors how
             * invoke reads them from the same object.
             */
            fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
                writer.writeFragment(fiFeedDetails.marshaller())
            }

            companion object {
                /**
                 * This single fragment entry is the field descriptor that invoke passes to
                 * readFragment. It carries no type conditions.
                 */
                private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forFragment(
                        responseName = "__typename",
                        fieldName = "__typename",
                        conditions = null
                    )
                )

                /**
                 * The !! makes a null result from readFragment throw, so a FiFeed cannot be built
                 * without its FiFeedDetails.
                 */
                operator fun invoke(reader: ResponseReader): Fragments {
                    val fiFeedDetails = reader.readFragment<FiFeedDetails>(
                        RESPONSE_FIELDS[0]
                    ) { reader ->
                        FiFeedDetails.invoke(reader)
                    }!!

                    return Fragments(
                        fiFeedDetails = fiFeedDetails
                    )
                }

                fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper.invoke { responseReader ->
                    Fragments.invoke(responseReader)
                }
            }
        }
    }

    /**
     * The root of the response. currentUser is non-optional, so Data can only exist when the
     * server returned a user.
     */
    data class Data(val currentUser: CurrentUser) : Operation.Data {
        override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeObject(RESPONSE_FIELDS[0], currentUser.marshaller())
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forObject(
                    responseName = "currentUser",
                    fieldName = "currentUser",
                    arguments = null,
                    optional = false,
                    conditions = null
                )
            )

            /**
             * If currentUser is null or absent, !! throws and the parse fails at the root.
             */
            operator fun invoke(reader: ResponseReader): Data {
                val currentUser = reader.readObject<CurrentUser>(RESPONSE_FIELDS[0]) { reader ->
                    CurrentUser.invoke(reader)
                }!!

                return Data(
                    currentUser = currentUser
                )
            }

            fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { responseReader ->
                Data.invoke(responseReader)
            }
        }
    }

    /**
     * Holds the constants shared by every instance, so the document is minified once per class
     * load rather than once per query.
     */
    companion object {
        /**
         * Returned unchanged by operationId(). Editing QUERY_DOCUMENT does not change this string,
         * because it is a literal.
         */
        const val OPERATION_ID: String = "8263ae09da5b76c7b8e88ad09787fa48232cb2268d7a57111e92237585583c2c"

        /**
         * Inside a raw string a bare dollar sign starts a template, so the ${"$"} expressions
         * produce a literal $pagingInstruction. trimMargin strips each line up to its leading bar,
         * and minify then compacts the whitespace. Every fragment reached from FiFeedDetails is
         * defined in the same document, as GraphQL requires for each spread. Aliases such as
         * thumbnail: nearestResized give the same field a second response name with different
         * arguments. Any selection changed here must match the fragment classes that read the
         * response.
         */
        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
            """
            |query FiFeed(${"$"}pagingInstruction: PagingInstruction) {
            |  currentUser {
            |    __typename
            |    id
            |    fiFeed(pagingInstruction: ${"$"}pagingInstruction) {
            |      __typename
            |      ...FiFeedDetails
            |    }
            |  }
            |}
            |fragment FiFeedDetails on FiFeed {
            |  __typename
            |  feedItems {
            |    __typename
            |    ...FiFeedItemDetails
            |  }
            |  pageInfo {
            |    __typename
            |    ...PageInfoDetails
            |  }
            |}
            |fragment FiFeedItemDetails on FiFeedItem {
            |  __typename
            |  id
            |  timestamp
            |  ... on FiFeedActivityItem {
            |    id
            |    activity {
            |      __typename
            |      ...ActivityDetails
            |    }
            |    pet {
            |      __typename
            |      ...BasePetProfile
            |    }
            |  }
            |  ... on FiFeedGenericNotificationItem {
            |    id
            |    title
            |    body {
            |      __typename
            |      ...FormatStringDetails
            |    }
            |    hideTimestamp
            |  }
            |  ... on FiFeedGoalStreakItem {
            |    id
            |    timestamp
            |    numDays
            |    pet {
            |      __typename
            |      ...BasePetProfile
            |    }
            |  }
            |  ... on FiFeedRankingUpdateItem {
            |    id
            |    timestamp
            |    newBreedRank
            |    newOverallRank
            |    pet {
            |      __typename
            |      ...BasePetProfile
            |    }
            |  }
            |  ... on FiFeedClappableWalkItem {
            |    followedPet {
            |      __typename
            |      ...MiniStrangerPet
            |    }
            |    walk {
            |      __typename
            |      ...StrangerWalk
            |    }
            |  }
            |}
            |fragment ActivityDetails on Activity {
            |  __typename
            |  id
            |  start
            |  end
            |  areaName
            |  presentUser {
            |    __typename
            |    ...UserDetails
            |  }
            |  totalSteps
            |  obfuscated
            |  ... on Walk {
            |    distance
            |    clapCount
            |    mapPath {
            |      __typename
            |      ... on UnmatchedPath {
            |        locations {
            |          __typename
            |          ...LocationPoint
            |        }
            |      }
            |      ... on MapMatchedPath {
            |        path {
            |          __typename
            |          ...PositionCoordinates
            |        }
            |      }
            |    }
            |  }
            |  ... on Rest {
            |    position {
            |      __typename
            |      ...PositionCoordinates
            |    }
            |    place {
            |      __typename
            |      ...PlaceDetails
            |    }
            |  }
            |  ... on Play {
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
            |fragment UserDetails on User {
            |  __typename
            |  id
            |  email
            |  firstName
            |  lastName
            |  phoneNumber
            |  fiNewsNotificationsEnabled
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
            |fragment FormatStringDetails on FormatString {
            |  __typename
            |  text
            |  spans {
            |    __typename
            |    start
            |    length
            |    style
            |  }
            |}
            |fragment MiniStrangerPet on StrangerPet {
            |  __typename
            |  id
            |  name
            |  followStatus
            |  photos {
            |    __typename
            |    first {
            |      __typename
            |      image {
            |        __typename
            |        nearestResized(height: 200, width: 200)
            |      }
            |    }
            |  }
            |}
            |fragment StrangerWalk on StrangerWalk {
            |  __typename
            |  id
            |  distance
            |  stepCount
            |  clapCount
            |  clapped
            |}
            |fragment PageInfoDetails on PageInfo {
            |  __typename
            |  startCursor
            |  endCursor
            |  hasNextPage
            |  hasPreviousPage
            |}
            """.trimMargin()
        )

        /**
         * The name "FiFeed" returned here matches the operation name declared at the top of
         * QUERY_DOCUMENT.
         */
        val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String = "FiFeed"
        }
    }
}
