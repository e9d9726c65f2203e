/*
 * Defines one Apollo GraphQL query that fetches the popular packs in a category, each with its
 * ranking for one pet, plus paging info for the feed. The constructor arguments feed the private
 * variables object, which the composeRequestBody overloads turn into the request body together
 * with QUERY_DOCUMENT. parse hands the response to SimpleOperationResponseParser, which reads it
 * through Data.Mapper and descends Data, BrowsePopularPacks, PackFeed, then Pack and PageInfo and
 * their fragment holders. Each nested class also has a marshaller that writes its fields back in
 * the same order its RESPONSE_FIELDS lists them.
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
import com.elbedor.fi.graphql.fragment.PackDetails
import com.elbedor.fi.graphql.fragment.PackRankingDetails
import com.elbedor.fi.graphql.fragment.PageInfoDetails
import com.elbedor.fi.graphql.type.CustomType
import com.elbedor.fi.graphql.type.PackCategory
import com.elbedor.fi.graphql.type.PagingInstruction
import java.io.IOException
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Immutable query value whose three properties become the operation variables; pagingInstruction
 * defaults to Input.absent(), so a first page can be requested without sending any paging variable
 * at all.
 */
data class BrowsePacksQuery(
    val petId: String,
    val category: PackCategory,
    val pagingInstruction: Input<PagingInstruction> = Input.absent()
) : Query<BrowsePacksQuery.Data, BrowsePacksQuery.Data, Operation.Variables> {
    /**
     * Returns the same literal as OPERATION_ID below, so editing one without the other makes the
     * instance method and the constant disagree.
     */
    override fun operationId(): String =
            "585d178a22ecf4eb2c46be8a17793cd0e4b5eb4b6600d5519b76ca6fc45a3388"

    override fun queryDocument(): String = QUERY_DOCUMENT

    override fun variables(): Operation.Variables = variables

    override fun name(): OperationName = OPERATION_NAME

    /**
     * Both the data type and the wrapped type are Data, so the parsed value is returned unchanged,
     * and null stays null.
     */
    override fun wrapData(data: Data?): Data? = data

    /**
     * The root mapper that parse uses to build Data from a ResponseReader; every nested class is
     * read through the reader passed down from here.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> = Data.Mapper()

    /**
     * Delegates to Apollo's simple parser with this operation, so field mapping comes from
     * responseFieldMapper and custom scalars such as ID go through the given adapters.
     */
    @Throws(IOException::class)
    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
            SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

    /**
     * Wraps the bytes in an okio Buffer so that byte input shares the BufferedSource path.
     */
    @Throws(IOException::class)
    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
            parse(Buffer().write(byteString), scalarTypeAdapters)

    /**
     * Convenience overload that uses ScalarTypeAdapters.DEFAULT when the caller registers no
     * custom scalar adapters.
     */
    @Throws(IOException::class)
    override fun parse(source: BufferedSource): Response<Data> =
            parse(source, ScalarTypeAdapters.DEFAULT)

    @Throws(IOException::class)
    override fun parse(byteString: ByteString): Response<Data> =
            parse(byteString, ScalarTypeAdapters.DEFAULT)

    /**
     * Passes false for autoPersistQueries and true for withQueryDocument, as the named parameters
     * of the three-argument overload show, so the default body carries the full query text.
     */
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
            OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

    override fun composeRequestBody(): ByteString =
            OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

    /**
     * Lets the caller choose persisted-query mode and whether the document text is included, for
     * example false for withQueryDocument to send only the operation id.
     */
    override fun composeRequestBody(
        autoPersistQueries: Boolean,
        withQueryDocument: Boolean,
        scalarTypeAdapters: ScalarTypeAdapters
    ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument,
            scalarTypeAdapters)

    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        // Builds a fresh map on each call, so the values always reflect this instance's
        // properties.
        override fun valueMap(): Map<String, Any?> {
            val result = mutableMapOf<String, Any?>()
            result["petId"] = petId
            result["category"] = category
            // Only a defined Input adds the key: Input.absent() leaves pagingInstruction out of
            // the map entirely, while a defined Input holding null adds the key with a null value.
            if (pagingInstruction.defined) {
                result["pagingInstruction"] = pagingInstruction.value
            }
            return result
        }

        override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller {
            writer ->
            writer.writeCustom("petId", CustomType.ID, petId)
            // The enum goes out as its GraphQL raw value, not its Kotlin name.
            writer.writeString("category", category.rawValue)
            if (pagingInstruction.defined) {
                // The same defined check as in valueMap applies here; a defined null value passes
                // null to writeObject instead of calling a marshaller.
                writer.writeObject("pagingInstruction", pagingInstruction.value?.marshaller())
            }
        }
    }

    /**
     * Root of the response tree; the query selects one field, which is declared non-null.
     */
    data class Data(
        val browsePopularPacks: BrowsePopularPacks
    ) : Operation.Data {
        /**
         * Writes the single root field through the same ResponseField that reading uses, so names
         * and arguments stay the same in both directions.
         */
        override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
            writer ->
            writer.writeObject(RESPONSE_FIELDS[0], browsePopularPacks.marshaller())
        }

        companion object {
            /**
             * The argument map mirrors the document: category and pagingInstruction refer to
             * variables by name, and limit is the fixed value 20, matching the literal in
             * QUERY_DOCUMENT, so both must change together.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forObject("browsePopularPacks", "browsePopularPacks", mapOf<String,
                        Any?>(
                        "category" to mapOf(
                                "kind" to "Variable",
                                "variableName" to "category"
                        ),
                        "pagingInstruction" to mapOf(
                                "kind" to "Variable",
                                "variableName" to "pagingInstruction"
                        ),
                        "limit" to "20"
                ), false, null)
            )

            operator fun invoke(reader: ResponseReader): Data {
                // The !! makes a missing or null browsePopularPacks fail with a
                // NullPointerException rather than produce a partial Data.
                val browsePopularPacks = reader.readObject<BrowsePopularPacks>(RESPONSE_FIELDS[0]) {
                    reader ->
                    BrowsePopularPacks.invoke(reader)
                }!!

                return Data(
                        browsePopularPacks = browsePopularPacks
                )
            }

            /**
             * Factory for the mapper interface used by responseFieldMapper; it just forwards to
             * invoke.
             */
            fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper {
                reader: ResponseReader ->
                    Data.invoke(reader)
            }
        }
    }

    /**
     * __typename defaults to the type name the server is expected to send, but invoke always takes
     * the value from the response.
     */
    data class BrowsePopularPacks(
        val __typename: String = "BrowsePacksResponse",
        val packFeed: PackFeed
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
            writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            writer.writeObject(RESPONSE_FIELDS[1], packFeed.marshaller())
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forObject("packFeed", "packFeed", null, false, null)
            )

            /**
             * Reads fields in the order RESPONSE_FIELDS lists them, and both reads are forced
             * non-null, so a response lacking __typename or packFeed throws.
             */
            operator fun invoke(reader: ResponseReader): BrowsePopularPacks = BrowsePopularPacks(
                    __typename = reader.readString(RESPONSE_FIELDS[0])!!,

                    packFeed = reader.readObject<PackFeed>(RESPONSE_FIELDS[1]){ reader ->
                        PackFeed.invoke(reader)
                    }!!
            )

            fun Mapper(): ResponseFieldMapper<BrowsePopularPacks> = ResponseFieldMapper {
                reader: ResponseReader ->
                    BrowsePopularPacks.invoke(reader)
            }
        }
    }

    /**
     * One page of packs together with the page's cursor information.
     */
    data class PackFeed(
        val __typename: String = "PackFeed",
        val packs: List<Pack>,
        val pageInfo: PageInfo
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
            writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            // Each pack is written as a nested object through its own marshaller, keeping the list
            // order.
            writer.writeList(RESPONSE_FIELDS[1], packs) { value, listItemWriter ->
                value?.forEach { item ->
                    listItemWriter.writeObject(item.marshaller())
                }
            }
            writer.writeObject(RESPONSE_FIELDS[2], pageInfo.marshaller())
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forList("packs", "packs", null, false, null),
                ResponseField.forObject("pageInfo", "pageInfo", null, false, null)
            )

            /**
             * packs uses a double !!: a null list throws, and so does any null element. For
             * example, a list read as [packA, null] fails on the second item instead of dropping
             * it.
             */
            operator fun invoke(reader: ResponseReader): PackFeed = PackFeed(
                    __typename = reader.readString(RESPONSE_FIELDS[0])!!,

                    packs = reader.readList<Pack>(RESPONSE_FIELDS[1]) { reader ->
            reader.readObject<Pack>{ reader -> 
                Pack.invoke(reader)
            }
            }!!.map { it!! },
                    pageInfo = reader.readObject<PageInfo>(RESPONSE_FIELDS[2]){ reader ->
                        PageInfo.invoke(reader)
                    }!!
            )

            fun Mapper(): ResponseFieldMapper<PackFeed> = ResponseFieldMapper {
                reader: ResponseReader ->
                    PackFeed.invoke(reader)
            }
        }
    }

    /**
     * A pack whose own fields come through the PackDetails fragment and whose ranking is nested
     * under petRanking.
     */
    data class Pack(
        val __typename: String = "Pack",
        val petRanking: PetRanking,
        val fragments: Fragments
    ) {
        /**
         * The fragment holder marshals into the same writer rather than a nested object, matching
         * how the document spreads PackDetails straight into the pack selection.
         */
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
            writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            writer.writeObject(RESPONSE_FIELDS[1], petRanking.marshaller())
            fragments.marshaller().marshal(writer)
        }

        companion object {
            /**
             * petRanking takes its petId argument from the petId variable, so every pack in one
             * response is ranked for the same pet that the query was built with.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forObject("petRanking", "petRanking", mapOf<String, Any?>(
                    "petId" to mapOf(
                        "kind" to "Variable",
                        "variableName" to "petId"
                    )
                ), false, null),
                ResponseField.forString("__typename", "__typename", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): Pack = Pack(
                    __typename = reader.readString(RESPONSE_FIELDS[0])!!,

                    petRanking = reader.readObject<PetRanking>(RESPONSE_FIELDS[1]){ reader ->
                        PetRanking.invoke(reader)
                    }!!,

                    fragments = Fragments(reader)
            )

            fun Mapper(): ResponseFieldMapper<Pack> = ResponseFieldMapper {
                reader: ResponseReader ->
                    Pack.invoke(reader)
            }
        }
        /**
         * Holds the pack's PackDetails fragment, so callers reach the pack fields through
         * fragments.packDetails.
         */
        data class Fragments(
            val packDetails: PackDetails
        ) {
            fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
                writer.writeFragment(packDetails.marshaller())
            }

            companion object {
                private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forFragment("__typename", "__typename", null)
                )

                /**
                 * The fragment is read against a __typename field, and the !! makes a null
                 * fragment result throw rather than yield a Pack without details.
                 */
                operator fun invoke(reader: ResponseReader): Fragments {
                    return Fragments(
                            packDetails = reader.readFragment<PackDetails>(RESPONSE_FIELDS[0]) {
                                reader -> PackDetails.invoke(reader)
                            }!!
                    )
                }

                fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { reader
                    ->
                    Fragments.invoke(reader)
                }
            }
        }
    }

    /**
     * Ranking of one pet within a pack; its data comes from the PackRankingDetails fragment.
     */
    data class PetRanking(
        val __typename: String = "PackRanking",
        val fragments: Fragments
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
            writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            fragments.marshaller().marshal(writer)
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("__typename", "__typename", null, false, null)
            )

            /**
             * As with Pack, __typename is forced non-null and the fragment is read from the same
             * reader.
             */
            operator fun invoke(reader: ResponseReader): PetRanking = PetRanking(
                    __typename = reader.readString(RESPONSE_FIELDS[0])!!,

                    fragments = Fragments(reader)
            )

            fun Mapper(): ResponseFieldMapper<PetRanking> = ResponseFieldMapper {
                reader: ResponseReader ->
                    PetRanking.invoke(reader)
            }
        }
        /**
         * Holder for the PackRankingDetails fragment of a ranking.
         */
        data class Fragments(
            val packRankingDetails: PackRankingDetails
        ) {
            fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
                writer.writeFragment(packRankingDetails.marshaller())
            }

            companion object {
                private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forFragment("__typename", "__typename", null)
                )

                /**
                 * The !! means a ranking object whose fragment reads as null fails parsing.
                 */
                operator fun invoke(reader: ResponseReader): Fragments {
                    return Fragments(
                            packRankingDetails =
                            reader.readFragment<PackRankingDetails>(RESPONSE_FIELDS[0]) {
                                reader -> PackRankingDetails.invoke(reader) }!!
                    )
                }

                fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { reader
                    ->
                    Fragments.invoke(reader)
                }
            }
        }
    }

    /**
     * Paging information for the feed, exposed through the PageInfoDetails fragment.
     */
    data class PageInfo(
        val __typename: String = "PageInfo",
        val fragments: Fragments
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
            writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            fragments.marshaller().marshal(writer)
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("__typename", "__typename", null, false, null)
            )

            /**
             * Same pattern as PetRanking: the type name comes first, then the fragment fields are
             * read from the same object.
             */
            operator fun invoke(reader: ResponseReader): PageInfo = PageInfo(
                    __typename = reader.readString(RESPONSE_FIELDS[0])!!,

                    fragments = Fragments(reader)
            )

            fun Mapper(): ResponseFieldMapper<PageInfo> = ResponseFieldMapper {
                reader: ResponseReader ->
                    PageInfo.invoke(reader)
            }
        }
        /**
         * Holder for the PageInfoDetails fragment.
         */
        data class Fragments(
            val pageInfoDetails: PageInfoDetails
        ) {
            fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
                writer.writeFragment(pageInfoDetails.marshaller())
            }

            companion object {
                private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forFragment("__typename", "__typename", null)
                )

                /**
                 * The !! makes a null PageInfoDetails result throw during parsing.
                 */
                operator fun invoke(reader: ResponseReader): Fragments {
                    return Fragments(
                            pageInfoDetails =
                            reader.readFragment<PageInfoDetails>(RESPONSE_FIELDS[0]) {
                                reader -> PageInfoDetails.invoke(reader) }!!
                    )
                }

                fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { reader
                    ->
                    Fragments.invoke(reader)
                }
            }
        }
    }

    companion object {
        /**
         * Identifier of this operation, returned by operationId().
         */
        const val OPERATION_ID: String =
                "585d178a22ecf4eb2c46be8a17793cd0e4b5eb4b6600d5519b76ca6fc45a3388"
        /**
         * Minified once when the companion is initialised; the query selects the same fields and
         * arguments that the RESPONSE_FIELDS arrays read, and the three fragment definitions
         * follow it, so editing the text without those arrays breaks parsing.
         */
        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
                "query BrowsePacks(\$petId: ID!, \$category: PackCategory!, \$pagingInstruction: PagingInstruction) {\n  browsePopularPacks(category: \$category, pagingInstruction: \$pagingInstruction, limit: 20) {\n    __typename\n    packFeed {\n      __typename\n      packs {\n        __typename\n        ...PackDetails\n        petRanking(petId: \$petId) {\n          __typename\n          ...PackRankingDetails\n        }\n      }\n      pageInfo {\n        __typename\n        ...PageInfoDetails\n      }\n    }\n  }\n}\nfragment PackDetails on Pack {\n  __typename\n  id\n  name\n  isAllFiDogsPack\n  isLocationPack\n  avatar {\n    __typename\n    ... on AvatarImage {\n      image {\n        __typename\n        id\n        fullSize\n      }\n    }\n    ... on AvatarAbbreviation {\n      abbreviation\n    }\n  }\n  ageFiltersWithEnoughRankedPets\n  totalRankedSteps\n  actingPetIsMember\n  actingPetCanLeave\n  actingPetCanJoin\n  actingPetCannotJoinReason\n  actingPetMembershipReason\n  actingPetDidManuallyJoin\n}\nfragment PageInfoDetails on PageInfo {\n  __typename\n  startCursor\n  endCursor\n  hasNextPage\n  hasPreviousPage\n}\nfragment PackRankingDetails on PackRanking {\n  __typename\n  isPending\n  rankChange {\n    __typename\n    amount\n  }\n  rankNumber\n  rankPercentile\n  stepCount\n}"
        )
        /**
         * Must equal the operation name declared in QUERY_DOCUMENT, which is BrowsePacks.
         */
        val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String = "BrowsePacks"
        }
    }
}
