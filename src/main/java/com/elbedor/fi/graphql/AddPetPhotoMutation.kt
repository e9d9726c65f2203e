/*
 * Builds a GraphQL mutation that adds a photo to a pet, and turns the server's reply into typed
 * Kotlin objects. The caller creates an AddPetPhotoMutation with the two required IDs and any
 * optional Input flags. The Apollo runtime then reads the document from queryDocument(), the
 * arguments from the private variables object, and the request body from composeRequestBody. On
 * the way back, parse hands the JSON to SimpleOperationResponseParser, which reads it through
 * responseFieldMapper into Data, then AddPetPhoto, then Fragments, and finally a PetProfile. Each
 * nested class pairs a reader-based invoke with a marshaller that writes the same fields back out,
 * and both use that class's RESPONSE_FIELDS array.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.Input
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
import com.apollographql.apollo.api.internal.ResponseWriter
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.elbedor.fi.graphql.fragment.PetProfile
import com.elbedor.fi.graphql.type.CustomType
import java.io.IOException
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Optional arguments are Input values so that "not sent" (Input.absent(), the default) differs
 * from "sent with a value". Only petId and photoId are always part of the request. Because this is
 * a data class, two mutations built with equal arguments compare equal.
 */
data class AddPetPhotoMutation(
  val petId: String,
  val photoId: String,
  val caption: Input<String> = Input.absent(),
  val isCommunityPhoto: Input<Boolean> = Input.absent(),
  val isPublished: Input<Boolean> = Input.absent(),
  val setAsDefaultPhoto: Input<Boolean> = Input.absent(),
  val hasAttachment: Input<Boolean> = Input.absent()
) : Mutation<AddPetPhotoMutation.Data, AddPetPhotoMutation.Data, Operation.Variables> {
  /**
   * queryDocument() and name() below work the same way: these accessors only return companion
   * constants, so they are identical for every instance.
   */
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * The parsed Data is handed back unchanged, which is why Data fills both type parameters of
   * Mutation.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Each call builds a new mapper that starts the read chain at Data.invoke.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
        Data.invoke(reader)
      }

  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into a fresh okio Buffer so the ByteString overload reuses the BufferedSource
   * path. The two overloads without adapters pass ScalarTypeAdapters.DEFAULT and end up on that
   * same path.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * The two positional flags follow the parameter order of the three-argument overload below:
   * autoPersistQueries is false and withQueryDocument is true, so by default the full document
   * text goes into the body.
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

  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // Builds a new map on every call. For example, AddPetPhotoMutation("p1", "ph1") gives exactly
    // two entries, petId and photoId, because every Input is left absent.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      put("petId", petId)
      put("photoId", photoId)
      // The key is added whenever the Input is defined, even if its value is null; Input.absent()
      // leaves the key out entirely. The same check repeats for each Boolean flag below.
      if (caption.defined) {
        put("caption", caption.value)
      }
      if (isCommunityPhoto.defined) {
        put("isCommunityPhoto", isCommunityPhoto.value)
      }
      if (isPublished.defined) {
        put("isPublished", isPublished.value)
      }
      if (setAsDefaultPhoto.defined) {
        put("setAsDefaultPhoto", setAsDefaultPhoto.value)
      }
      if (hasAttachment.defined) {
        put("hasAttachment", hasAttachment.value)
      }
    }

    // The two ID arguments go through writeCustom with CustomType.ID, so the scalar adapters in
    // use decide how they are written. The order in which keys are written here matches
    // valueMap().
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller(
          { writer ->
            writer.writeCustom("petId", CustomType.ID, this@AddPetPhotoMutation.petId)
            writer.writeCustom("photoId", CustomType.ID, this@AddPetPhotoMutation.photoId)
            // Uses the same defined check as valueMap(), so the marshalled input and the value map
            // name the same keys.
            if (this@AddPetPhotoMutation.caption.defined) {
              writer.writeString("caption", this@AddPetPhotoMutation.caption.value)
            }
            if (this@AddPetPhotoMutation.isCommunityPhoto.defined) {
              writer.writeBoolean("isCommunityPhoto", this@AddPetPhotoMutation.isCommunityPhoto.value)
            }
            if (this@AddPetPhotoMutation.isPublished.defined) {
              writer.writeBoolean("isPublished", this@AddPetPhotoMutation.isPublished.value)
            }
            if (this@AddPetPhotoMutation.setAsDefaultPhoto.defined) {
              writer.writeBoolean("setAsDefaultPhoto", this@AddPetPhotoMutation.setAsDefaultPhoto.value)
            }
            if (this@AddPetPhotoMutation.hasAttachment.defined) {
              writer.writeBoolean("hasAttachment", this@AddPetPhotoMutation.hasAttachment.value)
            }
          }
      )
  }

  /**
   * Root of the response: the single addPetPhoto field returned by the mutation.
   */
  data class Data(
    val addPetPhoto: AddPetPhoto
  ) : Operation.Data {
    /**
     * Writes the object under the same ResponseField that is used for reading, so marshalled Data
     * has the shape the reader expects.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
          writer.writeObject(RESPONSE_FIELDS[0], addPetPhoto.marshaller())
        }

    companion object {
      /**
       * The argument map mirrors the input object in QUERY_DOCUMENT. petId, photoId and
       * setAsDefaultPhoto sit directly under input, while caption, isCommunityPhoto, isPublished
       * and hasAttachment are nested under updates. Each leaf is a Variable reference by name,
       * resolved from the variables map rather than a literal. The false marks the field as not
       * optional.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("addPetPhoto", "addPetPhoto", mapOf<String, Any>(
          "input" to mapOf<String, Any>(
            "petId" to mapOf<String, Any>(
              "kind" to "Variable",
              "variableName" to "petId"
            ),
            "photoId" to mapOf<String, Any>(
              "kind" to "Variable",
              "variableName" to "photoId"
            ),
            "setAsDefaultPhoto" to mapOf<String, Any>(
              "kind" to "Variable",
              "variableName" to "setAsDefaultPhoto"
            ),
            "updates" to mapOf<String, Any>(
              "caption" to mapOf<String, Any>(
                "kind" to "Variable",
                "variableName" to "caption"
              ),
              "isCommunityPhoto" to mapOf<String, Any>(
                "kind" to "Variable",
                "variableName" to "isCommunityPhoto"
              ),
              "isPublished" to mapOf<String, Any>(
                "kind" to "Variable",
                "variableName" to "isPublished"
              ),
              "hasAttachment" to mapOf<String, Any>(
                "kind" to "Variable",
                "variableName" to "hasAttachment"
              )
            )
          )
        ), false, null)
      )

      /**
       * Reads the nested object with AddPetPhoto.invoke. If addPetPhoto comes back null, the !!
       * throws a NullPointerException rather than building a Data with a null field.
       */
      operator fun invoke(reader: ResponseReader): Data = reader.run {
            val addPetPhoto = reader.readObject<AddPetPhoto>(RESPONSE_FIELDS[0]) { reader ->
                  AddPetPhoto.invoke(reader)
                }

            Data(
                addPetPhoto = addPetPhoto!!
            )
          }

      /**
       * Takes the same path as the mutation's responseFieldMapper(), for callers that need a
       * mapper for Data alone.
       */
      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { reader -> Data.invoke(reader) }
    }
  }

  /**
   * __typename defaults to "Pet", the type the PetProfile fragment is declared on in
   * QUERY_DOCUMENT. The fragment's data lives in fragments.
   */
  data class AddPetPhoto(
    val __typename: String = "Pet",
    val fragments: Fragments
  ) {
    /**
     * Writes __typename, then lets the fragment marshaller write its fields into the same writer,
     * so the output is one flat object with no nested "fragments" key.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
          writer.writeString(RESPONSE_FIELDS[0], this@AddPetPhoto.__typename)
          this@AddPetPhoto.fragments.marshaller().marshal(writer)
        }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): AddPetPhoto = reader.run {
            // The !! throws a NullPointerException if __typename comes back null.
            val __typename = reader.readString(RESPONSE_FIELDS[0])!!
            // Fragments reads from this same reader, not from a child object, because the
            // fragment's fields are spread into the addPetPhoto object next to __typename.
            val fragments = Fragments.invoke(reader)

            AddPetPhoto(
                __typename = __typename,
                fragments = fragments
            )
          }

      fun Mapper(): ResponseFieldMapper<AddPetPhoto> = ResponseFieldMapper { reader ->
            AddPetPhoto.invoke(reader)
          }
    }

    /**
     * Holds the data of the ...PetProfile spread. PetProfile's own code reads and writes the
     * nested fields.
     */
    data class Fragments(
      val petProfile: PetProfile
    ) {
      /**
       * writeFragment passes the writer to the fragment's marshaller, so the fragment's fields
       * land in the current object instead of under a key.
       */
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
            val `$petProfile` = petProfile.marshaller()
            writer.writeFragment(`$petProfile`)
          }

      companion object {
        /**
         * A single fragment field keyed on __typename. The null means it has no conditions.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * readFragment gives this reader to PetProfile.invoke. The !! throws if the result is
         * null, so every Fragments built here holds a PetProfile.
         */
        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
              val petProfile = reader.readFragment<PetProfile>(RESPONSE_FIELDS[0]) { reader ->
                    PetProfile.invoke(reader)
                  }

              Fragments(
                  petProfile = petProfile!!
              )
            }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { reader ->
              Fragments.invoke(reader)
            }
      }
    }
  }

  companion object {
    /**
     * Constant returned by operationId(). It does not depend on petId, photoId or any Input value.
     */
    const val OPERATION_ID: String = "8a5a6a825c3af095dbd45f47fce873f3fbf2e52ca4190956a591e26620398556"

    /**
     * trimMargin runs first and strips each line up to its "|"; minify then compacts the text
     * once, when the companion is initialised. ${'$'} produces a literal dollar sign in the raw
     * string, so $petId and the rest stay GraphQL variables instead of Kotlin templates. The
     * document defines every fragment reached from ...PetProfile, because a GraphQL request must
     * include each fragment it spreads.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify("""
    |mutation AddPetPhoto(${'$'}petId: ID!, ${'$'}photoId: ID!, ${'$'}caption: String, ${'$'}isCommunityPhoto: Boolean, ${'$'}isPublished: Boolean, ${'$'}setAsDefaultPhoto: Boolean, ${'$'}hasAttachment: Boolean) {
    |  addPetPhoto(input: {petId: ${'$'}petId, photoId: ${'$'}photoId, setAsDefaultPhoto: ${'$'}setAsDefaultPhoto, updates: {caption: ${'$'}caption, isCommunityPhoto: ${'$'}isCommunityPhoto, isPublished: ${'$'}isPublished, hasAttachment: ${'$'}hasAttachment}}) {
    |    __typename
    |    ...PetProfile
    |  }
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
    |fragment UserDetails on User {
    |  __typename
    |  id
    |  email
    |  firstName
    |  lastName
    |  phoneNumber
    |  fiNewsNotificationsEnabled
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
    """.trimMargin())

    /**
     * Returns "AddPetPhoto", the same name that follows "mutation" in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "AddPetPhoto"
    }
  }
}
