/*
 * Defines one GraphQL query that fetches a stranger pet by id together with its photo feed, and
 * turns the JSON reply into nested immutable data classes. The caller supplies only petId, which
 * the variables object exposes both as a plain map and through a marshaller that writes it into
 * the request body next to the minified QUERY_DOCUMENT. On the way back, parse hands the bytes to
 * SimpleOperationResponseParser, which uses responseFieldMapper to build Data, then StrangerPet,
 * Photos, First and Item, each reading by its own RESPONSE_FIELDS table. Each marshaller writes
 * the same fields back in that order, so the tables, the readers and the query text must change
 * together.
 */
package com.elbedor.fi.graphql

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
import com.elbedor.fi.graphql.fragment.PhotoDetails
import com.elbedor.fi.graphql.type.CustomType
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * As a data class whose constructor holds only petId, two queries for the same id are equal and
 * hash alike.
 */
data class StrangerPetPhotosQuery(val petId: String) : Query<StrangerPetPhotosQuery.Data, StrangerPetPhotosQuery.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // Builds a fresh map on every call with the single key petId, so callers may change the result
    // without touching the query.
    override fun valueMap(): Map<String, Any> {
      val _V = mutableMapOf<String, Any>()
      _V["petId"] = petId
      return _V
    }

    override fun marshaller(): InputFieldMarshaller {
      return object : InputFieldMarshaller {
        override fun marshal(writer: InputFieldWriter) {
          // Written as the ID custom scalar, so the ID adapter in the active ScalarTypeAdapters
          // decides how the string appears among the request variables.
          writer.writeCustom("petId", CustomType.ID, petId)
        }
      }
    }
  }

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * The parser calls this mapper on the reply's data object; everything below Data is built from
   * the same ResponseReader chain.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> {
    return object : ResponseFieldMapper<Data> {
      override fun map(responseReader: ResponseReader): Data {
        return Data(responseReader)
      }
    }
  }

  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> {
    // Wraps the bytes in an okio Buffer so the BufferedSource overload does the parsing; the two
    // overloads without adapters fall back to ScalarTypeAdapters.DEFAULT.
    val _source = Buffer().write(byteString);
    return parse(_source, scalarTypeAdapters)
  }

  override fun parse(source: BufferedSource): Response<Data> = parse(source,
      ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString,
      ScalarTypeAdapters.DEFAULT)

  /**
   * With autoPersistQueries false and withQueryDocument true, the full query text always travels
   * in the body; only the three-argument overload lets a caller change either flag.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(
      operation = this,
      autoPersistQueries = false,
      withQueryDocument = true,
      scalarTypeAdapters = scalarTypeAdapters
  )

  override fun composeRequestBody(): ByteString = OperationRequestBodyComposer.compose(
      operation = this,
      autoPersistQueries = false,
      withQueryDocument = true,
      scalarTypeAdapters = ScalarTypeAdapters.DEFAULT
  )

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
   * Returns the fixed OPERATION_ID constant.
   */
  override fun operationId(): String = OPERATION_ID

  /**
   * Data is both the parsed and the exposed type, so no wrapping is needed and null passes
   * through.
   */
  override fun wrapData(data: Data?): Data? = data

  /**
   * The photo feed: first may be absent, while items must be present and may not hold null
   * entries.
   */
  data class Photos(
    val __typename: String = "PhotoFeed",
    val first: First?,
    val items: List<Item>
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeObject(RESPONSE_FIELDS[1], first?.marshaller())
      // The list lambda receives a nullable list, hence the safe call; each element writes its own
      // object through its marshaller.
      writer.writeList(RESPONSE_FIELDS[2], items) {
        value, listItemWriter ->
        value?.forEach { marshaller ->
          listItemWriter.writeObject(marshaller.marshaller())
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("first", "first", null, true, null),
        ResponseField.forList("items", "items", null, false, null)
      )

      /**
       * readString(...)!! throws NullPointerException when __typename is missing; for items, a
       * null list or any null element also throws, because of the trailing !! and map { it!! }.
       */
      operator fun invoke(reader: ResponseReader): Photos = Photos(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          first = reader.readObject<First>(RESPONSE_FIELDS[1]) {
            reader -> First(reader)
          },
          items = reader.readList(RESPONSE_FIELDS[2]) {
            reader -> reader.readObject<Item> {
              reader -> Item(reader)
            }
          }!!.map{ it!! })

      fun Mapper(): ResponseFieldMapper<Photos> = object : ResponseFieldMapper<Photos> {
        override fun map(responseReader: ResponseReader): Photos = Photos(responseReader)
      }
    }
  }

  /**
   * One photo whose data lives entirely in the PhotoDetails fragment; only __typename is read
   * directly.
   */
  data class First(
    val __typename: String = "Photo",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The fragment is written into the same writer rather than as a nested object, so its fields
      // sit beside __typename in one JSON object.
      fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val photoDetails: PhotoDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
        writer ->
        writer.writeFragment(photoDetails.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * The !! makes PhotoDetails mandatory: a null fragment result throws NullPointerException
         * while the reply is read.
         */
        operator fun invoke(reader: ResponseReader): Fragments {
          val photoDetails = reader.readFragment<PhotoDetails>(RESPONSE_FIELDS[0]) {
            reader -> PhotoDetails(reader)
          }!!
          return Fragments(photoDetails = photoDetails)
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = object : ResponseFieldMapper<Fragments> {
          override fun map(responseReader: ResponseReader): Fragments = Fragments(responseReader)
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * Fragments is built from the same reader, so it reads the fragment fields from the very
       * object that holds __typename.
       */
      operator fun invoke(reader: ResponseReader): First = First(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          fragments = Fragments(reader)
      )

      fun Mapper(): ResponseFieldMapper<First> = object : ResponseFieldMapper<First> {
        override fun map(responseReader: ResponseReader): First = First(responseReader)
      }
    }
  }

  /**
   * Same shape as First, kept as its own class for elements of the items list; both must follow
   * any change to PhotoDetails.
   */
  data class Item(
    val __typename: String = "Photo",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val photoDetails: PhotoDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
        writer ->
        writer.writeFragment(photoDetails.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          val photoDetails = reader.readFragment<PhotoDetails>(RESPONSE_FIELDS[0]) {
            reader -> PhotoDetails(reader)
          }!!
          return Fragments(photoDetails = photoDetails)
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = object : ResponseFieldMapper<Fragments> {
          override fun map(responseReader: ResponseReader): Fragments = Fragments(responseReader)
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Item = Item(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          fragments = Fragments(reader)
      )

      fun Mapper(): ResponseFieldMapper<Item> = object : ResponseFieldMapper<Item> {
        override fun map(responseReader: ResponseReader): Item = Item(responseReader)
      }
    }
  }

  /**
   * The pet named by petId, with id, name and photos all required.
   */
  data class StrangerPet(
    val __typename: String = "StrangerPet",
    val id: String,
    /**
     * The pet's name
     */
    val name: String,
    val photos: Photos
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The cast holds because index 1 was built with forCustomType, and writeCustom accepts only
      // a CustomTypeField.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeString(RESPONSE_FIELDS[2], name)
      writer.writeObject(RESPONSE_FIELDS[3], photos.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forString("name", "name", null, false, null),
        ResponseField.forObject("photos", "photos", null, false, null)
      )

      /**
       * Every field is required: any null from the reader hits a !! and throws, so a partial pet
       * never becomes an object.
       */
      operator fun invoke(reader: ResponseReader): StrangerPet = StrangerPet(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
          name = reader.readString(RESPONSE_FIELDS[2])!!,
          photos = reader.readObject<Photos>(RESPONSE_FIELDS[3]) {
            reader -> Photos(reader)
          }!!
      )

      fun Mapper(): ResponseFieldMapper<StrangerPet> = object : ResponseFieldMapper<StrangerPet> {
        override fun map(responseReader: ResponseReader): StrangerPet = StrangerPet(responseReader)
      }
    }
  }

  /**
   * Root of the reply; strangerPet is declared nullable (true in its ResponseField), so an unknown
   * id yields a null pet instead of an exception.
   */
  data class Data(
    val strangerPet: StrangerPet?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      writer ->
      writer.writeObject(RESPONSE_FIELDS[0], strangerPet?.marshaller())
    }

    companion object {
      /**
       * The argument map says the id argument comes from the variable petId, matching
       * strangerPet(id: $petId) in the query text.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("strangerPet", "strangerPet", mapOf<String,
            Any>("id" to mapOf<String, Any>("kind" to "Variable", "variableName" to "petId")), true,
            null)
      )

      /**
       * No !! here, so a missing strangerPet stays null and the nested readers are not run.
       */
      operator fun invoke(reader: ResponseReader): Data = Data(
          strangerPet = reader.readObject<StrangerPet>(RESPONSE_FIELDS[0]) {
            reader -> StrangerPet(reader)
          }
      )

      fun Mapper(): ResponseFieldMapper<Data> = object : ResponseFieldMapper<Data> {
        override fun map(responseReader: ResponseReader): Data = Data(responseReader)
      }
    }
  }

  companion object {
    const val OPERATION_ID: String = "0f2d8e0bd340fe1904a682985bc757592dedc6bc8478e803ea3ea21b93bfa2b2"

    /**
     * ${'$'} yields a literal dollar sign inside the raw string, trimMargin strips the | prefixes,
     * and minify compacts the text before it is sent. The fragment's aliases, such as thumbnail
     * and name: firstName, change the JSON keys that PhotoDetails must read.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
      """
      |query StrangerPetPhotos(${'$'}petId: ID!) {
      |  strangerPet(id: ${'$'}petId) {
      |    __typename
      |    id
      |    name
      |    photos {
      |      __typename
      |      first {
      |        __typename
      |        ...PhotoDetails
      |      }
      |      items {
      |        __typename
      |        ...PhotoDetails
      |      }
      |    }
      |  }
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
     * Must stay equal to the operation name in QUERY_DOCUMENT, which is StrangerPetPhotos.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "StrangerPetPhotos"
    }
  }
}
