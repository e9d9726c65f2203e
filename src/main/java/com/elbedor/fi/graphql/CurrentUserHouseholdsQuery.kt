/*
 * Defines a GraphQL query with no variables that fetches the current user together with the user's
 * userHouseholds entries, each pairing a role with a household and that household's pets, charging
 * bases and places, and turns the JSON response into nested immutable data classes. The Apollo
 * runtime calls responseFieldMapper, which hands a ResponseReader to Data, which reads
 * currentUser, which reads its household list, and so on down to Pet, Base and Place. At every
 * level the reading invoke and the writing marshaller index the same companion RESPONSE_FIELDS
 * array, so adding or reordering a field means changing both. Fragment fields are read from and
 * written into the same JSON object as their parent, not a nested one. Request bodies are built
 * from the minified QUERY_DOCUMENT, which carries every fragment definition the query spreads.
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
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.elbedor.fi.graphql.fragment.BaseDetails
import com.elbedor.fi.graphql.fragment.PetProfile
import com.elbedor.fi.graphql.fragment.PlaceDetails
import com.elbedor.fi.graphql.fragment.UserDetails
import com.elbedor.fi.graphql.type.CustomType
import com.elbedor.fi.graphql.type.UserHouseholdRole

import java.io.IOException

import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Data is used both as the raw and the wrapped result type, so the runtime needs no conversion
 * step between parsing and delivery.
 */
class CurrentUserHouseholdsQuery : Query<CurrentUserHouseholdsQuery.Data, CurrentUserHouseholdsQuery.Data, Operation.Variables> {
  /**
   * Returns the fixed OPERATION_ID constant from the companion; it is not computed from
   * QUERY_DOCUMENT at runtime, so editing the document leaves this value unchanged.
   */
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * The query declares no $ arguments, so the shared empty variables object is returned and the
   * request body carries no variable values.
   */
  override fun variables(): Operation.Variables = Operation.EMPTY_VARIABLES

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Every parse overload ends here: SimpleOperationResponseParser reads the JSON from the source
   * and builds Data through responseFieldMapper, and the given adapters decode custom scalars such
   * as the household id.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into a new okio Buffer, which is a BufferedSource, and delegates to the
   * overload above.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * Without explicit adapters, ScalarTypeAdapters.DEFAULT is used, so a custom scalar needing a
   * registered adapter cannot be decoded through this path.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * Always sends the full query text and never takes the persisted-query route, whichever adapters
   * are passed.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(
      operation = this,
      autoPersistQueries = false,
      withQueryDocument = true,
      scalarTypeAdapters = scalarTypeAdapters)

  /**
   * Same as the overload above with ScalarTypeAdapters.DEFAULT; since the query has no variables,
   * the adapters have nothing to encode.
   */
  override fun composeRequestBody(): ByteString = OperationRequestBodyComposer.compose(
      operation = this,
      autoPersistQueries = false,
      withQueryDocument = true,
      scalarTypeAdapters = ScalarTypeAdapters.DEFAULT)

  /**
   * The only overload that lets the caller choose persisted queries or omit the document text;
   * both flags are passed through unchanged to the composer.
   */
  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(
      operation = this,
      autoPersistQueries = autoPersistQueries,
      withQueryDocument = withQueryDocument,
      scalarTypeAdapters = scalarTypeAdapters)

  /**
   * Identity mapping, matching Data being both type parameters; a null input yields null.
   */
  override fun wrapData(data: Data?): Data? = data

