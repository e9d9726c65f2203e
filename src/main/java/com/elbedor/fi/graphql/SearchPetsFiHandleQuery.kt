/*
 * Defines a GraphQL query that searches pets by a handle string and turns the server's JSON reply
 * into typed Kotlin objects. An instance holds the optional query input. Its variables object
 * feeds that input into the request body built by OperationRequestBodyComposer. The parse
 * overloads all end in SimpleOperationResponseParser, which reads the reply through Data.Mapper,
 * then SearchFiHandle, then each Pet and its Fragments, where StrangerPetProfile reads the profile
 * fields. The marshaller methods walk the same tree the other way to write the data back out.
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
import com.elbedor.fi.graphql.fragment.StrangerPetProfile
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * The query input defaults to Input.absent(). In that case the request carries no query variable
 * at all, which is not the same as sending an explicit null.
 */
data class SearchPetsFiHandleQuery(
  val query: Input<String> = Input.absent()
) : Query<SearchPetsFiHandleQuery.Data, SearchPetsFiHandleQuery.Data, Operation.Variables> {
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  override fun variables(): Operation.Variables = variables

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = Data.Mapper()

  /**
   * The raw and wrapped data types are both Data, so wrapping returns the value unchanged.
   */
  override fun wrapData(`data`: Data?): Data? = data

  override fun parse(source: BufferedSource,
      scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * The bytes are written into an okio Buffer so that parsing always runs through the
   * BufferedSource overload.
   */
  override fun parse(
    byteString: ByteString,
    scalarTypeAdapters: ScalarTypeAdapters
  ): Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * Both overloads without an adapter argument use ScalarTypeAdapters.DEFAULT, so custom scalar
   * mappings apply only when they are passed in explicitly.
   */
  override fun parse(source: BufferedSource): Response<Data> =
      parse(source, ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> =
      parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * With autoPersistQueries false and withQueryDocument true, the body always carries the full
   * query text.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(
    operation = this,
    autoPersistQueries = false,
    withQueryDocument = true,
    scalarTypeAdapters = scalarTypeAdapters
  )

  override fun composeRequestBody(): ByteString =
      OperationRequestBodyComposer.compose(
    operation = this,
    autoPersistQueries = false,
    withQueryDocument = true,
    scalarTypeAdapters = ScalarTypeAdapters.DEFAULT
  )

  /**
   * The caller's flags go straight to the composer, so this is the only overload that can leave
   * the document text out or request persisted queries.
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

  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> {
      val result = mutableMapOf<String, Any?>()
      // A key is added only for a defined input. An absent query yields an empty map, while a
      // defined null yields a "query" entry mapped to null.
      if (query.defined) {
        result["query"] = query.value
      }
      return result
    }

    // The marshaller uses the same defined check as valueMap, so the JSON variables and the value
    // map always agree on whether "query" is present.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
      if (query.defined) {
        writer.writeString("query", query.value)
      }
    }

  }

  data class Data(
    val searchFiHandle: SearchFiHandle
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], searchFiHandle.marshaller())
    }

    companion object {
      /**
       * The searchFiHandle argument refers to the query variable rather than to a literal value,
       * so the server fills it in at execution time. The false flag marks the field as non-null.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject(
          "searchFiHandle", "searchFiHandle", mapOf<String, Any>(
              "query" to mapOf<String, Any>(
                  "kind" to "Variable",
                  "variableName" to "query"
              )
          ), false, null)
          )

      /**
       * The !! turns a missing or null searchFiHandle object into a NullPointerException during
       * parsing, matching the non-null declaration.
       */
      operator fun invoke(reader: ResponseReader): Data = reader.run {
        Data(
          searchFiHandle = reader.readObject<SearchFiHandle>(RESPONSE_FIELDS[0]) { reader ->
            SearchFiHandle(reader)
          }!!
        )
      }

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { reader ->
        Data(reader)
      }
    }
  }

  data class SearchFiHandle(
    val __typename: String = "SearchFiHandleResult",
    val pets: List<Pet>
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // Each pet is written as a nested object through its own marshaller. The callback receives
      // the list as nullable, hence the safe call.
      writer.writeList(RESPONSE_FIELDS[1], pets) { value, listItemWriter ->
        value?.forEach {
          listItemWriter.writeObject(it.marshaller())
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forList("pets", "pets", null, false, null)
          )

      /**
       * The first !! rejects a missing pets list, and map { it!! } rejects any null element, so
       * both cases throw instead of yielding a partial list. For a reply holding two pet objects,
       * the result is a two-element list, each built by Pet.invoke.
       */
      operator fun invoke(reader: ResponseReader): SearchFiHandle = reader.run {
        SearchFiHandle(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          pets = reader.readList<Pet>(RESPONSE_FIELDS[1]) { reader ->
            reader.readObject<Pet> { reader ->
              Pet(reader)
            }
          }!!.map { it!! }
        )
      }

      fun Mapper(): ResponseFieldMapper<SearchFiHandle> = ResponseFieldMapper { reader ->
        SearchFiHandle(reader)
      }
    }
  }

  data class Pet(
    val __typename: String = "StrangerPet",
    val fragments: Fragments
  ) {
    /**
     * The pet's __typename is written first. The fragment marshaller then writes the profile
     * fields onto the same writer, so both land in one flat object.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
          )

      /**
       * Fragments reads from the same reader as the Pet, because the fragment's fields sit in the
       * same JSON object as __typename.
       */
      operator fun invoke(reader: ResponseReader): Pet = reader.run {
        Pet(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          fragments = Fragments(reader)
        )
      }

      fun Mapper(): ResponseFieldMapper<Pet> = ResponseFieldMapper { reader ->
        Pet(reader)
      }
    }

    data class Fragments(
      val strangerPetProfile: StrangerPetProfile
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(strangerPetProfile.marshaller())
      }

      companion object {
        /**
         * The single fragment entry is declared under the __typename key with no type conditions.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
            )

        /**
         * The !! makes a null StrangerPetProfile result fail parsing instead of producing a Pet
         * without a profile.
         */
        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          Fragments(
            strangerPetProfile = reader.readFragment<StrangerPetProfile>(RESPONSE_FIELDS[0]) {
                reader -> StrangerPetProfile(reader) }!!
          )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { reader ->
          Fragments(reader)
        }
      }
    }
  }

  companion object {
    /**
     * Returned by operationId() as the fixed identifier of this operation.
     */
    const val OPERATION_ID: String =
        "e8d33656fc6aa3603ed9a9a937389ee18d500fbe947283d9260cb914c19937be"

    /**
     * The query text and every fragment it references are minified once, when the companion
     * initializes; trimMargin strips the | prefixes first. The nested fragments pull breed, first
     * photo and poster fields. The same image is requested at 800 and at 200 pixels through the
     * thumbnail alias.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
        |query SearchPetsFiHandle(${'$'}query: String) {
        |  searchFiHandle(query: ${'$'}query) {
        |    __typename
        |    pets {
        |      __typename
        |      ...StrangerPetProfile
        |    }
        |  }
        |}
        |fragment StrangerPetProfile on StrangerPet {
        |  __typename
        |  ...BasePetProfile
        |  followStatus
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
        """.trimMargin()
        )

    /**
     * The value returned by name(). It matches the operation name declared at the head of
     * QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "SearchPetsFiHandle"
    }
  }
}
