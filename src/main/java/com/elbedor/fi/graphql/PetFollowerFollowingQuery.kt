/*
 * Defines a GraphQL query that fetches one pet by id, along with its followers and following
 * feeds, and turns the reply into typed Kotlin objects. A caller builds the query with a pet id,
 * and variables() and composeRequestBody() put that id and the minified document into the request
 * body. parse() reads the reply through SimpleOperationResponseParser, which reaches Data.invoke
 * through responseFieldMapper(). Reading goes top-down: Data reads strangerPet, StrangerPet reads
 * its scalars and then the two feed objects, and each feed hands the same reader to its Fragments
 * to read StrangerPetFeedDetails. Each marshaller() walks the same RESPONSE_FIELDS arrays in the
 * same order to write the objects back out.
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
import com.elbedor.fi.graphql.fragment.StrangerPetFeedDetails
import com.elbedor.fi.graphql.type.CustomType
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * The single argument petId is the only input, and as a data class two queries with the same petId
 * compare equal. Data is used both as the parsed type and as the wrapped type, which is why
 * wrapData can return its argument.
 */
data class PetFollowerFollowingQuery(
  val petId: String
) : Query<PetFollowerFollowingQuery.Data, PetFollowerFollowingQuery.Data, Operation.Variables> {
  /**
   * Returns the fixed OPERATION_ID from the companion, so every instance reports the same id
   * whatever its petId.
   */
  override fun operationId(): String = OPERATION_ID

  /**
   * Returns the already minified document, so minification runs once per class load rather than
   * per request.
   */
  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // A fresh map is built on each call, so a caller that changes the returned map does not affect
    // later calls.
    override fun valueMap(): Map<String, Any?> {
      val result = mutableMapOf<String, Any?>()
      // The key must match the $petId variable declared in QUERY_DOCUMENT and the variableName
      // used in Data's argument map, or the server and reader would not bind it.
      result["petId"] = this@PetFollowerFollowingQuery.petId
      return result
    }

    // Writes petId as the ID custom scalar, so the ScalarTypeAdapters passed to composeRequestBody
    // decide how the string is encoded.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
      writer.writeCustom("petId", CustomType.ID, this@PetFollowerFollowingQuery.petId)
    }
  }

  override fun variables(): Operation.Variables = variables

  /**
   * A new mapper is returned on each call; it delegates to Data.invoke, the entry point of the
   * whole read chain.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = object : ResponseFieldMapper<Data> {
    override fun map(responseReader: ResponseReader): Data = Data.invoke(responseReader)
  }

  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Wraps the bytes in an okio Buffer so the ByteString overloads share the BufferedSource path
   * and its parser.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * The overloads without adapters fall back to ScalarTypeAdapters.DEFAULT, which is used when no
   * custom scalar mapping is registered.
   */
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * Always sends the full query text and turns off automatic persisted queries; only the
   * three-argument overload lets a caller change those flags.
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
   * Returns the data unchanged, since the raw response type and the exposed type are both Data.
   */
  override fun wrapData(data: Data?): Data? = data

  /**
   * Root of the reply; strangerPet is nullable because its field is declared optional.
   */
  data class Data(
    val strangerPet: StrangerPet?
  ) : Operation.Data {
    /**
     * A null strangerPet passes a null marshaller, so the field is written as null rather than
     * skipped.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], strangerPet?.marshaller())
    }

    companion object {
      /**
       * The argument map records that strangerPet's id argument comes from the petId variable.
       * optional = true lets a missing pet read as null instead of failing.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject(
          responseName = "strangerPet",
          fieldName = "strangerPet",
          arguments = mapOf(
            "id" to mapOf(
              "kind" to "Variable",
              "variableName" to "petId"
            )
          ),
          optional = true,
          conditions = null
        )
      )

      /**
       * The lambda receives a nested reader scoped to the strangerPet object. When the field is
       * null, readObject returns null and StrangerPet.invoke is not called.
       */
      operator fun invoke(reader: ResponseReader): Data = Data(
        strangerPet = reader.readObject<StrangerPet>(RESPONSE_FIELDS[0]) { reader ->
            StrangerPet.invoke(reader)
        }
      )

      /**
       * Mapper() builds a standalone mapper for callers that need only this type; it reads exactly
       * as invoke does.
       */
      fun Mapper(): ResponseFieldMapper<Data> = object : ResponseFieldMapper<Data> {
        override fun map(responseReader: ResponseReader): Data = Data.invoke(responseReader)
      }
    }
  }

  /**
   * __typename defaults to "StrangerPet" for objects built by hand; objects read from a reply take
   * whatever string the server sent.
   */
  data class StrangerPet(
    val __typename: String = "StrangerPet",
    val id: String,
    val name: String,
    val followers: Followers,
    val following: Following
  ) {
    /**
     * The writes follow RESPONSE_FIELDS index order 0 to 4, so any change to the array has to be
     * mirrored here and in invoke.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The cast is needed because the array is typed as plain ResponseField, while writeCustom
      // and readCustomType take a CustomTypeField; index 1 is built with forCustomType, so the
      // cast holds.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeString(RESPONSE_FIELDS[2], name)
      writer.writeObject(RESPONSE_FIELDS[3], followers.marshaller())
      writer.writeObject(RESPONSE_FIELDS[4], following.marshaller())
    }

    companion object {
      /**
       * All five fields are non-optional, which is why invoke asserts each read result with !!.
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
        ),
        ResponseField.forString(
          responseName = "name",
          fieldName = "name",
          arguments = null,
          optional = false,
          conditions = null
        ),
        ResponseField.forObject(
          responseName = "followers",
          fieldName = "followers",
          arguments = null,
          optional = false,
          conditions = null
        ),
        ResponseField.forObject(
          responseName = "following",
          fieldName = "following",
          arguments = null,
          optional = false,
          conditions = null
        )
      )

      /**
       * Each !! throws a NullPointerException if the reply lacks a field or sends null, so a
       * partial strangerPet fails the whole parse instead of yielding a half-filled object.
       */
      operator fun invoke(reader: ResponseReader): StrangerPet = StrangerPet(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
        name = reader.readString(RESPONSE_FIELDS[2])!!,
        followers = reader.readObject<Followers>(RESPONSE_FIELDS[3]) { reader ->
            Followers.invoke(reader)
        }!!,
        following = reader.readObject<Following>(RESPONSE_FIELDS[4]) { reader ->
            Following.invoke(reader)
        }!!
      )

      fun Mapper(): ResponseFieldMapper<StrangerPet> = object : ResponseFieldMapper<StrangerPet> {
        override fun map(responseReader: ResponseReader): StrangerPet = StrangerPet.invoke(responseReader)
      }
    }
  }

  /**
   * Holds the followers feed, with the shared StrangerPetFeedDetails fragment as its only content
   * besides __typename.
   */
  data class Followers(
    val __typename: String = "StrangerPetFeed",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The fragment writes into the same writer, so its fields land beside __typename in one
      // object rather than under a nested key.
      fragments.marshaller().marshal(writer)
    }

    /**
     * Wrapper so the fragment data stays apart from the type's own fields while both are read from
     * the same JSON object.
     */
    data class Fragments(
      val strangerPetFeedDetails: StrangerPetFeedDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(strangerPetFeedDetails.marshaller())
      }

      companion object {
        /**
         * A fragment entry keyed on __typename; with no type conditions it is read for every feed
         * object.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment(
            responseName = "__typename",
            fieldName = "__typename",
            conditions = null
          )
        )

        /**
         * readFragment passes the current reader to StrangerPetFeedDetails.invoke. The !! fails
         * the parse if that returns null.
         */
        operator fun invoke(reader: ResponseReader): Fragments = Fragments(
          strangerPetFeedDetails = reader.readFragment<StrangerPetFeedDetails>(RESPONSE_FIELDS[0]) { reader ->
              StrangerPetFeedDetails.invoke(reader)
          }!!
        )

        fun Mapper(): ResponseFieldMapper<Fragments> = object : ResponseFieldMapper<Fragments> {
          override fun map(responseReader: ResponseReader): Fragments = Fragments.invoke(responseReader)
        }
      }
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
       * Fragments.invoke gets the same reader rather than a nested one, because the fragment
       * fields sit in the same object as __typename.
       */
      operator fun invoke(reader: ResponseReader): Followers = Followers(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        fragments = Fragments.invoke(reader)
      )

      fun Mapper(): ResponseFieldMapper<Followers> = object : ResponseFieldMapper<Followers> {
        override fun map(responseReader: ResponseReader): Followers = Followers.invoke(responseReader)
      }
    }
  }

  /**
   * Same shape and reading path as Followers, but for the following feed; keeping it a separate
   * type lets the two feeds be told apart by type.
   */
  data class Following(
    val __typename: String = "StrangerPetFeed",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val strangerPetFeedDetails: StrangerPetFeedDetails
    ) {
      /**
       * As in Followers, the fragment's fields are written flat into the feed object.
       */
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(strangerPetFeedDetails.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment(
            responseName = "__typename",
            fieldName = "__typename",
            conditions = null
          )
        )

        /**
         * Reads the same fragment from the following object with the same reader; a null result
         * fails the parse.
         */
        operator fun invoke(reader: ResponseReader): Fragments = Fragments(
          strangerPetFeedDetails = reader.readFragment<StrangerPetFeedDetails>(RESPONSE_FIELDS[0]) { reader ->
              StrangerPetFeedDetails.invoke(reader)
          }!!
        )

        fun Mapper(): ResponseFieldMapper<Fragments> = object : ResponseFieldMapper<Fragments> {
          override fun map(responseReader: ResponseReader): Fragments = Fragments.invoke(responseReader)
        }
      }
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
       * __typename is read first through index 0, then the fragment from the same reader.
       */
      operator fun invoke(reader: ResponseReader): Following = Following(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        fragments = Fragments.invoke(reader)
      )

      fun Mapper(): ResponseFieldMapper<Following> = object : ResponseFieldMapper<Following> {
        override fun map(responseReader: ResponseReader): Following = Following.invoke(responseReader)
      }
    }
  }

  companion object {
    /**
     * A fixed identifier string returned by operationId() for every instance.
     */
    const val OPERATION_ID: String =
        "0bc647aa3219e25eb69eddb0578f71e5e9cff5782f62fedb42a1defec1f49637"

    /**
     * trimMargin strips the leading | margins, and ${'$'} yields a literal dollar sign, because a
     * bare $petId would start a Kotlin string template. The document carries every fragment it
     * spreads, down to BreedDetails and PhotoDetails, because a query text must define each
     * fragment it uses.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
      """
      |query PetFollowerFollowing(${'$'}petId: ID!) {
      |  strangerPet(id: ${'$'}petId) {
      |    __typename
      |    id
      |    name
      |    followers {
      |      __typename
      |      ...StrangerPetFeedDetails
      |    }
      |    following {
      |      __typename
      |      ...StrangerPetFeedDetails
      |    }
      |  }
      |}
      |fragment StrangerPetFeedDetails on StrangerPetFeed {
      |  __typename
      |  strangerPets {
      |    __typename
      |    ...StrangerPetProfile
      |  }
      |  totalCount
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
     * Gives the name PetFollowerFollowing, matching the query keyword in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "PetFollowerFollowing"
    }
  }
}
