/*
 * Defines the SearchPacks GraphQL query: it takes a pet id, a search string and a pack category,
 * sends them as variables, and turns the JSON reply into typed Kotlin objects. Parsing runs
 * top-down: the Apollo response parser calls this operation's field mapper, which builds Data,
 * which reads SearchPacks, then PackFeed, then each Pack with its PetRanking. Each nested class
 * keeps a private RESPONSE_FIELDS array, and its reader and marshaller use the same indexes into
 * it. Pack and PetRanking also read the PackDetails and PackRankingDetails fragments from the same
 * reader, so fragment fields come from the same JSON object as the wrapper's own fields.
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
import com.elbedor.fi.graphql.fragment.PackDetails
import com.elbedor.fi.graphql.fragment.PackRankingDetails
import com.elbedor.fi.graphql.type.CustomType
import com.elbedor.fi.graphql.type.PackCategory
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * The three constructor values are the only inputs; the private variables object reads them when a
 * request body is composed.
 */
data class SearchPacksQuery(
    val petId: kotlin.String, 
    val query: kotlin.String, 
    val category: PackCategory
) : Query<SearchPacksQuery.Data, SearchPacksQuery.Data, Operation.Variables> {
    override fun operationId(): String = OPERATION_ID

    override fun queryDocument(): String = QUERY_DOCUMENT

    /**
     * Returns the same variables object on each call, but its valueMap builds a new map each time.
     */
    override fun variables(): Operation.Variables = variables

    override fun name(): OperationName = OPERATION_NAME

    /**
     * A new anonymous mapper is returned on each call; Data(responseReader) resolves to the
     * companion invoke, which starts the nested read.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> = object :
            ResponseFieldMapper<Data> {
        override fun map(responseReader: ResponseReader): Data = Data(responseReader)
    }

    /**
     * The parser receives this operation so it can use responseFieldMapper to turn the reply's
     * data into a Data value.
     */
    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters):
            Response<Data> = SimpleOperationResponseParser.parse(source, this,
            scalarTypeAdapters)

    override fun parse(source: BufferedSource): Response<Data> = parse(source,
            ScalarTypeAdapters.DEFAULT)

    /**
     * The ByteString is copied into a fresh okio Buffer so that it can go through the
     * BufferedSource overload.
     */
    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters):
            Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)

    override fun parse(byteString: ByteString): Response<Data> = parse(byteString,
            ScalarTypeAdapters.DEFAULT)

    /**
     * Sends the full query document with automatic persisted queries turned off; use the
     * three-argument overload to change either flag.
     */
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
            OperationRequestBodyComposer.compose(
            operation = this,
            autoPersistQueries = false,
            withQueryDocument = true,
            scalarTypeAdapters = scalarTypeAdapters
    )

    override fun composeRequestBody(): ByteString = composeRequestBody(ScalarTypeAdapters.DEFAULT)

    override fun composeRequestBody(
        autoPersistQueries: Boolean,
        withQueryDocument: Boolean,
        scalarTypeAdapters: ScalarTypeAdapters,
    ): ByteString = OperationRequestBodyComposer.compose(
        operation = this,
        autoPersistQueries = autoPersistQueries,
        withQueryDocument = withQueryDocument,
        scalarTypeAdapters = scalarTypeAdapters
    )

    /**
     * Data is returned unchanged, so callers get exactly what the mapper built.
     */
    override fun wrapData(data: Data?): Data? = data

    data class Data(
        val searchPacks: SearchPacks
    ) : Operation.Data {
        override fun marshaller(): ResponseFieldMarshaller =
                ResponseFieldMarshaller.invoke { writer ->
                        writer.writeObject(RESPONSE_FIELDS[0], searchPacks.marshaller())
                }

        companion object {
            /**
             * The two arguments are references to the variables named query and category, not
             * literal values; petId is used further down, on petRanking. The false flag makes the
             * field non-optional.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forObject("searchPacks", "searchPacks", mapOf<String, Any>(
                        "query" to mapOf<String, Any>(
                                "kind" to "Variable",
                                "variableName" to "query"
                        ),
                        "category" to mapOf<String, Any>(
                                "kind" to "Variable",
                                "variableName" to "category"
                        )
                ), false, null)
            )

            /**
             * If the server returns null for searchPacks, the !! throws a NullPointerException
             * while parsing, so a reply with data but no searchPacks fails as a whole.
             */
            operator fun invoke(reader: ResponseReader): Data = Data(
                    searchPacks = reader.readObject<SearchPacks>(RESPONSE_FIELDS[0]) { reader ->
                        SearchPacks(reader)
                    }!!
            )

            fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
                        Data(reader)
                    }
        }
    }

    /**
     * The default __typename applies only when the object is built in code; invoke always passes
     * the value read from the reply.
     */
    data class SearchPacks(
        val __typename: String = "SearchPacksResponse",
        val packFeed: PackFeed
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                writer.writeObject(RESPONSE_FIELDS[1], packFeed.marshaller())
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forObject("packFeed", "packFeed", null, false, null)
            )

            /**
             * Reads the fields in RESPONSE_FIELDS order, and a missing __typename or packFeed
             * throws at its !!.
             */
            operator fun invoke(reader: ResponseReader): SearchPacks = SearchPacks(
                    __typename = reader.readString(RESPONSE_FIELDS[0])!!,
                    packFeed = reader.readObject<PackFeed>(RESPONSE_FIELDS[1]) { reader ->
                        PackFeed(reader)
                    }!!
            )

            fun Mapper(): ResponseFieldMapper<SearchPacks> = ResponseFieldMapper.invoke { reader ->
                        SearchPacks(reader)
                    }
        }
    }

    data class PackFeed(
        val __typename: String = "PackFeed",
        val packs: List<Pack>
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                // packs is non-null, so the safe call always runs, and each Pack writes itself
                // through the item writer in list order.
                writer.writeList(RESPONSE_FIELDS[1], packs) { value, listItemWriter ->
                    value?.forEach { value ->
                        listItemWriter.writeObject(value.marshaller())
                    }
                }
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forList("packs", "packs", null, false, null)
            )

            /**
             * Both the list and each element are forced non-null: an empty list gives an empty
             * packs list, but one null entry throws and stops the whole parse.
             */
            operator fun invoke(reader: ResponseReader): PackFeed = PackFeed(
                    __typename = reader.readString(RESPONSE_FIELDS[0])!!,
                    packs = reader.readList(RESPONSE_FIELDS[1]) { reader ->
                        reader.readObject<Pack> { reader ->
                            Pack(reader)
                        }
                    }!!.map { it!! }
            )

            fun Mapper(): ResponseFieldMapper<PackFeed> = ResponseFieldMapper.invoke { reader ->
                        PackFeed(reader)
                    }
        }
    }

    /**
     * Pack holds its own __typename, the per-pet ranking and the PackDetails fragment; the
     * fragment's fields sit in the same JSON object as the pack.
     */
    data class Pack(
        val __typename: String = "Pack",
        val petRanking: PetRanking,
        val fragments: Fragments
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                writer.writeObject(RESPONSE_FIELDS[1], petRanking.marshaller())
                // The fragment writes into the same writer, not into a nested object, so its
                // fields end up beside __typename and petRanking.
                fragments.marshaller().marshal(writer)
        }

        data class Fragments(
            val packDetails: PackDetails
        ) {
            fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
                    writer.writeFragment(packDetails.marshaller())
            }

            companion object {
                /**
                 * The fragment is keyed on __typename, and readFragment uses that key to decide
                 * whether to read it for the current object.
                 */
                private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forFragment("__typename", "__typename", null)
                )

                /**
                 * If readFragment returns null (for example, when the type does not match), the !!
                 * below throws a NullPointerException.
                 */
                operator fun invoke(reader: ResponseReader): Fragments = reader.run {
                    var packDetails: PackDetails? = null
                    packDetails = reader.readFragment<PackDetails>(RESPONSE_FIELDS[0]) { reader ->
                        PackDetails(reader)
                    }

                    Fragments(
                        packDetails = packDetails!!
                    )
                }

                fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper.invoke { reader
                            ->
                        Fragments(reader)
                }
            }
        }

        companion object {
            /**
             * The petRanking field passes the petId variable as an argument, so each pack's
             * ranking is for the pet given to the query.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forObject("petRanking", "petRanking", mapOf<String, Any>(
                        "petId" to mapOf<String, Any>(
                                "kind" to "Variable",
                                "variableName" to "petId"
                        )
                ), false, null),
                ResponseField.forString("__typename", "__typename", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): Pack = reader.run {
                var __typename: String? = null
                var petRanking: PetRanking? = null
                var fragments: Fragments? = null
                // Reads follow the RESPONSE_FIELDS indexes: __typename, then petRanking; the
                // fragment is read last from the same reader.
                __typename = reader.readString(RESPONSE_FIELDS[0])
                petRanking = reader.readObject<PetRanking>(RESPONSE_FIELDS[1]) { reader ->
                    PetRanking(reader)
                }

                // Fragments is built from the pack's own reader, not a child reader, which is why
                // PackDetails reads fields such as id and name directly from the pack object.
                fragments = Fragments(reader)
                // Any of the three values missing from the reply makes its !! throw, so a Pack is
                // never built part-empty.
                Pack(
                    __typename = __typename!!,
                    petRanking = petRanking!!,
                    fragments = fragments!!
                )
            }

            fun Mapper(): ResponseFieldMapper<Pack> = ResponseFieldMapper.invoke { reader ->
                        Pack(reader)
                    }
        }
    }

    /**
     * The default __typename is "PackRanking", matching the GraphQL type that the
     * PackRankingDetails fragment targets.
     */
    data class PetRanking(
        val __typename: String = "PackRanking",
        val fragments: Fragments
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                // As with Pack, the fragment's fields such as rankNumber and stepCount are written
                // at this object's level.
                fragments.marshaller().marshal(writer)
        }

        data class Fragments(
            val packRankingDetails: PackRankingDetails
        ) {
            fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
                    writer.writeFragment(packRankingDetails.marshaller())
            }

            companion object {
                private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forFragment("__typename", "__typename", null)
                )

                operator fun invoke(reader: ResponseReader): Fragments = reader.run {
                    var packRankingDetails: PackRankingDetails? = null
                    packRankingDetails = reader.readFragment<PackRankingDetails>(RESPONSE_FIELDS[0])
                            { reader ->
                        PackRankingDetails(reader)
                    }

                    Fragments(
                        packRankingDetails = packRankingDetails!!
                    )
                }

                fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper.invoke { reader
                            ->
                        Fragments(reader)
                }
            }
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("__typename", "__typename", null, false, null)
            )

            /**
             * Reads __typename, then builds the fragment from the same reader; the ranking's own
             * fields all come through PackRankingDetails.
             */
            operator fun invoke(reader: ResponseReader): PetRanking = reader.run {
                var __typename: String? = null
                var fragments: Fragments? = null
                __typename = reader.readString(RESPONSE_FIELDS[0])
                fragments = Fragments(reader)
                PetRanking(
                    __typename = __typename!!,
                    fragments = fragments!!
                )
            }

            fun Mapper(): ResponseFieldMapper<PetRanking> = ResponseFieldMapper.invoke { reader ->
                        PetRanking(reader)
                    }
        }
    }

    companion object {
        /**
         * This value is sent as the operation id; it must be changed together with QUERY_DOCUMENT,
         * or the two will not match.
         */
        const val OPERATION_ID: String =
                "5f07665f2ad5df5cba6ecc24d615acbc13ca9e4113971a22e61207651cbaf1b4"

        /**
         * The document is minified once, when the companion object is first initialized; ${'$'}
         * puts a literal dollar sign into the raw string for the GraphQL variable names. Both
         * fragment definitions are included, so the server gets everything the parsers expect.
         */
        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
                """
        query SearchPacks(${'$'}petId: ID!, ${'$'}query: String!, ${'$'}category: PackCategory!) {
          searchPacks(query: ${'$'}query, category: ${'$'}category) {
            __typename
            packFeed {
              __typename
              packs {
                __typename
                ...PackDetails
                petRanking(petId: ${'$'}petId) {
                  __typename
                  ...PackRankingDetails
                }
              }
            }
          }
        }
        fragment PackDetails on Pack {
          __typename
          id
          name
          isAllFiDogsPack
          isLocationPack
          avatar {
            __typename
            ... on AvatarImage {
              image {
                __typename
                id
                fullSize
              }
            }
            ... on AvatarAbbreviation {
              abbreviation
            }
          }
          ageFiltersWithEnoughRankedPets
          totalRankedSteps
          actingPetIsMember
          actingPetCanLeave
          actingPetCanJoin
          actingPetCannotJoinReason
          actingPetMembershipReason
          actingPetDidManuallyJoin
        }
        fragment PackRankingDetails on PackRanking {
          __typename
          isPending
          rankChange {
            __typename
            amount
          }
          rankNumber
          rankPercentile
          stepCount
        }
        """.trimIndent()
        )

        /**
         * The name returned must match the operation name written in QUERY_DOCUMENT.
         */
        val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String = "SearchPacks"
        }
    }

    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        // category goes into the map as the enum value itself, while the marshaller below sends
        // its rawValue string.
        override fun valueMap(): Map<String, Any?> {
            val result = mutableMapOf<String, Any?>()
            result["petId"] = petId
            result["query"] = query
            result["category"] = category
            return result
        }

        override fun marshaller(): InputFieldMarshaller {
            return InputFieldMarshaller.invoke { writer ->
                writer.writeCustom("petId", CustomType.ID, petId)
                writer.writeString("query", query)
                // The enum is sent as its rawValue, the string the server's PackCategory expects,
                // not as its Kotlin name.
                writer.writeString("category", category.rawValue)
            }
        }
    }
}
