/*
 * Defines a fixed GraphQL query with no variables that fetches the signed-in user, their
 * households, and each household's pets, including the full-size image of each pet's first photo
 * and the module id of an attached device. Parsing passes the response through
 * SimpleOperationResponseParser to responseFieldMapper, which builds Data. From there, each nested
 * companion invoke reads its own RESPONSE_FIELDS in array order and builds the next level down.
 * Each marshaller writes the same fields back with the same descriptors. Request bodies are built
 * by OperationRequestBodyComposer from QUERY_DOCUMENT and the empty variables.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.elbedor.fi.graphql.type.CustomType
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

class GetAuthorizedPetsQuery : Query<GetAuthorizedPetsQuery.Data, GetAuthorizedPetsQuery.Data, Operation.Variables> {
  override fun operationId(): String = "dce0dd025989e343ac01f61763c799f91677a48614a2d6bb01bd69daaff6f9e8"

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * The query declares no variables, so every instance builds the same request body for the same
   * composer arguments.
   */
  override fun variables(): Operation.Variables = Operation.EMPTY_VARIABLES

  /**
   * Data(it) resolves to the companion invoke operator rather than the constructor, because the
   * argument is a ResponseReader for the top-level data object.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { Data(it) }

  /**
   * The query's data type and its wrapped type are the same class, so nothing needs converting.
   */
  override fun wrapData(data: Data?): Data? = data

  /**
   * Each of the other three parse overloads ends up here, so this is the one path where JSON
   * becomes Data.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Writing the ByteString into a fresh Buffer lets byte input go through the same streaming
   * parser as source input.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * Uses ScalarTypeAdapters.DEFAULT. A caller with its own adapter for CustomType.ID must call the
   * two-argument form instead.
   */
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * Always embeds the full query text and turns off auto-persisted queries. Only the scalar
   * adapters vary.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(
    operation = this,
    autoPersistQueries = false,
    withQueryDocument = true,
    scalarTypeAdapters = scalarTypeAdapters
  )

  /**
   * Same request as the one-argument overload, but with the default scalar adapters.
   */
  override fun composeRequestBody(): ByteString =
      OperationRequestBodyComposer.compose(
    operation = this,
    autoPersistQueries = false,
    withQueryDocument = true,
    scalarTypeAdapters = ScalarTypeAdapters.DEFAULT
  )

  /**
   * Passes both flags to the composer unchanged, so the caller decides whether the query text goes
   * in the body.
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

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Leaf object of the tree. fullSize may be null, while __typename must be present. The
   * __typename default applies only when code constructs an Image directly, because invoke always
   * takes it from the response.
   */
  data class Image(
    val __typename: String = "Image",
    val fullSize: String?
  ) {
    /**
     * Writes the same two descriptors that invoke reads, in the same order, so a parsed Image
     * written back gives the same field names. A null fullSize is written as null.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeString(RESPONSE_FIELDS[1], fullSize)
    }

    companion object {
      /**
       * The fourth argument of forString marks the field as optional: false for __typename, true
       * for fullSize. Index 0 and index 1 are hard-coded in both invoke and marshaller, so
       * reordering this array means changing both.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("fullSize", "fullSize", null, true, null)
      )

      /**
       * reader.run puts the ResponseReader methods in scope without qualification for the body of
       * this function.
       */
      operator fun invoke(reader: ResponseReader): Image = reader.run {
        // The !! throws NullPointerException if the response has no __typename or a null one,
        // which matches the field being declared non-optional.
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val fullSize = readString(RESPONSE_FIELDS[1])
        Image(
          __typename = __typename,
          fullSize = fullSize
        )
      }

      /**
       * Wraps invoke as a ResponseFieldMapper for APIs that take a mapper instead of a reader.
       */
      fun Mapper(): ResponseFieldMapper<Image> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * One photo entry. Its image is required, so a photo without an image fails to parse.
   */
  data class First(
    val __typename: String = "Photo",
    val image: Image
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeObject(RESPONSE_FIELDS[1], image.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("image", "image", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): First = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // readObject hands the lambda a reader scoped to the nested image object. The trailing !!
        // rejects a missing or null image.
        val image = readObject<Image>(RESPONSE_FIELDS[1]) { reader ->
          Image.invoke(reader)
        }!!
        First(
          __typename = __typename,
          image = image
        )
      }

      fun Mapper(): ResponseFieldMapper<First> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * Holds the first photo of a pet's feed. first is nullable, so a pet with no photos parses to
   * first = null instead of failing.
   */
  data class Photos(
    val __typename: String = "PhotoFeed",
    val first: First?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // For a null first, null is passed to writeObject, so the field is written as null rather
      // than skipped.
      writer.writeObject(RESPONSE_FIELDS[1], first?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("first", "first", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): Photos = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val first = readObject<First>(RESPONSE_FIELDS[1]) { reader ->
          First.invoke(reader)
        }
        Photos(
          __typename = __typename,
          first = first
        )
      }

      fun Mapper(): ResponseFieldMapper<Photos> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * A device attached to a pet. Whenever a device object is present, moduleId is required.
   */
  data class Device(
    val __typename: String = "Device",
    val moduleId: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeString(RESPONSE_FIELDS[1], moduleId)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("moduleId", "moduleId", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Device = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val moduleId = readString(RESPONSE_FIELDS[1])!!
        Device(
          __typename = __typename,
          moduleId = moduleId
        )
      }

      fun Mapper(): ResponseFieldMapper<Device> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * Pet entry. photos must always be present, while device is optional and may be null for pets
   * without one.
   */
  data class Pet(
    val __typename: String = "Pet",
    val id: String,
    val name: String,
    val photos: Photos,
    val device: Device?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The cast is valid only because index 1 was built with forCustomType. Replacing that entry
      // with a plain field would make this cast throw ClassCastException.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeString(RESPONSE_FIELDS[2], name)
      writer.writeObject(RESPONSE_FIELDS[3], photos.marshaller())
      writer.writeObject(RESPONSE_FIELDS[4], device?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forString("name", "name", null, false, null),
        ResponseField.forObject("photos", "photos", null, false, null),
        ResponseField.forObject("device", "device", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): Pet = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // readCustomType converts the raw id through whatever adapter the parser's
        // ScalarTypeAdapters holds for CustomType.ID, then !! rejects a null id.
        val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val name = readString(RESPONSE_FIELDS[2])!!
        val photos = readObject<Photos>(RESPONSE_FIELDS[3]) { reader ->
          Photos.invoke(reader)
        }!!
        val device = readObject<Device>(RESPONSE_FIELDS[4]) { reader ->
          Device.invoke(reader)
        }
        Pet(
          __typename = __typename,
          id = id,
          name = name,
          photos = photos,
          device = device
        )
      }

      fun Mapper(): ResponseFieldMapper<Pet> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * A household and the pets in it. The pets list itself is required, but it may be empty.
   */
  data class Household(
    val __typename: String = "Household",
    val id: String,
    val pets: List<Pet>
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeList(RESPONSE_FIELDS[2], this@Household.pets) { value, listItemWriter ->
        value?.forEach { listItem ->
          listItemWriter.writeObject(listItem.marshaller())
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forList("pets", "pets", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Household = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        // readList gives a List of nullable Pet. The first !! rejects a null or missing pets
        // array, and map { it!! } rejects null entries. For example, [] becomes an empty list,
        // while [pet, null] throws on the second element.
        val pets = readList<Pet>(RESPONSE_FIELDS[2]) { reader ->
          reader.readObject<Pet> { reader ->
            Pet.invoke(reader)
          }
        }!!.map { it!! }
        Household(
          __typename = __typename,
          id = id,
          pets = pets
        )
      }

      fun Mapper(): ResponseFieldMapper<Household> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * Links the user to one household. The household is required, so a null household fails the
   * whole parse.
   */
  data class UserHousehold(
    val __typename: String = "UserHousehold",
    val household: Household
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeObject(RESPONSE_FIELDS[1], household.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("household", "household", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): UserHousehold = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val household = readObject<Household>(RESPONSE_FIELDS[1]) { reader ->
          Household.invoke(reader)
        }!!
        UserHousehold(
          __typename = __typename,
          household = household
        )
      }

      fun Mapper(): ResponseFieldMapper<UserHousehold> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * Root user object with an id and every household membership, each read as a UserHousehold.
   */
  data class CurrentUser(
    val __typename: String = "User",
    val id: String,
    val userHouseholds: List<UserHousehold>
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      // Writes each membership as a nested object, in the same order that invoke read them.
      writer.writeList(RESPONSE_FIELDS[2], this@CurrentUser.userHouseholds) { value, listItemWriter ->
        value?.forEach { listItem ->
          listItemWriter.writeObject(listItem.marshaller())
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forList("userHouseholds", "userHouseholds", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): CurrentUser = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        // Same null rules as Household.pets: a null list or any null membership throws, and an
        // empty array gives an empty list.
        val userHouseholds = readList<UserHousehold>(RESPONSE_FIELDS[2]) { reader ->
          reader.readObject<UserHousehold> { reader ->
            UserHousehold.invoke(reader)
          }
        }!!.map { it!! }
        CurrentUser(
          __typename = __typename,
          id = id,
          userHouseholds = userHouseholds
        )
      }

      fun Mapper(): ResponseFieldMapper<CurrentUser> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * Top of the result tree, returned by parse inside Response. currentUser is required, so a
   * response where it is null makes invoke throw instead of returning Data.
   */
  data class Data(
    val currentUser: CurrentUser
  ) : Operation.Data {
    /**
     * Writes only currentUser. There is no __typename at this level, which matches a
     * RESPONSE_FIELDS array with a single entry.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], currentUser.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("currentUser", "currentUser", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val currentUser = readObject<CurrentUser>(RESPONSE_FIELDS[0]) { reader ->
          CurrentUser.invoke(reader)
        }!!
        Data(
          currentUser = currentUser
        )
      }

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * The constants here are shared by every instance. operationId and name read the same values,
   * and the query document is built once, when the class first loads.
   */
  companion object {
    const val OPERATION_ID: String =
        "dce0dd025989e343ac01f61763c799f91677a48614a2d6bb01bd69daaff6f9e8"

    /**
     * trimMargin strips the leading bars, and the minifier then collapses whitespace. Every
     * selection asks for __typename, which each invoke reads with !!, so removing a field from
     * this text without changing the matching RESPONSE_FIELDS makes parsing throw.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |query GetAuthorizedPets {
          |  currentUser {
          |    __typename
          |    id
          |    userHouseholds {
          |      __typename
          |      household {
          |        __typename
          |        id
          |        pets {
          |          __typename
          |          id
          |          name
          |          photos {
          |            __typename
          |            first {
          |              __typename
          |              image {
          |                __typename
          |                fullSize
          |              }
          |            }
          |          }
          |          device {
          |            __typename
          |            moduleId
          |          }
          |        }
          |      }
          |    }
          |  }
          |}
          """.trimMargin()
        )

    /**
     * A single anonymous OperationName that name() returns for every instance. Its string matches
     * the operation name in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "GetAuthorizedPets"
    }
  }
}
