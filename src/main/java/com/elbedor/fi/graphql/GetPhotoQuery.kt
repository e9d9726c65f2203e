/*
 * Describes one GraphQL query that fetches a single photo by its id for an Apollo client.
 * GetPhotoQuery supplies the minified query text, the operation name and ID, and one `id`
 * variable, which is written as the ID custom scalar. When a response is parsed,
 * SimpleOperationResponseParser calls responseFieldMapper to build Data. Data reads the nullable
 * `photo` object, and Photo reads `__typename` and then passes the same reader to Fragments, which
 * builds the PhotoDetails fragment. Each marshaller walks the same tree in the same order to write
 * the objects back out.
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
import com.elbedor.fi.graphql.fragment.PhotoDetails
import com.elbedor.fi.graphql.type.CustomType

import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * The query's only input is id, and as a data class, two queries with equal ids compare equal.
 */
data class GetPhotoQuery(val id: String) : Query<GetPhotoQuery.Data, GetPhotoQuery.Data, Operation.Variables> {

    @Transient
    private val variables : Operation.Variables = object: Operation.Variables() {
        override fun valueMap(): Map<String, Any> {
            // The map holds exactly one entry, `id` mapped to the query's id, and LinkedHashMap
            // keeps its insertion order.
            val result = LinkedHashMap<String, Any>()
            result["id"] = id
            return result
        }

        override fun marshaller(): InputFieldMarshaller {
            return InputFieldMarshaller {
                // Writing id as CustomType.ID lets the scalar adapter registered for ID encode it,
                // instead of plain string handling.
                it.writeCustom("id", CustomType.ID, id)
            }
        }
    }

    override fun queryDocument(): String {
        return QUERY_DOCUMENT
    }

    override fun variables(): Operation.Variables {
        return variables
    }

    override fun name(): OperationName {
        return OPERATION_NAME
    }

    /**
     * The response parser calls this mapper on the response's data object, which builds Data
     * through Data.invoke.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> {
        return ResponseFieldMapper { reader ->
            Data(reader)
        }
    }

    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> {
        return SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
    }

    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> {
        // Wraps the bytes in an okio Buffer so that the BufferedSource overload does the parsing.
        return parse(Buffer().write(byteString), scalarTypeAdapters)
    }

    /**
     * The overloads that take no adapters use ScalarTypeAdapters.DEFAULT.
     */
    override fun parse(source: BufferedSource): Response<Data> {
        return parse(source, ScalarTypeAdapters.DEFAULT)
    }

    override fun parse(byteString: ByteString): Response<Data> {
        return parse(byteString, ScalarTypeAdapters.DEFAULT)
    }

    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString {
        // Builds a body with autoPersistQueries off and the query document included, the same as
        // calling the three-argument overload with false and true.
        return OperationRequestBodyComposer.compose(this , false, true, scalarTypeAdapters)
    }

    override fun composeRequestBody(): ByteString {
        return OperationRequestBodyComposer.compose(this , false, true, ScalarTypeAdapters.DEFAULT)
    }

