/*
 * Defines one GraphQL mutation for the Apollo client that sends an UpdatePetAlertPreferencesInput
 * and reads back the updated pet as a PetProfile fragment. Outbound, the request body composer
 * pulls the minified QUERY_DOCUMENT, the operation id and the variables, whose marshaller writes
 * the input under the name "input". Inbound, SimpleOperationResponseParser uses
 * responseFieldMapper to build Data, which reads UpdatePetAlertPreferences, which reads Fragments
 * and finally PetProfile from the same object. Instances hold only the immutable input, and every
 * companion value is built once per class load.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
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
import com.elbedor.fi.graphql.fragment.PetProfile
import com.elbedor.fi.graphql.type.UpdatePetAlertPreferencesInput
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Being a data class, two mutations with equal input compare equal, and the class is parameterised
 * with Data for both the raw and the wrapped result.
 */
data class UpdatePetAlertPreferencesMutation(
  val input: UpdatePetAlertPreferencesInput
) : Mutation<UpdatePetAlertPreferencesMutation.Data, UpdatePetAlertPreferencesMutation.Data, Operation.Variables> {

  /**
   * Marked transient so serialization skips this anonymous object; it holds no copy of its own and
   * reads input from the enclosing mutation each time it is asked.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any> {
      // A fresh map is built on every call, holding the single key "input", which matches the
      // $input variable declared in QUERY_DOCUMENT.
      val result = mutableMapOf<String, Any>()
      result["input"] = this@UpdatePetAlertPreferencesMutation.input
      return result
    }
    override fun marshaller(): InputFieldMarshaller {
      return object : InputFieldMarshaller {
        override fun marshal(writer: InputFieldWriter) {
          // The input type's own marshaller writes its fields as a nested object under "input";
          // renaming this key without changing the document would leave $input unset.
          writer.writeObject("input", this@UpdatePetAlertPreferencesMutation.input.marshaller())
        }
      }
    }
  }

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * The parser calls this to turn the top-level data object into Data; each call returns a new
   * stateless mapper.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = object : ResponseFieldMapper<Data> {
    override fun map(responseReader: ResponseReader): Data = Data.invoke(responseReader)
  }

  /**
   * Passing this lets the parser reach responseFieldMapper and wrapData for this operation.
   */
  override fun parse(
    source: BufferedSource,
    scalarTypeAdapters: ScalarTypeAdapters
  ): Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * The bytes are copied into a new okio Buffer so the BufferedSource overload does the parsing.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * Both no-adapter overloads fall back to ScalarTypeAdapters.DEFAULT, so custom scalars get no
   * special handling on this path.
   */
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * With autoPersistQueries false and withQueryDocument true, the body carries the full query text
   * rather than relying on a persisted query id.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  override fun composeRequestBody(): ByteString = OperationRequestBodyComposer.compose(this, false, true,
      ScalarTypeAdapters.DEFAULT)

  /**
   * Setting withQueryDocument to false, with autoPersistQueries true, lets a caller send only
   * operationId instead of the whole document.
   */
  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument,
      scalarTypeAdapters)

  /**
   * Data is returned unchanged, because the raw and wrapped type parameters are the same type.
   */
  override fun wrapData(data: Data?): Data? = data

  /**
   * The fixed hex string from the companion is used as this operation's id when persisted queries
   * are requested.
   */
  override fun operationId(): String = OPERATION_ID

  data class Data(
    val updatePetAlertPreferences: UpdatePetAlertPreferences
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        // The single root field is written through RESPONSE_FIELDS[0], so the writer and the
        // reader agree on its response name.
        writer.writeObject(RESPONSE_FIELDS[0], updatePetAlertPreferences.marshaller())
      }
    }

    companion object {
      /**
       * The field is non-optional (false) and takes one argument, input, bound to the operation
       * variable named input rather than to a literal value.
       */
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forObject("updatePetAlertPreferences", "updatePetAlertPreferences", mapOf("input" to
            mapOf("kind" to "Variable", "variableName" to "input")), false, null)
      )

      operator fun invoke(reader: ResponseReader): Data {
        // The lambda receives a reader scoped to the nested object; the !! throws
        // NullPointerException if the server returns null or leaves the field out.
        val updatePetAlertPreferences = reader.readObject<UpdatePetAlertPreferences>(RESPONSE_FIELDS[0]) { reader ->
            UpdatePetAlertPreferences.invoke(reader) }!!
        return Data(
          updatePetAlertPreferences = updatePetAlertPreferences
        )
      }

      /**
       * Gives the same result as invoke, wrapped as a mapper for callers that expect a
       * ResponseFieldMapper.
       */
      fun Mapper(): ResponseFieldMapper<Data> = object : ResponseFieldMapper<Data> {
        override fun map(responseReader: ResponseReader): Data {
          return Data.invoke(responseReader)
        }
      }
    }
  }

  /**
   * The "Pet" default applies only when the class is built directly; invoke always passes the
   * __typename read from the response.
   */
  data class UpdatePetAlertPreferences(
    val __typename: String = "Pet",
    val `fragments`: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        // Fragment fields are written into the same writer as __typename, so they sit flat on this
        // object rather than under a nested key.
        fragments.marshaller().marshal(writer)
      }
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): UpdatePetAlertPreferences {
        // A missing or null __typename throws NullPointerException here.
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // Fragments reads from this same reader and not from a child one, since spread fragment
        // fields live on the same JSON object.
        val fragments = Fragments.invoke(reader)
        return UpdatePetAlertPreferences(
          __typename = __typename,
          fragments = fragments
        )
      }

      fun Mapper(): ResponseFieldMapper<UpdatePetAlertPreferences> = object :
          ResponseFieldMapper<UpdatePetAlertPreferences> {
        override fun map(responseReader: ResponseReader): UpdatePetAlertPreferences {
          return UpdatePetAlertPreferences.invoke(responseReader)
        }
      }
    }

    data class Fragments(
      val petProfile: PetProfile
    ) {
      fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
        override fun marshal(writer: ResponseWriter) {
          writer.writeFragment(petProfile.marshaller())
        }
      }

      companion object {
        /**
         * The fragment entry is keyed on __typename, so the reader can pick the fragment by the
         * object's type name.
         */
        private val RESPONSE_FIELDS = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          // If readFragment yields null, the !! throws NullPointerException, so a response without
          // PetProfile data cannot build Fragments.
          val petProfile = reader.readFragment<PetProfile>(RESPONSE_FIELDS[0]) { reader ->
              PetProfile.invoke(reader) }!!
          return Fragments(
            petProfile = petProfile
          )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = object : ResponseFieldMapper<Fragments> {
          override fun map(responseReader: ResponseReader): Fragments {
            return Fragments.invoke(responseReader)
          }
        }
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "7ab541021bd7ca20ad80e98dd620c4737d510bc15bb63f30c69ec4fec799d5b2"

    /**
     * Within the raw string, ${'$'} emits a literal $ because a bare $ would start a Kotlin
     * template; for example, ${'$'}input becomes $input. trimMargin strips each leading "|" and
     * the minifier collapses whitespace. The document carries every fragment that PetProfile
     * reaches, directly or through others, because the server needs all of those definitions in
     * the same request.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |mutation UpdatePetAlertPreferences(${'$'}input: UpdatePetAlertPreferencesInput!) {
          |  updatePetAlertPreferences(input: ${'$'}input) {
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
          """.trimMargin()
      )

    /**
     * The returned name matches the name after "mutation" in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "UpdatePetAlertPreferences"
    }
  }
}
