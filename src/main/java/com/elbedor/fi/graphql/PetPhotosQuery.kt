/*
 * Defines a GraphQL query that fetches one pet by id, together with its photo feed, and turns the
 * JSON reply into typed Kotlin objects. The query's variables supply petId two ways: as a plain
 * map, and through a marshaller that writes it as the ID custom scalar. composeRequestBody pairs
 * those variables with the minified document text. parse hands the reply bytes to
 * SimpleOperationResponseParser, which calls Data.invoke; that reader then calls the Pet, Photos,
 * First and Item readers in turn, each reading by index from its own RESPONSE_FIELDS array. Each
 * model's marshaller writes the same fields back out, and the photo fields are handed to the
 * PhotoDetails fragment.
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
 * As a data class, equality and hashCode depend only on petId, because variables is declared in
 * the body rather than in the constructor.
 */
data class PetPhotosQuery(val petId: String) : Query<PetPhotosQuery.Data, PetPhotosQuery.Data, Operation.Variables> {

  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // Builds a new mutable map on every call, holding the single entry petId.
    override fun valueMap(): Map<String, Any> {
      val result = mutableMapOf<String, Any>()
      result["petId"] = petId
      return result
    }

    // Writes petId as the ID custom scalar, so any adapter registered for CustomType.ID decides
    // its JSON form.
    override fun marshaller(): InputFieldMarshaller {
      return InputFieldMarshaller { writer ->
        writer.writeCustom("petId", CustomType.ID, petId)
      }
    }
  }

  /**
   * Returns the fixed hash held in OPERATION_ID, the same value for every petId.
   */
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * The parser calls this mapper to build Data from the root of the reply's data object.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { responseReader -> Data.invoke(responseReader) }

  override fun parse(source: BufferedSource,
      scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = SimpleOperationResponseParser.parse(source,
      this, scalarTypeAdapters)

  /**
   * Wraps the bytes in an okio Buffer and reuses the BufferedSource overload, so both inputs take
   * one parsing path.
   */
  override fun parse(byteString: ByteString,
      scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = parse(Buffer().write(byteString),
      scalarTypeAdapters)

  /**
   * Uses ScalarTypeAdapters.DEFAULT; a custom ID adapter applies only through the overloads that
   * take adapters.
   */
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * Sends the full query text and does not use persisted-query mode.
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

  /**
   * Lets the caller set both the persisted-query flag and the query-text flag; the other two
   * overloads fix them at false and true.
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
   * Returns its input unchanged, because Data serves as both the raw and the wrapped data type of
   * this query.
   */
  override fun wrapData(data: Data?): Data? = data

  /**
   * pet is nullable, so a reply in which the server returns no pet for the id still parses.
   */
  data class Data(
    val pet: Pet?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], pet?.marshaller())
    }

    companion object {
      /**
       * The pet field takes one argument, id, bound to the variable petId; the flag true marks the
       * field as optional.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("pet", "pet", mapOf<String, Any>(
          "id" to mapOf(
          "kind" to "Variable", 
          "variableName" to "petId"
          )
        ), true, null)
      )

      /**
       * readObject returns null when the pet field is null, and the nested reader runs only when
       * it is an object.
       */
      operator fun invoke(reader: ResponseReader): Data {
        val pet = reader.readObject<Pet>(RESPONSE_FIELDS[0]) { reader2 ->
          Pet.invoke(reader2)
        }
        return Data(
          pet = pet
        )
      }

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { responseReader -> Data.invoke(responseReader) }
    }
  }

  /**
   * The __typename default applies only when a Pet is built by hand; the reader always passes the
   * value from the reply.
   */
  data class Pet(
    val __typename: String = "Pet",
    val id: String,
    val name: String,
    val photos: Photos
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The cast is needed because RESPONSE_FIELDS is typed as plain ResponseField, while
      // writeCustom takes a CustomTypeField.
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

      operator fun invoke(reader: ResponseReader): Pet {
        // Each !! makes a null value in a required field throw NullPointerException during
        // parsing, rather than yielding a partial Pet.
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val name = reader.readString(RESPONSE_FIELDS[2])!!
        // photos is required, so a null photos object also fails the whole parse.
        val photos = reader.readObject<Photos>(RESPONSE_FIELDS[3]) { reader2 ->
          Photos.invoke(reader2)
        }!!
        return Pet(
          __typename = __typename,
          id = id,
          name = name,
          photos = photos
        )
      }

      fun Mapper(): ResponseFieldMapper<Pet> = ResponseFieldMapper { responseReader -> Pet.invoke(responseReader) }
    }
  }

  /**
   * first may be absent, but items must be a list; it can be empty.
   */
  data class Photos(
    val __typename: String = "PhotoFeed",
    val first: First?,
    val items: List<Item>
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeObject(RESPONSE_FIELDS[1], first?.marshaller())
      // Writes the items in list order, each through its own marshaller; the value?. guard skips
      // the loop when the lambda gets null.
      writer.writeList(RESPONSE_FIELDS[2], items) { value, listItemWriter ->
        value?.forEach { value ->
          listItemWriter.writeObject(value.marshaller())
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("first", "first", null, true, null),
        ResponseField.forList("items", "items", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Photos {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // first is declared optional, so a null reply value gives a Photos whose first is null.
        val first = reader.readObject<First>(RESPONSE_FIELDS[1]) { reader2 ->
          First.invoke(reader2)
        }
        // readList yields a list of nullable items; !! rejects a missing list, and map { it!! }
        // rejects null elements. For example, an items array of one photo followed by null throws
        // on the second element.
        val items = reader.readList<Item>(RESPONSE_FIELDS[2]) { reader2 ->
          reader2.readObject<Item> { reader3 ->
            Item.invoke(reader3)
          }
        }!!.map { it!! }
        return Photos(
          __typename = __typename,
          first = first,
          items = items
        )
      }

      fun Mapper(): ResponseFieldMapper<Photos> = ResponseFieldMapper { responseReader -> Photos.invoke(responseReader) }
    }
  }

  /**
   * Holds the photo's __typename; its remaining fields live in the PhotoDetails fragment under
   * fragments.
   */
  data class First(
    val __typename: String = "Photo",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The fragment marshaller writes into the same writer, so the photo-detail fields land in
      // the same JSON object as __typename, not in a nested one.
      fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val photoDetails: PhotoDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(photoDetails.marshaller())
      }

      companion object {
        /**
         * A single fragment entry with no type conditions, so PhotoDetails is read for any object
         * in this position.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          // !! requires the fragment read to produce a value; if readFragment returns null,
          // parsing throws.
          val photoDetails = reader.readFragment<PhotoDetails>(RESPONSE_FIELDS[0]) { reader2 ->
            PhotoDetails.invoke(reader2)
          }!!
          return Fragments(
            photoDetails = photoDetails
          )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { responseReader -> Fragments.invoke(responseReader) }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): First {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // Reuses the same reader rather than a nested one, because fragment fields come from the
        // same JSON object as this First.
        val fragments = Fragments.invoke(reader)
        return First(
          __typename = __typename,
          fragments = fragments
        )
      }

      fun Mapper(): ResponseFieldMapper<First> = ResponseFieldMapper { responseReader -> First.invoke(responseReader) }
    }
  }

  /**
   * Same shape as First, but declared as a separate type, because each selection set in the query
   * gets its own model.
   */
  data class Item(
    val __typename: String = "Photo",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val photoDetails: PhotoDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(photoDetails.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * Reads PhotoDetails from the item's own JSON object, and fails if the fragment reader
         * gives null.
         */
        operator fun invoke(reader: ResponseReader): Fragments {
          val photoDetails = reader.readFragment<PhotoDetails>(RESPONSE_FIELDS[0]) { reader2 ->
            PhotoDetails.invoke(reader2)
          }!!
          return Fragments(
            photoDetails = photoDetails
          )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { responseReader -> Fragments.invoke(responseReader) }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Item {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // Like First, the fragment is read from the same object that __typename came from.
        val fragments = Fragments.invoke(reader)
        return Item(
          __typename = __typename,
          fragments = fragments
        )
      }

      fun Mapper(): ResponseFieldMapper<Item> = ResponseFieldMapper { responseReader -> Item.invoke(responseReader) }
    }
  }

  companion object {
    /**
     * Returned by operationId(); it is a fixed constant and is not computed from the document at
     * runtime.
     */
    const val OPERATION_ID: String =
        "7df34662d4f383815e81452c57561d79cefb32edc566c02c23e24c1a3d5f8ec8"

    /**
     * Minified once, when the companion object is initialised. The PhotoDetails fragment
     * definition has to sit in the same document because the query spreads it twice; the thumbnail
     * alias lets nearestResized be requested at two sizes in one selection.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |query PetPhotos(${'$'}petId: ID!) {
          |  pet(id: ${'$'}petId) {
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
     * The name PetPhotos matches the operation name declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "PetPhotos"
    }
  }
}
