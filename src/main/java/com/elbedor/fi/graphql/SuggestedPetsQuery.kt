/*
 * Defines the SuggestedPets GraphQL query for the Apollo client: it holds an optional category
 * filter, turns it into request variables, and maps the JSON response into a tree of immutable
 * data classes. composeRequestBody builds a request by passing this object, its variables and the
 * minified QUERY_DOCUMENT to OperationRequestBodyComposer. parse hands a response to
 * SimpleOperationResponseParser, which reaches Data.invoke through responseFieldMapper. Each
 * nested class pairs a companion RESPONSE_FIELDS array with an invoke that reads fields by index
 * and a marshaller that writes them back in the same order. Parsing goes from Data to
 * SuggestedPets, SuggestionCategory and SuggestedPet, then into the SuggestedPetProfile fragment.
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
import com.apollographql.apollo.api.internal.ResponseWriter
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.elbedor.fi.graphql.fragment.SuggestedPetProfile
import com.elbedor.fi.graphql.type.SuggestedPetCategoryType
import java.io.IOException
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * categoryTypes defaults to Input.absent(), so the variable is left out of the request entirely. A
 * defined Input is sent as given, even when it holds null.
 */
data class SuggestedPetsQuery(
  val categoryTypes: Input<List<SuggestedPetCategoryType>> = Input.absent()
) : Query<SuggestedPetsQuery.Data, SuggestedPetsQuery.Data, Operation.Variables> {
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  override fun variables(): Operation.Variables = variables

  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      // Checking defined is what separates an absent filter, which leaves no key, from an explicit
      // null, which puts a null value under the key.
      if (categoryTypes.defined) {
        put("categoryTypes", categoryTypes.value)
      }
    }

    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
      if (categoryTypes.defined) {
        // With a null list, writeList gets null and writes the variable as null rather than
        // skipping it.
        writer.writeList("categoryTypes", categoryTypes.value?.let { value ->
          InputFieldWriter.ListWriter { listItemWriter ->
            value.forEach {
              // Each enum goes on the wire as its rawValue string, in list order, so two
              // categories become a two-element string array.
              listItemWriter.writeString(it.rawValue)
            }
          }
        })
      }
    }
  }

  /**
   * The operation's data type and its wrapper type are both Data, so the parsed value is returned
   * unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  /**
   * This is the parsing entry point: the response parser calls this mapper with a reader
   * positioned at the data object.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { Data(it) }

  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * The ByteString overload copies the bytes into an okio Buffer and reuses the BufferedSource
   * path.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * Without explicit adapters, ScalarTypeAdapters.DEFAULT is used, so only built-in scalar
   * handling applies.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * The two flags set autoPersistQueries to false and withQueryDocument to true, as named in the
   * three-argument overload. The full query text is always sent along with the operation ID.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString
      = OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  override fun composeRequestBody(): ByteString = OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

  override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean,
      scalarTypeAdapters: ScalarTypeAdapters): ByteString
      = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

  data class Data(
    val suggestedPets: SuggestedPets
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], suggestedPets.marshaller())
    }

    companion object {
      /**
       * The arguments map binds the field's categoryTypes argument to the variable of the same
       * name. The false flag marks the field as not optional.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("suggestedPets", "suggestedPets", mapOf<String, Any>(
            "categoryTypes" to mapOf<String, Any>(
                "kind" to "Variable",
                "variableName" to "categoryTypes"
              )
          ), false, null)
      )

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { Data(it) }

      operator fun invoke(reader: ResponseReader): Data {
        // The !! makes a null or missing suggestedPets throw a NullPointerException, so parsing
        // fails instead of producing a Data.
        val suggestedPets = reader.readObject<SuggestedPets>(RESPONSE_FIELDS[0]) {
          SuggestedPets.invoke(it)
        }!!

        return Data(
          suggestedPets = suggestedPets
        )
      }
    }
  }

  /**
   * The __typename default only applies when an instance is built directly; invoke always passes
   * the value read from the response.
   */
  data class SuggestedPets(
    val __typename: String = "SuggestedPetResult",
    val suggestionCategories: List<SuggestionCategory>
  ) {
    /**
     * Fields are written by the same RESPONSE_FIELDS indices that invoke reads, so a marshalled
     * object can be read back by invoke.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeList(RESPONSE_FIELDS[1], suggestionCategories) { value, listItemWriter ->
        value?.forEach { value ->
          listItemWriter.writeObject(value.marshaller())
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forList("suggestionCategories", "suggestionCategories", null, false, null)
      )

      fun Mapper(): ResponseFieldMapper<SuggestedPets> = ResponseFieldMapper {
          SuggestedPets(it) }

      operator fun invoke(reader: ResponseReader): SuggestedPets {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // readList yields a nullable list of nullable items. The outer !! rejects a null list, and
        // map { it!! } throws on any null element. An empty list passes as an empty list.
        val suggestionCategories = reader.readList<SuggestionCategory>(RESPONSE_FIELDS[1]) { reader
            ->
          reader.readObject<SuggestionCategory> {
            SuggestionCategory.invoke(it)
          }
        }!!.map { it!! }

        return SuggestedPets(
          __typename = __typename,
          suggestionCategories = suggestionCategories
        )
      }
    }
  }

  data class SuggestionCategory(
    val __typename: String = "SuggestedPetFeed",
    val type: SuggestedPetCategoryType,
    val suggestedPets: List<SuggestedPet>
  ) {
    /**
     * type is written back as its rawValue into the field that invoke reads as a string.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeString(RESPONSE_FIELDS[1], type.rawValue)
      writer.writeList(RESPONSE_FIELDS[2], suggestedPets) { value, listItemWriter ->
        value?.forEach { value ->
          listItemWriter.writeObject(value.marshaller())
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forEnum("type", "type", null, false, null),
        ResponseField.forList("suggestedPets", "suggestedPets", null, false, null)
      )

      fun Mapper(): ResponseFieldMapper<SuggestionCategory> = ResponseFieldMapper {
          SuggestionCategory(it) }

      operator fun invoke(reader: ResponseReader): SuggestionCategory {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // The enum field is read as a plain string here and becomes a SuggestedPetCategoryType
        // only when the object is built below.
        val type = reader.readString(RESPONSE_FIELDS[1])!!
        val suggestedPets = reader.readList<SuggestedPet>(RESPONSE_FIELDS[2]) { reader ->
          reader.readObject<SuggestedPet> {
            SuggestedPet.invoke(it)
          }
        }!!.map { it!! }

        return SuggestionCategory(
          __typename = __typename,
          type = SuggestedPetCategoryType.Companion.safeValueOf(type),
          suggestedPets = suggestedPets
        )
      }
    }
  }

  data class SuggestedPet(
    val __typename: String = "SuggestedPet",
    val fragments: Fragments
  ) {
    /**
     * Fragment fields go into this same writer rather than a nested object, mirroring invoke,
     * which hands Fragments the same reader.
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

      fun Mapper(): ResponseFieldMapper<SuggestedPet> = ResponseFieldMapper {
          SuggestedPet(it) }

      operator fun invoke(reader: ResponseReader): SuggestedPet {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // Fragments reads from the same reader because the fragment's fields sit beside __typename
        // at the same JSON level.
        val fragments = Fragments.invoke(reader)

        return SuggestedPet(
          __typename = __typename,
          fragments = fragments
        )
      }
    }

    data class Fragments(
      val suggestedPetProfile: SuggestedPetProfile
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(suggestedPetProfile.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper {
            Fragments(it) }

        operator fun invoke(reader: ResponseReader): Fragments {
          // The !! makes parsing throw if the SuggestedPetProfile fragment yields null.
          val suggestedPetProfile = reader.readFragment<SuggestedPetProfile>(RESPONSE_FIELDS[0]) {reader
              ->
            SuggestedPetProfile.invoke(reader)
          }!!

          return Fragments(
            suggestedPetProfile = suggestedPetProfile
          )
        }
      }
    }
  }

  companion object {
    /**
     * operationId returns this constant. It is sent in the request body together with the query
     * text.
     */
    const val OPERATION_ID: String =
        "89ea4e83419a3f7bed1dfb1fd5c66ba368a13d90be98362927cb1a1856ba5087"

    /**
     * Minified once, when the companion is initialised. The fragment definitions are appended
     * because the query spreads SuggestedPetProfile, which spreads the others, and the server
     * needs every spread fragment defined in the same document. ${'$'} yields a literal dollar
     * sign, since a bare $ would start a Kotlin string template.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          "query SuggestedPets(${'$'}categoryTypes: [SuggestedPetCategoryType!]) {\n"
          + "  suggestedPets(categoryTypes: ${'$'}categoryTypes) {\n"
          + "    __typename\n"
          + "    suggestionCategories {\n"
          + "      __typename\n"
          + "      type\n"
          + "      suggestedPets {\n"
          + "        __typename\n"
          + "        ...SuggestedPetProfile\n"
          + "      }\n"
          + "    }\n"
          + "  }\n"
          + "}\n"
          + "fragment SuggestedPetProfile on SuggestedPet {\n"
          + "  __typename\n"
          + "  strangerPet {\n"
          + "    __typename\n"
          + "    ...StrangerPetProfile\n"
          + "  }\n"
          + "  suggestionContextString\n"
          + "}\n"
          + "fragment StrangerPetProfile on StrangerPet {\n"
          + "  __typename\n"
          + "  ...BasePetProfile\n"
          + "  followStatus\n"
          + "}\n"
          + "fragment BasePetProfile on BasePet {\n"
          + "  __typename\n"
          + "  id\n"
          + "  name\n"
          + "  homeCityState\n"
          + "  yearOfBirth\n"
          + "  monthOfBirth\n"
          + "  dayOfBirth\n"
          + "  gender\n"
          + "  weight\n"
          + "  isPurebred\n"
          + "  breed {\n"
          + "    __typename\n"
          + "    ...BreedDetails\n"
          + "  }\n"
          + "  photos {\n"
          + "    __typename\n"
          + "    first {\n"
          + "      __typename\n"
          + "      ...PhotoDetails\n"
          + "    }\n"
          + "  }\n"
          + "  instagramHandle\n"
          + "  fiHandle\n"
          + "}\n"
          + "fragment BreedDetails on Breed {\n"
          + "  __typename\n"
          + "  id\n"
          + "  name\n"
          + "}\n"
          + "fragment PhotoDetails on Photo {\n"
          + "  __typename\n"
          + "  id\n"
          + "  liked\n"
          + "  likeCount\n"
          + "  comments {\n"
          + "    __typename\n"
          + "    totalCount\n"
          + "  }\n"
          + "  caption\n"
          + "  date\n"
          + "  image {\n"
          + "    __typename\n"
          + "    id\n"
          + "    fullSize\n"
          + "    nearestResized(width: 800, height: 800)\n"
          + "    thumbnail: nearestResized(width: 200, height: 200)\n"
          + "  }\n"
          + "  externalLink\n"
          + "  pet {\n"
          + "    __typename\n"
          + "    id\n"
          + "    name\n"
          + "    homeCityState\n"
          + "  }\n"
          + "  poster {\n"
          + "    __typename\n"
          + "    ... on StrangerUser {\n"
          + "      id\n"
          + "      name: firstName\n"
          + "      profilePicture {\n"
          + "        __typename\n"
          + "        fullSize\n"
          + "      }\n"
          + "    }\n"
          + "    ... on ExternalUser {\n"
          + "      id\n"
          + "      name\n"
          + "      profilePicture {\n"
          + "        __typename\n"
          + "        fullSize\n"
          + "      }\n"
          + "    }\n"
          + "  }\n"
          + "}"
        )

    /**
     * The returned name matches the operation name declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "SuggestedPets"
    }
  }
}
