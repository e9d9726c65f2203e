/*
 * Defines a GraphQL query that fetches, for one pet id, a stranger pet's pack feed: each pack with
 * its details and that pet's ranking in it, plus paging info. The query object supplies the
 * document text, operation name, operation id and a variables object holding petId. That one value
 * is bound both to strangerPet's id argument and to every pack's petRanking argument. Parsing runs
 * from the parse overloads through SimpleOperationResponseParser into Data.Mapper, whose nested
 * invoke functions read Data, StrangerPet, PackFeed, Pack, PetRanking and PageInfo from the top
 * down, each handing its fragment fields to a Fragments reader; each marshaller writes the same
 * fields back in the order its reader consumes them.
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
import com.elbedor.fi.graphql.fragment.PageInfoDetails
import com.elbedor.fi.graphql.type.CustomType
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Being a data class, two queries are equal when their petId strings are equal, because petId is
 * the only constructor property.
 */
data class PackFeedQuery(
    val petId: String
) : Query<PackFeedQuery.Data, PackFeedQuery.Data, Operation.Variables> {
    override fun queryDocument(): String = QUERY_DOCUMENT

    override fun name(): OperationName = OPERATION_NAME

    /**
     * The query's data type and its wrapped type are both Data, so the parsed value is passed
     * through unchanged, including null.
     */
    @Suppress("UNCHECKED_CAST")
    override fun wrapData(data: Data?): Data? = data

    override fun variables(): Operation.Variables = variables

    /**
     * A new mapper is built on each call; the response parser uses it to turn the root of the
     * response into Data.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> = Data.Mapper()

    data class Data(
        val strangerPet: StrangerPet?
    ) : Operation.Data {
        // A null strangerPet passes a null marshaller, so the object field is written as null
        // rather than skipped.
        override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
            writer -> writer.writeObject(RESPONSE_FIELDS[0], strangerPet?.marshaller())
        }

        companion object {
            /**
             * The field is marked optional (true), which is why strangerPet is nullable; its id
             * argument is not a literal but a reference to the operation variable petId, filled in
             * from variables().
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forObject(
                            "strangerPet",
                            "strangerPet",
                            mapOf("id" to mapOf(
                                    "kind" to "Variable",
                                    "variableName" to "petId"
                            )),
                            true,
                            null)
            )

            fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { responseReader -> invoke(responseReader) }

            operator fun invoke(reader: ResponseReader): Data {
                // Unlike the nested readers, there is no !! here, so a missing or null strangerPet
                // yields Data(null) instead of throwing.
                return Data(reader.readObject(RESPONSE_FIELDS[0]) { reader -> StrangerPet(reader) }
                )
            }
        }
    }

    data class StrangerPet(
        val __typename: String = "StrangerPet",
        val id: String,
        val packFeed: PackFeed
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
            writer -> writer.writeString(RESPONSE_FIELDS[0], __typename)
            writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
            writer.writeObject(RESPONSE_FIELDS[2], packFeed.marshaller())
        }

        companion object {
            /**
             * Reader and marshaller address fields by index, so the order of this array must match
             * the order of the reads in invoke and the writes in marshaller.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forCustomType("id", "id", null, false,
                            CustomType.ID, null),
                    ResponseField.forObject("packFeed", "packFeed", null, false, null)
            )

            fun Mapper(): ResponseFieldMapper<StrangerPet> = ResponseFieldMapper { responseReader -> invoke(responseReader) }

            /**
             * Every field is required, so a null __typename, id or packFeed in the response makes
             * the !! throw a NullPointerException instead of yielding a partial object.
             */
            operator fun invoke(reader: ResponseReader): StrangerPet {
                return StrangerPet(__typename = reader.readString(RESPONSE_FIELDS[0])!!,
                        id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
                        packFeed = reader.readObject(RESPONSE_FIELDS[2]) { reader -> PackFeed(reader) }!!)
            }
        }
    }

    data class PackFeed(
        val __typename: String = "PackFeed",
        val packs: List<Pack>,
        val pageInfo: PageInfo
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
            writer -> writer.writeString(RESPONSE_FIELDS[0], __typename)
            // The null check on list only guards the lambda's nullable parameter; packs itself is
            // never null, so every pack is written through its own marshaller.
            writer.writeList(RESPONSE_FIELDS[1], packs) { list, listItemWriter ->
                list?.forEach { listItemWriter.writeObject(it.marshaller()) }
            }
            writer.writeObject(RESPONSE_FIELDS[2], pageInfo.marshaller())
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forList("packs", "packs", null, false, null),
                    ResponseField.forObject("pageInfo", "pageInfo", null, false, null)
            )

            fun Mapper(): ResponseFieldMapper<PackFeed> = ResponseFieldMapper { responseReader -> invoke(responseReader) }

            /**
             * A missing packs list fails at the first !!, and any null element fails inside map {
             * it!! }, so one null pack rejects the whole feed; an empty list gives an empty packs.
             */
            operator fun invoke(reader: ResponseReader): PackFeed {
                return PackFeed(__typename = reader.readString(RESPONSE_FIELDS[0])!!,
                        packs = reader.readList(RESPONSE_FIELDS[1]) { reader ->
                            reader.readObject { reader -> Pack(reader) }
                        }!!.map { it!! }, pageInfo = reader.readObject(RESPONSE_FIELDS[2]) { reader ->
                    PageInfo(reader)
                }!!)
            }
        }
    }

    data class PetRanking(
        val __typename: String = "PackRanking",
        val fragments: Fragments
    ) {
        /**
         * The fragment's fields are written into the same writer right after __typename, with no
         * nested object, matching how Fragments(reader) reads them from the same reader.
         */
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
            writer -> writer.writeString(RESPONSE_FIELDS[0], __typename)
            fragments.marshaller().marshal(writer)
        }

        companion object {
            /**
             * Only the first entry is read or written in the shown code; the fragment fields go
             * through the Fragments RESPONSE_FIELDS entry instead.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forString("__typename", "__typename", null, false, null)
            )

            fun Mapper(): ResponseFieldMapper<PetRanking> = ResponseFieldMapper { responseReader -> invoke(responseReader) }

            /**
             * __typename has to be read before Fragments(reader) so that the fragment read can use
             * the type name already seen at this level.
             */
            operator fun invoke(reader: ResponseReader): PetRanking {
                return PetRanking(__typename = reader.readString(RESPONSE_FIELDS[0])!!,
                        fragments = Fragments(reader))
            }
        }

        data class Fragments(
            val packRankingDetails: PackRankingDetails
        ) {
            fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
                writer -> writer.writeFragment(packRankingDetails.marshaller())
            }

            companion object {
                /**
                 * The single forFragment entry is what readFragment and writeFragment use to
                 * locate the fragment's fields within the enclosing object.
                 */
                private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                        ResponseField.forFragment("__typename", "__typename", null)
                )

                fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { responseReader -> invoke(responseReader) }

                /**
                 * Fragments cannot be absent here: a null result from readFragment throws at the
                 * !!.
                 */
                operator fun invoke(reader: ResponseReader): Fragments {
                    return Fragments(packRankingDetails = reader.readFragment(RESPONSE_FIELDS[0]) {
                        reader -> PackRankingDetails(reader)
                    }!!)
                }
            }
        }
    }

    data class Pack(
        val __typename: String = "Pack",
        val petRanking: PetRanking,
        val fragments: Fragments
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
            writer -> writer.writeString(RESPONSE_FIELDS[0], __typename)
            // petRanking is written before the pack's fragment fields, the same order invoke reads
            // them, so a round trip through marshal and invoke keeps the fields aligned.
            writer.writeObject(RESPONSE_FIELDS[1], petRanking.marshaller())
            fragments.marshaller().marshal(writer)
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forObject("petRanking", "petRanking", mapOf("petId" to mapOf(
                            "kind" to "Variable",
                            "variableName" to "petId"
                    )), false, null),
                    ResponseField.forString("__typename", "__typename", null, false, null)
            )

            fun Mapper(): ResponseFieldMapper<Pack> = ResponseFieldMapper { responseReader -> invoke(responseReader) }

            /**
             * Reads in array order: __typename, then the required petRanking object (a null one
             * throws), then the PackDetails fragment from this same reader.
             */
            operator fun invoke(reader: ResponseReader): Pack {
                return Pack(__typename = reader.readString(RESPONSE_FIELDS[0])!!,
                        petRanking = reader.readObject(RESPONSE_FIELDS[1]) { reader ->
                            PetRanking(reader)
                        }!!, fragments = Fragments(reader))
            }
        }

        data class Fragments(
            val packDetails: PackDetails
        ) {
            fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
                writer -> writer.writeFragment(packDetails.marshaller())
            }

            companion object {
                private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                        ResponseField.forFragment("__typename", "__typename", null)
                )

                fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { responseReader -> invoke(responseReader) }

                /**
                 * packDetails is required, so a response where the fragment cannot be read throws
                 * at the !!.
                 */
                operator fun invoke(reader: ResponseReader): Fragments {
                    return Fragments(packDetails = reader.readFragment(RESPONSE_FIELDS[0]) {
                        reader -> PackDetails(reader)
                    }!!)
                }
            }
        }
    }

    data class PageInfo(
        val __typename: String = "PageInfo",
        val fragments: Fragments
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
            writer -> writer.writeString(RESPONSE_FIELDS[0], __typename)
            fragments.marshaller().marshal(writer)
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forString("__typename", "__typename", null, false, null)
            )

            fun Mapper(): ResponseFieldMapper<PageInfo> = ResponseFieldMapper { responseReader -> invoke(responseReader) }

            /**
             * Same pattern as PetRanking: __typename first, then the PageInfoDetails fragment read
             * from this same reader.
             */
            operator fun invoke(reader: ResponseReader): PageInfo {
                return PageInfo(__typename = reader.readString(RESPONSE_FIELDS[0])!!,
                        fragments = Fragments(reader))
            }
        }

        data class Fragments(
            val pageInfoDetails: PageInfoDetails
        ) {
            fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
                writer -> writer.writeFragment(pageInfoDetails.marshaller())
            }

            companion object {
                private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                        ResponseField.forFragment("__typename", "__typename", null)
                )

                fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { responseReader -> invoke(responseReader) }

                operator fun invoke(reader: ResponseReader): Fragments {
                    return Fragments(pageInfoDetails = reader.readFragment(RESPONSE_FIELDS[0]) {
                        reader -> PageInfoDetails(reader)
                    }!!)
                }
            }
        }
    }

    companion object {
        /**
         * Returned by operationId(); this constant is what identifies the operation when it is
         * sent by id instead of by text.
         */
        const val OPERATION_ID: String =
                "614ef782583f08c262d1396ca83b1550209be132f3ce682d43a851f51219590b"

        /**
         * The raw string starts each line with a margin bar that trimMargin removes, and ${'$'}
         * puts a literal dollar sign into the string, giving $petId. The result is then minified,
         * and this minified text is what queryDocument() returns and the request body includes.
         */
        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
                """
      |query PackFeed(${'$'}petId: ID!) {
      |  strangerPet(id: ${'$'}petId) {
      |    __typename
      |    id
      |    packFeed {
      |      __typename
      |      packs {
      |        __typename
      |        ...PackDetails
      |        petRanking(petId: ${'$'}petId) {
      |          __typename
      |          ...PackRankingDetails
      |        }
      |      }
      |      pageInfo {
      |        __typename
      |        ...PageInfoDetails
      |      }
      |    }
      |  }
      |}
      |fragment PackDetails on Pack {
      |  __typename
      |  id
      |  name
      |  isAllFiDogsPack
      |  isLocationPack
      |  avatar {
      |    __typename
      |    ... on AvatarImage {
      |      image {
      |        __typename
      |        id
      |        fullSize
      |      }
      |    }
      |    ... on AvatarAbbreviation {
      |      abbreviation
      |    }
      |  }
      |  ageFiltersWithEnoughRankedPets
      |  totalRankedSteps
      |  actingPetIsMember
      |  actingPetCanLeave
      |  actingPetCanJoin
      |  actingPetCannotJoinReason
      |  actingPetMembershipReason
      |  actingPetDidManuallyJoin
      |}
      |fragment PageInfoDetails on PageInfo {
      |  __typename
      |  startCursor
      |  endCursor
      |  hasNextPage
      |  hasPreviousPage
      |}
      |fragment PackRankingDetails on PackRanking {
      |  __typename
      |  isPending
      |  rankChange {
      |    __typename
      |    amount
      |  }
      |  rankNumber
      |  rankPercentile
      |  stepCount
      |}
      """.trimMargin()
        )

        /**
         * Returned by name(); "PackFeed" matches the operation name declared in the query text.
         */
        val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String = "PackFeed"
        }
    }

    override fun operationId(): String = OPERATION_ID

    override fun parse(
        source: BufferedSource,
        scalarTypeAdapters: ScalarTypeAdapters
    ): Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

    /**
     * Wraps the bytes in a new okio Buffer and delegates to the BufferedSource overload, so every
     * parse path ends in SimpleOperationResponseParser.
     */
    override fun parse(
        byteString: ByteString,
        scalarTypeAdapters: ScalarTypeAdapters
    ): Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)

    /**
     * Both one-argument overloads fall back to ScalarTypeAdapters.DEFAULT. Example: parse(bytes)
     * goes to parse(bytes, DEFAULT), then parse(Buffer, DEFAULT), then the parser.
     */
    override fun parse(source: BufferedSource): Response<Data> = parse(source,
            ScalarTypeAdapters.DEFAULT)

    override fun parse(byteString: ByteString): Response<Data> = parse(byteString,
            ScalarTypeAdapters.DEFAULT)

    /**
     * Always sends the full query text with automatic persisted queries turned off, using the
     * caller's scalar adapters for the ID variable.
     */
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
            OperationRequestBodyComposer.compose(
            operation = this,
            autoPersistQueries = false,
            withQueryDocument = true,
            scalarTypeAdapters = scalarTypeAdapters
    )

    /**
     * Same as the overload above but with ScalarTypeAdapters.DEFAULT.
     */
    override fun composeRequestBody(): ByteString =
            OperationRequestBodyComposer.compose(
            operation = this,
            autoPersistQueries = false,
            withQueryDocument = true,
            scalarTypeAdapters = ScalarTypeAdapters.DEFAULT
    )

    /**
     * The only overload that lets the caller turn off the query text or turn on persisted queries;
     * both flags are passed through unchanged.
     */
    override fun composeRequestBody(
            autoPersistQueries: Boolean,
            withQueryDocument: Boolean,
            scalarTypeAdapters: ScalarTypeAdapters
        ): ByteString =
            OperationRequestBodyComposer.compose(
            operation = this,
            autoPersistQueries =  autoPersistQueries,
            withQueryDocument = withQueryDocument,
            scalarTypeAdapters = scalarTypeAdapters
    )

    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        // Builds a new map on each call holding only "petId"; an empty petId string is still put
        // into the map, since nothing here checks it.
        override fun valueMap(): Map<String, *> = mutableMapOf<String, Any>().also {
            result ->
            result["petId"] = petId
        }

        // Writes petId as the ID custom scalar, so the scalar adapters used for the request body
        // decide its encoding in the request.
        override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller {
            writer -> writer.writeCustom("petId", CustomType.ID, petId)
        }
    }
}