  /**
   * Data(it) with a ResponseReader argument resolves to the companion's invoke operator, not the
   * constructor, which takes a CurrentUser.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { Data(it) }

  /**
   * Root of the response tree; it holds only currentUser, and its marshaller writes that object
   * back under the same response field it was read from.
   */
  data class Data(
    val currentUser: CurrentUser
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeObject(RESPONSE_FIELDS[0], currentUser.marshaller())
      }
    }

    companion object {
      /**
       * The last argument false marks currentUser as non-optional, which the !! in invoke relies
       * on.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> =
          arrayOf(ResponseField.forObject("currentUser", "currentUser", null, false, null))

      /**
       * If the response has currentUser missing or null, the !! throws a NullPointerException and
       * parsing fails instead of yielding a partial Data.
       */
      operator fun invoke(reader: ResponseReader): Data = Data(
        reader.readObject<CurrentUser>(RESPONSE_FIELDS[0]) { reader ->
          CurrentUser.Mapper().map(reader)
        }!!
      )

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * __typename defaults to "User", but invoke always passes the value read from the response, so
   * the default only matters for objects built directly in code.
   */
  data class CurrentUser(
    val __typename: String = "User",
    val userHouseholds: List<UserHousehold>,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        // The ?. guard never skips here because userHouseholds is a non-null List; an empty list
        // is written as an empty JSON array.
        writer.writeList(RESPONSE_FIELDS[1], userHouseholds) { value, listItemWriter ->
          value?.forEach { item ->
            listItemWriter.writeObject(item.marshaller())
          }
        }
        // The fragment marshaller writes its fields onto this same writer, so UserDetails fields
        // land beside __typename and userHouseholds in one JSON object.
        fragments.marshaller().marshal(writer)
      }
    }

    /**
     * Wraps the UserDetails fragment spread on currentUser; the fragment always applies because it
     * targets the User type itself.
     */
    data class Fragments(
      val userDetails: UserDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller { writer ->
          writer.writeFragment(userDetails.marshaller())
        }
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * Reads from the same reader the parent uses, so UserDetails is built from the currentUser
         * object's own fields; the !! fails parsing if readFragment returns null.
         */
        operator fun invoke(reader: ResponseReader): Fragments {
          return Fragments(
            userDetails = reader.readFragment<UserDetails>(RESPONSE_FIELDS[0]) { reader ->
              UserDetails.invoke(reader)
            }!!
          )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { invoke(it) }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forList("userHouseholds", "userHouseholds", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * Fields are read in array order: typename, then the list, then the fragment fields from the
       * same object. A null list or any null element throws via the !!s; for example ["a", null]
       * fails on the second item, while [] gives an empty list.
       */
      operator fun invoke(reader: ResponseReader): CurrentUser = CurrentUser(
        reader.readString(RESPONSE_FIELDS[0])!!,
        reader.readList<UserHousehold>(RESPONSE_FIELDS[1]) { reader ->
          reader.readObject<UserHousehold> { reader ->
            UserHousehold.Mapper().map(reader)
          }
        }!!.map { it!! },
        Fragments.invoke(reader)
      )

      fun Mapper(): ResponseFieldMapper<CurrentUser> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * One entry of userHouseholds, pairing the user's role with the household it refers to.
   */
  data class UserHousehold(
    val __typename: String = "UserHousehold",
    val householdRole: UserHouseholdRole,
    val household: Household
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        // The enum is written back as its rawValue string, so a parse followed by marshal
        // reproduces the role text taken from the response.
        writer.writeString(RESPONSE_FIELDS[1], householdRole.rawValue)
        writer.writeObject(RESPONSE_FIELDS[2], household.marshaller())
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forEnum("householdRole", "householdRole", null, false, null),
        ResponseField.forObject("household", "household", null, false, null)
      )

      /**
       * The role arrives as a plain string and is converted with UserHouseholdRole.safeValueOf; a
       * missing or null role throws at the !! before that conversion runs.
       */
      operator fun invoke(reader: ResponseReader): UserHousehold = UserHousehold(
        reader.readString(RESPONSE_FIELDS[0])!!,
        UserHouseholdRole.safeValueOf(reader.readString(RESPONSE_FIELDS[1])!!),
        reader.readObject<Household>(RESPONSE_FIELDS[2]) { reader ->
          Household.Mapper().map(reader)
        }!!
      )

      fun Mapper(): ResponseFieldMapper<UserHousehold> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * Holds the household id, three lists of fragment-backed objects and the socialOptedOut flag;
   * every field is declared non-optional in RESPONSE_FIELDS.
   */
  data class Household(
    val __typename: String = "Household",
    val id: String,
    val pets: List<Pet>,
    val bases: List<Base>,
    val places: List<Place>,
    val socialOptedOut: Boolean
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        // The cast is needed because the array is typed as ResponseField while writeCustom takes
        // the CustomTypeField subtype that forCustomType created at index 1.
        writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
        writer.writeList(RESPONSE_FIELDS[2], pets) { value, listItemWriter ->
          value?.forEach { item ->
            listItemWriter.writeObject(item.marshaller())
          }
        }
        writer.writeList(RESPONSE_FIELDS[3], bases) { value, listItemWriter ->
          value?.forEach { item ->
            listItemWriter.writeObject(item.marshaller())
          }
        }
        writer.writeList(RESPONSE_FIELDS[4], places) { value, listItemWriter ->
          value?.forEach { item ->
            listItemWriter.writeObject(item.marshaller())
          }
        }
        writer.writeBoolean(RESPONSE_FIELDS[5], socialOptedOut)
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forList("pets", "pets", null, false, null),
        ResponseField.forList("bases", "bases", null, false, null),
        ResponseField.forList("places", "places", null, false, null),
        ResponseField.forBoolean("socialOptedOut", "socialOptedOut", null, false, null)
      )

      /**
       * Each list follows the same rule as userHouseholds: a household whose response has two
       * pets, no bases and one place yields lists of sizes 2, 0 and 1, while a null list or a null
       * element throws. The id is decoded as a String through the ID custom type adapter.
       */
      operator fun invoke(reader: ResponseReader): Household = Household(
        reader.readString(RESPONSE_FIELDS[0])!!,
        reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
        reader.readList<Pet>(RESPONSE_FIELDS[2]) { reader ->
          reader.readObject<Pet> { reader ->
            Pet.Mapper().map(reader)
          }
        }!!.map { it!! },
        reader.readList<Base>(RESPONSE_FIELDS[3]) { reader ->
          reader.readObject<Base> { reader ->
            Base.Mapper().map(reader)
          }
        }!!.map { it!! },
        reader.readList<Place>(RESPONSE_FIELDS[4]) { reader ->
          reader.readObject<Place> { reader ->
            Place.Mapper().map(reader)
          }
        }!!.map { it!! },
        reader.readBoolean(RESPONSE_FIELDS[5])!!
      )

      fun Mapper(): ResponseFieldMapper<Household> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * A pet entry whose content comes from the PetProfile fragment; only __typename is read
   * directly.
   */
  data class Pet(
    val __typename: String = "Pet",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        fragments.marshaller().marshal(writer)
      }
    }

    /**
     * Wraps the PetProfile fragment, read with readFragment on the same reader as the pet's own
     * __typename.
     */
    data class Fragments(
      val petProfile: PetProfile
    ) {
      fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller { writer ->
          writer.writeFragment(petProfile.marshaller())
        }
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          return Fragments(
            petProfile = reader.readFragment<PetProfile>(RESPONSE_FIELDS[0]) { reader ->
              PetProfile.invoke(reader)
            }!!
          )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { invoke(it) }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * Reads __typename first, then builds Fragments from the same reader, so PetProfile sees the
       * pet object's fields.
       */
      operator fun invoke(reader: ResponseReader): Pet = Pet(
        reader.readString(RESPONSE_FIELDS[0])!!,
        Fragments.invoke(reader)
      )

      fun Mapper(): ResponseFieldMapper<Pet> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * The default __typename is "ChargingBase", the type the BaseDetails fragment in QUERY_DOCUMENT
   * is declared on.
   */
  data class Base(
    val __typename: String = "ChargingBase",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        fragments.marshaller().marshal(writer)
      }
    }

    /**
     * Wraps the BaseDetails fragment; the !! in invoke fails parsing if readFragment returns null.
     */
    data class Fragments(
      val baseDetails: BaseDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller { writer ->
          writer.writeFragment(baseDetails.marshaller())
        }
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          return Fragments(
            baseDetails = reader.readFragment<BaseDetails>(RESPONSE_FIELDS[0]) { reader ->
              BaseDetails.invoke(reader)
            }!!
          )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { invoke(it) }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * Reads the base's __typename, then its BaseDetails fragment from the same JSON object.
       */
      operator fun invoke(reader: ResponseReader): Base = Base(
        reader.readString(RESPONSE_FIELDS[0])!!,
        Fragments.invoke(reader)
      )

      fun Mapper(): ResponseFieldMapper<Base> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * A place entry carrying only __typename plus the PlaceDetails fragment data.
   */
  data class Place(
    val __typename: String = "Place",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        fragments.marshaller().marshal(writer)
      }
    }

    /**
     * Wraps the PlaceDetails fragment, read and written in place on the enclosing place object.
     */
    data class Fragments(
      val placeDetails: PlaceDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller { writer ->
          writer.writeFragment(placeDetails.marshaller())
        }
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          return Fragments(
            placeDetails = reader.readFragment<PlaceDetails>(RESPONSE_FIELDS[0]) { reader ->
              PlaceDetails.invoke(reader)
            }!!
          )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { invoke(it) }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * Reads __typename, then PlaceDetails from the same reader; a null fragment result throws at
       * the !!.
       */
      operator fun invoke(reader: ResponseReader): Place = Place(
        reader.readString(RESPONSE_FIELDS[0])!!,
        Fragments.invoke(reader)
      )

      fun Mapper(): ResponseFieldMapper<Place> = ResponseFieldMapper { invoke(it) }
    }
  }

  companion object {
    /**
     * A fixed string returned by operationId(); it is not derived from QUERY_DOCUMENT anywhere in
     * this class.
     */
    const val OPERATION_ID: String =
        "171ace05984215d5952df9262577b183f7a72f5e3ed9bf7541b7eac5756ab02b"

    /**
     * trimMargin strips the leading "|" margins and minify compacts the text once when the
     * companion is initialised. Every fragment the query spreads, including nested ones such as
     * PositionCoordinates and LedColorDetails, must be defined in this string, since the server
     * only sees what is sent here.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |query CurrentUserHouseholds {
          |  currentUser {
          |    __typename
          |    ...UserDetails
          |    userHouseholds {
          |      __typename
          |      householdRole
          |      household {
          |        __typename
          |        id
          |        pets {
          |          __typename
          |          ...PetProfile
          |        }
          |        bases {
          |          __typename
          |          ...BaseDetails
          |        }
          |        places {
          |          __typename
          |          ...PlaceDetails
          |        }
          |        socialOptedOut
          |      }
          |    }
          |  }
          |}
          |fragment UserDetails on User {
          |  __typename
          |  id
          |  email
          |  firstName
          |  lastName
          |  phoneNumber
          |  fiNewsNotificationsEnabled
          |}
          |fragment PetProfile on Pet {
          |  __typename
          |  ...BasePetProfile
          |  chip {
          |    __typename
          |    shortId
          |  }
          |  device {
          |    __typename
          |    ...DeviceDetails
          |  }
          |  ageRange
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
          |fragment DeviceDetails on Device {
          |  __typename
          |  id
          |  moduleId
          |  info
          |  subscriptionId
          |  hasActiveSubscription
          |  hasSubscriptionOverride
          |  operationParams {
          |    __typename
          |    ...OperationParamsDetails
          |  }
          |  lastConnectionState(ignoreOffline: true) {
          |    __typename
          |    ...ConnectionStateDetails
          |  }
          |  ledColor {
          |    __typename
          |    ...LedColorDetails
          |  }
          |  availableLedColors {
          |    __typename
          |    ...LedColorDetails
          |  }
          |  capabilities
          |}
          |fragment OperationParamsDetails on OperationParams {
          |  __typename
          |  mode
          |  ledEnabled
          |  ledOffAt
          |}
          |fragment ConnectionStateDetails on ConnectionState {
          |  __typename
          |  date
          |  ... on ConnectedToUser {
          |    user {
          |      __typename
          |      ...UserDetails
          |    }
          |  }
          |  ... on ConnectedToBase {
          |    chargingBase {
          |      __typename
          |      id
          |    }
          |  }
          |  ... on ConnectedToCellular {
          |    signalStrengthPercent
          |  }
          |  ... on ConnectedToWifi {
          |    ssid
          |  }
          |  ... on UnknownConnectivity {
          |    unknownConnectivity
          |  }
          |}
          |fragment LedColorDetails on LedColor {
          |  __typename
          |  ledColorCode
          |  hexCode
          |  name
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
          |fragment BaseDetails on ChargingBase {
          |  __typename
          |  id
          |  baseId
          |  name
          |  position {
          |    __typename
          |    ...PositionCoordinates
          |  }
          |  infoLastUpdated
          |  networkName
          |  online
          |  onlineQuality
          |  hasAccuratePosition
          |}
          |fragment PositionCoordinates on Position {
          |  __typename
          |  latitude
          |  longitude
          |}
          |fragment PlaceDetails on Place {
          |  __typename
          |  id
          |  name
          |  address
          |  position {
          |    __typename
          |    ...PositionCoordinates
          |  }
          |  radius
          |  type
          |  coordinates {
          |    __typename
          |    ...PositionCoordinates
          |  }
          |}
          """.trimMargin()
        )

    /**
     * Returns "CurrentUserHouseholds", the same name the query declares on the first line of
     * QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "CurrentUserHouseholds"
    }
  }
}