    override fun composeRequestBody(
        autoPersistQueries: Boolean,
        withQueryDocument: Boolean,
        scalarTypeAdapters: ScalarTypeAdapters
    ): ByteString {
        return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)
    }

    override fun operationId(): String {
        return OPERATION_ID
    }

    /**
     * Data is both the operation's data type and its wrapped type, so it is returned unchanged.
     */
    override fun wrapData(data: Data?): Data? {
        return data
    }



    companion object {
        /**
         * The value operationId() returns, which identifies this query when request bodies are
         * composed with autoPersistQueries.
         */
        const val OPERATION_ID = "1d3308d10fd0a15d1c2de7c79947fe5d94bf05d167325eb2a8e0d45874f2a735"

        /**
         * Minified once, when the companion object is initialised. The PhotoDetails fragment is
         * defined after the query so that the `...PhotoDetails` spread resolves. The image block
         * asks for nearestResized at 800 by 800 and again, aliased as thumbnail, at 200 by 200.
         * StrangerUser aliases firstName to name, so both poster types expose a name field.
         */
        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify("query GetPhoto(\$id: ID!) {\n" +
            "  photo(id: \$id) {\n" +
            "    __typename\n" +
            "    ...PhotoDetails\n" +
            "  }\n" +
            "}\n" +
            "fragment PhotoDetails on Photo {\n" +
            "  __typename\n" +
            "  id\n" +
            "  liked\n" +
            "  likeCount\n" +
            "  comments {\n" +
            "    __typename\n" +
            "    totalCount\n" +
            "  }\n" +
            "  caption\n" +
            "  date\n" +
            "  image {\n" +
            "    __typename\n" +
            "    id\n" +
            "    fullSize\n" +
            "    nearestResized(width: 800, height: 800)\n" +
            "    thumbnail: nearestResized(width: 200, height: 200)\n" +
            "  }\n" +
            "  externalLink\n" +
            "  pet {\n" +
            "    __typename\n" +
            "    id\n" +
            "    name\n" +
            "    homeCityState\n" +
            "  }\n" +
            "  poster {\n" +
            "    __typename\n" +
            "    ... on StrangerUser {\n" +
            "      id\n" +
            "      name: firstName\n" +
            "      profilePicture {\n" +
            "        __typename\n" +
            "        fullSize\n" +
            "      }\n" +
            "    }\n" +
            "    ... on ExternalUser {\n" +
            "      id\n" +
            "      name\n" +
            "      profilePicture {\n" +
            "        __typename\n" +
            "        fullSize\n" +
            "      }\n" +
            "    }\n" +
            "  }\n" +
            "}")

        val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String {
                return "GetPhoto"
            }
        }
    }

    /**
     * One photo result, made of its __typename and the fields grouped under Fragments.
     */
    data class Photo(
        val __typename : String = "Photo",
        val fragments: Fragments
    ) {

        fun marshaller() : ResponseFieldMarshaller {
            return ResponseFieldMarshaller {
                // Writes __typename before the fragment fields, the same order in which invoke
                // reads them.
                it.writeString(RESPONSE_FIELDS[0], __typename)
                fragments.marshaller().marshal(it)
            }
        }

        companion object  {

            private val RESPONSE_FIELDS : Array<ResponseField> = arrayOf(ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("__typename", "__typename", null, false, null)
            )

            operator fun invoke(reader: ResponseReader):Photo {
                // The field is declared non-optional, so !! throws if the reader returns null for
                // __typename.
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                // Fragments reads from this same reader, so the fragment's fields come from this
                // photo object and not from a nested one.
                val fragments = Fragments(reader)
                return Photo(__typename = __typename, fragments = fragments)
            }

            fun Mapper(): ResponseFieldMapper<Photo> {
                return ResponseFieldMapper {
                    invoke(it)
                }
            }
        }

        data class Fragments (
            val photoDetails: PhotoDetails
        ) {

            fun marshaller() : ResponseFieldMarshaller {
                return ResponseFieldMarshaller {
                    it.writeFragment(photoDetails.marshaller())
                }
            }

            companion object {

                private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forFragment("__typename", "__typename", null))

                operator fun invoke(reader: ResponseReader) : Fragments {
                    // The fragment is read through the __typename fragment field, and if the
                    // reader returns null, !! throws.
                    val photoDetails = reader.readFragment<PhotoDetails>(RESPONSE_FIELDS[0]) {
                        PhotoDetails.invoke(it)
                    }!!

                    return Fragments(photoDetails = photoDetails)
                }

                fun Mapper(): ResponseFieldMapper<Fragments> {
                    return ResponseFieldMapper {
                        invoke(it)
                    }
                }
            }
        }
    }

    data class Data(
        val photo: Photo?

    ) : Operation.Data {


        override fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller {
                // A null photo is written as a null object, which matches the nullable field in
                // the response.
                it.writeObject(RESPONSE_FIELDS[0], photo?.marshaller())
            }
        }

        companion object {
            /**
             * The photo field's id argument is a reference to the `id` variable rather than a
             * literal, so it takes the query's id. The `true` marks the field as optional.
             */
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forObject(
                    "photo", "photo", mapOf<String, Any>("id" to mapOf("kind" to "Variable", "variableName" to "id")), true, null)
            )

            operator fun invoke(reader: ResponseReader) : Data{
                // readObject yields null when the response has null for photo, which leaves
                // Data.photo null instead of failing.
                return Data(photo = reader.readObject<Photo>(RESPONSE_FIELDS[0]) {
                    Photo.invoke(it)
                }
                )
            }

            /**
             * Wraps invoke so that callers can get a ResponseFieldMapper for Data, as Photo and
             * Fragments do for their own types.
             */
            fun Mapper(): ResponseFieldMapper<Data> {
                return ResponseFieldMapper {
                    invoke(it)
                }
            }
        }

    }
}
