/*
 * Builds and parses the createPet mutation, which sends a CreatePetInput object and reads back a
 * pet described by the PetProfile fragment. On the request side, variables() serialises the input
 * through the input's own marshaller, and composeRequestBody() joins it with the minified
 * document. On the response side, Data.invoke reads the required createPet object.
 * CreatePet.invoke then reads its typename and passes the same reader to Fragments.invoke, which
 * hands it on to PetProfile.invoke. Marshalling runs the same path in reverse, so a Data can be
 * written back through the same field definitions.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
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
import com.elbedor.fi.graphql.fragment.PetProfile
import com.elbedor.fi.graphql.type.CreatePetInput
import java.io.IOException
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

data class CreatePetMutation(
  val input: CreatePetInput
) : Mutation<CreatePetMutation.Data, CreatePetMutation.Data, Operation.Variables> {
  /**
   * Holds no state beyond input; both methods read the property when called, so they always
   * reflect this mutation's own input.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      // The CreatePetInput object goes into valueMap unconverted, while marshaller serialises it;
      // both use the key "input" to match $input in QUERY_DOCUMENT.
      this["input"] = this@CreatePetMutation.input
    }

    // Delegates to the input's own marshaller, so which input fields are sent is decided by
    // CreatePetInput, not here.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeObject("input", this@CreatePetMutation.input.marshaller())
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  override fun variables(): Operation.Variables = variables

  /**
   * Parsing begins at the data object; Data.invoke reads createPet, and the nested types take over
   * from there.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
    Data.invoke(reader)
  }

  /**
   * Data is both the operation's data type and its wrapped type, so nothing is converted.
   */
  override fun wrapData(data: Data?): Data? = data

  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * A ByteString is copied into a new okio Buffer so that all four parse overloads end in
   * SimpleOperationResponseParser with this operation's mapper; the adapter-less forms use
   * ScalarTypeAdapters.DEFAULT.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * false disables the persisted-query hash and true includes the document text, so the server
   * receives the whole of QUERY_DOCUMENT; the three-argument overload leaves both choices to the
   * caller.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  override fun composeRequestBody(): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument,
      scalarTypeAdapters)

  /**
   * createPet is non-null, so a reply without a pet fails during parsing rather than producing a
   * Data with no pet.
   */
  data class Data(
    val createPet: CreatePet
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], createPet.marshaller())
    }

    companion object {
      /**
       * optional is false, matching the non-null property; the argument map ties createPet's input
       * argument to the operation variable named input.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("createPet", "createPet", mapOf<String, Any?>(
            "input" to mapOf<String, Any?>("kind" to "Variable", "variableName" to "input")), false, null)
      )

      /**
       * readObject yields null for a null or absent field, and !! turns that into a
       * NullPointerException inside parsing.
       */
      operator fun invoke(reader: ResponseReader): Data = Data(
        createPet = reader.readObject<CreatePet>(RESPONSE_FIELDS[0]) { reader ->
          CreatePet.invoke(reader)
        }!!
      )

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
        Data.invoke(reader)
      }
    }
  }

  /**
   * CreatePet keeps only the typename; every pet field reaches callers through
   * fragments.petProfile.
   */
  data class CreatePet(
    val __typename: String = "Pet",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // Fragment fields go into the same writer as __typename, giving one flat object, which
      // mirrors how invoke reads both from one reader.
      fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val petProfile: PetProfile
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(petProfile.marshaller())
      }

      companion object {
        /**
         * Keyed on __typename and declared with no type conditions, so no pet typename is excluded
         * from reading PetProfile.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * PetProfile.invoke receives the reader of the createPet object itself, so its fields are
         * siblings of __typename, not a nested object; !! throws if readFragment returns null.
         */
        operator fun invoke(reader: ResponseReader): Fragments = Fragments(
          petProfile = reader.readFragment<PetProfile>(RESPONSE_FIELDS[0]) { reader ->
            PetProfile.invoke(reader)
          }!!
        )

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper.invoke { reader ->
          Fragments.invoke(reader)
        }
      }
    }

    companion object {
      /**
       * CreatePet reads and writes only index 0; the fragment's fields are described by the array
       * inside Fragments.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * The typename and the fragment come from one reader. Example:
       * {"createPet":{"__typename":"Pet","id":…,"name":…}} gives __typename "Pet" and a PetProfile
       * built from the other keys of that same object.
       */
      operator fun invoke(reader: ResponseReader): CreatePet = CreatePet(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        fragments = Fragments.invoke(reader)
      )

      fun Mapper(): ResponseFieldMapper<CreatePet> = ResponseFieldMapper.invoke { reader ->
        CreatePet.invoke(reader)
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "76fae67da46cbb4ec5254d8c035c46d91ee0207e6cd36a96bc891b174946d7fd"

    /**
     * The document must define every fragment it spreads, directly or indirectly. PetProfile needs
     * BasePetProfile and DeviceDetails; these need BreedDetails, PhotoDetails,
     * OperationParamsDetails, ConnectionStateDetails and LedColorDetails; ConnectionStateDetails
     * needs UserDetails. Dropping any one of these definitions leaves the document invalid.
     * nearestResized is requested twice with different sizes, so the 200x200 call is aliased
     * thumbnail to keep the response keys distinct. StrangerUser's firstName is aliased name so
     * both poster branches answer under the same key.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          "mutation CreatePet(\$input: CreatePetInput!) {\n" +
          "  createPet(input: \$input) {\n" +
          "    __typename\n" +
          "    ...PetProfile\n" +
          "  }\n" +
          "}\n" +
          "fragment PetProfile on Pet {\n" +
          "  __typename\n" +
          "  ...BasePetProfile\n" +
          "  chip {\n" +
          "    __typename\n" +
          "    shortId\n" +
          "  }\n" +
          "  device {\n" +
          "    __typename\n" +
          "    ...DeviceDetails\n" +
          "  }\n" +
          "  ageRange\n" +
          "}\n" +
          "fragment BasePetProfile on BasePet {\n" +
          "  __typename\n" +
          "  id\n" +
          "  name\n" +
          "  homeCityState\n" +
          "  yearOfBirth\n" +
          "  monthOfBirth\n" +
          "  dayOfBirth\n" +
          "  gender\n" +
          "  weight\n" +
          "  isPurebred\n" +
          "  breed {\n" +
          "    __typename\n" +
          "    ...BreedDetails\n" +
          "  }\n" +
          "  photos {\n" +
          "    __typename\n" +
          "    first {\n" +
          "      __typename\n" +
          "      ...PhotoDetails\n" +
          "    }\n" +
          "  }\n" +
          "  instagramHandle\n" +
          "  fiHandle\n" +
          "}\n" +
          "fragment BreedDetails on Breed {\n" +
          "  __typename\n" +
          "  id\n" +
          "  name\n" +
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
          "}\n" +
          "fragment DeviceDetails on Device {\n" +
          "  __typename\n" +
          "  id\n" +
          "  moduleId\n" +
          "  info\n" +
          "  subscriptionId\n" +
          "  hasActiveSubscription\n" +
          "  hasSubscriptionOverride\n" +
          "  operationParams {\n" +
          "    __typename\n" +
          "    ...OperationParamsDetails\n" +
          "  }\n" +
          "  lastConnectionState(ignoreOffline: true) {\n" +
          "    __typename\n" +
          "    ...ConnectionStateDetails\n" +
          "  }\n" +
          "  ledColor {\n" +
          "    __typename\n" +
          "    ...LedColorDetails\n" +
          "  }\n" +
          "  availableLedColors {\n" +
          "    __typename\n" +
          "    ...LedColorDetails\n" +
          "  }\n" +
          "  capabilities\n" +
          "}\n" +
          "fragment OperationParamsDetails on OperationParams {\n" +
          "  __typename\n" +
          "  mode\n" +
          "  ledEnabled\n" +
          "  ledOffAt\n" +
          "}\n" +
          "fragment ConnectionStateDetails on ConnectionState {\n" +
          "  __typename\n" +
          "  date\n" +
          "  ... on ConnectedToUser {\n" +
          "    user {\n" +
          "      __typename\n" +
          "      ...UserDetails\n" +
          "    }\n" +
          "  }\n" +
          "  ... on ConnectedToBase {\n" +
          "    chargingBase {\n" +
          "      __typename\n" +
          "      id\n" +
          "    }\n" +
          "  }\n" +
          "  ... on ConnectedToCellular {\n" +
          "    signalStrengthPercent\n" +
          "  }\n" +
          "  ... on ConnectedToWifi {\n" +
          "    ssid\n" +
          "  }\n" +
          "  ... on UnknownConnectivity {\n" +
          "    unknownConnectivity\n" +
          "  }\n" +
          "}\n" +
          "fragment UserDetails on User {\n" +
          "  __typename\n" +
          "  id\n" +
          "  email\n" +
          "  firstName\n" +
          "  lastName\n" +
          "  phoneNumber\n" +
          "  fiNewsNotificationsEnabled\n" +
          "}\n" +
          "fragment LedColorDetails on LedColor {\n" +
          "  __typename\n" +
          "  ledColorCode\n" +
          "  hexCode\n" +
          "  name\n" +
          "}"
        )

    /**
     * Returned by name(); it must equal the operation name written in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "CreatePet"
    }
  }
}
