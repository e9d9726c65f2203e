/*
 * Defines a GraphQL query for the Apollo client that fetches one page of an Instagram user's media
 * feed, given a token and an optional cursor, and maps the JSON reply into nested immutable data
 * classes. Outbound, the variables object turns the constructor properties into a value map and a
 * marshaller, and composeRequestBody packs them with the minified query document. Inbound, parse
 * hands the bytes to SimpleOperationResponseParser, which calls Data.Mapper. Reading then descends
 * Data, InstagramUser, MediaFeed, Item and Fragments, each reading its own RESPONSE_FIELDS by
 * index. Each marshaller writes the same tree back out in the same field order, and every non-null
 * field is forced with !!, so a missing required value throws during parsing.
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
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.elbedor.fi.graphql.fragment.InstagramMediaItemDetails
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * The default Input.absent() leaves cursor undefined, so it is left out of the variables
 * altogether; an Input built from a null value is defined and sends an explicit null instead.
 */
data class InstagramUserMediaFeedQuery(
    val instagramToken: String,
    val cursor: Input<String> = Input.absent()
) : Query<InstagramUserMediaFeedQuery.Data, InstagramUserMediaFeedQuery.Data, Operation.Variables> {
    override fun operationId(): String = OPERATION_ID

    override fun queryDocument(): String = QUERY_DOCUMENT

    override fun name(): OperationName = OPERATION_NAME

    /**
     * Data is both the raw and the wrapped type, so it is returned unchanged.
     */
    override fun wrapData(data: Data?): Data? = data

    override fun variables(): Operation.Variables = variables

    override fun responseFieldMapper(): ResponseFieldMapper<Data> =
            Data.Mapper()

    /**
     * The shared parser reads the response envelope and builds Data through responseFieldMapper,
     * so every other parse overload funnels into this one.
     */
    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters):
            Response<Data> =
            SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

    /**
     * The byte string is copied into a fresh okio Buffer so it can be read as a BufferedSource.
     */
    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters):
            Response<Data> =
        parse(Buffer().write(byteString) as BufferedSource, scalarTypeAdapters)

    /**
     * Without explicit adapters, the default set is used, which only covers built-in scalars.
     */
    override fun parse(source: BufferedSource): Response<Data> = parse(source,
        ScalarTypeAdapters.DEFAULT)

    override fun parse(byteString: ByteString): Response<Data> = parse(byteString,
        ScalarTypeAdapters.DEFAULT)

    /**
     * This default body never uses persisted queries and always carries the full query text.
     */
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
            OperationRequestBodyComposer.compose(
                operation = this,
                autoPersistQueries = false,
                withQueryDocument = true,
                scalarTypeAdapters = scalarTypeAdapters
            )

    override fun composeRequestBody(): ByteString = composeRequestBody(ScalarTypeAdapters.DEFAULT)

    /**
     * This overload lets the caller choose whether to send the query text and whether to use
     * persisted queries.
     */
    override fun composeRequestBody(
        autoPersistQueries: Boolean,
        withQueryDocument: Boolean,
        scalarTypeAdapters: ScalarTypeAdapters
    ): ByteString = OperationRequestBodyComposer.compose(
        operation = this,
        autoPersistQueries = autoPersistQueries,
        withQueryDocument = withQueryDocument,
        scalarTypeAdapters = scalarTypeAdapters
    )

    /**
     * The variables object is built lazily from the properties on each call and is excluded from
     * JVM serialization of the query object.
     */
    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        // The token is always present, but cursor is added only when defined. For example, an
        // absent cursor gives a one-entry map, while a cursor defined as null gives two entries,
        // with cursor mapped to null.
        override fun valueMap(): Map<String, Any?> {
            val result = mutableMapOf<String, Any?>()
            result["instagramToken"] = instagramToken
            if (cursor.defined) {
              result["cursor"] = cursor.value
            }
            return result
        }

        // This must write the same keys as valueMap, because one feeds the request JSON and the
        // other the in-memory variable lookup.
        override fun marshaller(): InputFieldMarshaller = object : InputFieldMarshaller {
            override fun marshal(writer: InputFieldWriter) {
                writer.writeString("instagramToken", instagramToken)
                if (cursor.defined) {
                  writer.writeString("cursor", cursor.value)
                }
            }
        }
    }

    data class Item(
        val __typename: String = "InstagramMediaItem",
        val fragments: Fragments
    ) {
        /**
         * The fragment's fields are written straight into this item's writer, so they sit flat in
         * the item object rather than nested under a key.
         */
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            fragments.marshaller().marshal(writer)
        }

        data class Fragments(
            val instagramMediaItemDetails: InstagramMediaItemDetails
        ) {
            fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
                writer.writeFragment(instagramMediaItemDetails.marshaller())
            }

            companion object {
                /**
                 * A fragment field with no type conditions means the fragment is always read,
                 * whatever the __typename.
                 */
                private val RESPONSE_FIELDS = arrayOf(
                    ResponseField.forFragment("__typename", "__typename", null)
                )

                operator fun invoke(reader: ResponseReader): Fragments {
                    // The fragment is read from the same object as its parent item; a null result
                    // throws here.
                    val instagramMediaItemDetails = reader.readFragment<InstagramMediaItemDetails>(RESPONSE_FIELDS[0]) { reader ->
                        InstagramMediaItemDetails.invoke(reader)
                    }!!
                    return Fragments(
                    instagramMediaItemDetails = instagramMediaItemDetails
                    )
                }

                fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { reader ->
                    Fragments.invoke(reader)
                }
            }
        }

        companion object {
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("__typename", "__typename", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): Item {
                // __typename is read first, then the same reader is passed on, so the fragment
                // fields come from this same JSON object.
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                val fragments = Fragments.invoke(reader)
                return Item(
                    __typename = __typename,
                    fragments = fragments
                )
            }

            fun Mapper(): ResponseFieldMapper<Item> = ResponseFieldMapper { reader ->
                Item.invoke(reader)
            }
        }
    }

    data class MediaFeed(
        val __typename: String = "InstagramMediaFeed",
        val items: List<Item>,
        val nextCursor: String?
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            // Each item is written as a nested object; a null list writes no elements.
            writer.writeList(RESPONSE_FIELDS[1], items) { values, listItemWriter ->
                values?.forEach {
                    listItemWriter.writeObject(it.marshaller())
                }
            }
            writer.writeString(RESPONSE_FIELDS[2], nextCursor)
        }

        companion object {
            /**
             * Only nextCursor is declared nullable, so it is the only field read without a !!.
             */
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forList("items", "items", null, false, null),
                ResponseField.forString("nextCursor", "nextCursor", null, true, null)
            )

            operator fun invoke(reader: ResponseReader): MediaFeed {
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                // The items list itself and each element are forced non-null, so a null element
                // throws. An empty list gives an empty items list.
                val items = reader.readList<Item>(RESPONSE_FIELDS[1]) { reader ->
                    reader.readObject<Item> {
                        Item.invoke(it)
                    }
                }!!.map { it!! }
                // A null value is passed through as is. A non-null value can be given back as the
                // cursor of a new query, which sends it as the after argument.
                val nextCursor = reader.readString(RESPONSE_FIELDS[2])
                return MediaFeed(
                    __typename = __typename,
                    items = items,
                    nextCursor = nextCursor
                )
            }

            fun Mapper(): ResponseFieldMapper<MediaFeed> = ResponseFieldMapper { reader ->
                MediaFeed.invoke(reader)
            }
        }
    }

    data class InstagramUser(
        val __typename: String = "InstagramUser",
        val mediaFeed: MediaFeed
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            writer.writeObject(RESPONSE_FIELDS[1], mediaFeed.marshaller())
        }

        companion object {
            /**
             * The argument map binds after to the cursor variable, matching mediaFeed(after:
             * $cursor) in the query document. It must stay in step with the keys that valueMap
             * produces.
             */
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forObject("mediaFeed", "mediaFeed",
                        mapOf<String, Any>("after" to mapOf<String, Any>("kind" to "Variable",
                        "variableName" to "cursor")), false, null)
            )

            operator fun invoke(reader: ResponseReader): InstagramUser {
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                // mediaFeed is required, so a null object throws instead of producing a user
                // without a feed.
                val mediaFeed = reader.readObject<MediaFeed>(RESPONSE_FIELDS[1]) { reader ->
                    MediaFeed.invoke(reader)
                }!!
                return InstagramUser(
                    __typename = __typename,
                    mediaFeed = mediaFeed
                )
            }

            fun Mapper(): ResponseFieldMapper<InstagramUser> = ResponseFieldMapper { reader ->
                InstagramUser.invoke(reader)
            }
        }
    }

    data class Data(
        val instagramUser: InstagramUser
    ) : Operation.Data {
        override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeObject(RESPONSE_FIELDS[0], instagramUser.marshaller())
        }

        companion object {
            /**
             * token is bound to the instagramToken variable, so the field is keyed by the token it
             * was fetched with.
             */
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forObject("instagramUser", "instagramUser",
                        mapOf<String, Any>("token" to mapOf<String, Any>("kind" to "Variable",
                        "variableName" to "instagramToken")), false, null)
            )

            operator fun invoke(reader: ResponseReader): Data {
                // This is the root of the read chain; every nested invoke runs inside this
                // readObject call.
                val instagramUser = reader.readObject<InstagramUser>(RESPONSE_FIELDS[0]) { reader ->
                    InstagramUser.invoke(reader)
                }!!
                return Data(
                    instagramUser = instagramUser
                )
            }

            fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { reader ->
                Data.invoke(reader)
            }
        }
    }

    companion object {
        const val OPERATION_ID: String =
                "4a84832e525d6f3c7190bc147008a10ca24fbe3d13dbeb73cbd2b1f2f4758575"

        /**
         * ${'$'} emits a literal dollar sign inside the raw string, and trimMargin strips the
         * leading bars before minify compacts the text. The fragment definition is appended so the
         * server gets it together with the query.
         */
        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
                """
        |query InstagramUserMediaFeed(${'$'}instagramToken: String!, ${'$'}cursor: String) {
        |  instagramUser(token: ${'$'}instagramToken) {
        |    __typename
        |    mediaFeed(after: ${'$'}cursor) {
        |      __typename
        |      items {
        |        __typename
        |        ...InstagramMediaItemDetails
        |      }
        |      nextCursor
        |    }
        |  }
        |}
        |fragment InstagramMediaItemDetails on InstagramMediaItem {
        |  __typename
        |  id
        |  mediaUrl
        |  timestamp
        |}
        """.trimMargin()
        )

        /**
         * This name must match the operation name declared in QUERY_DOCUMENT.
         */
        val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String = "InstagramUserMediaFeed"
        }
    }
}
