/*
 * Builds a GraphQL request that fetches one pet by id, and turns the reply into typed Kotlin
 * objects. On the way out, `variables` supplies `petId`, and the `composeRequestBody` overloads
 * write the minified `QUERY_DOCUMENT` plus those variables into a request body. On the way back,
 * each `parse` overload ends in `SimpleOperationResponseParser`, which calls
 * `responseFieldMapper`. That mapper builds `Data`, then `StrangerPet`, then `Fragments`, which
 * hands the fields to `StrangerPetProfile`. The `marshaller` methods walk the same nesting in
 * reverse to write objects back out; the only per-instance state is `petId`.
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
import com.elbedor.fi.graphql.fragment.StrangerPetProfile
import com.elbedor.fi.graphql.type.CustomType
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Being a data class, two queries with the same `petId` are equal, so they compare and hash the
 * same.
 */
data class StrangerPetQuery(
  val petId: String
) : Query<StrangerPetQuery.Data, StrangerPetQuery.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // A fresh map is built on each call, so callers that mutate it do not change later calls.
    override fun valueMap(): Map<String, Any?> = mutableMapOf("petId" to petId)

    // `petId` is written through the ID custom scalar, so the adapters passed at compose time
    // decide its wire form.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
        writer.writeCustom("petId", CustomType.ID, petId)
    }
  }

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  override fun operationId(): String = OPERATION_ID

  override fun variables(): Operation.Variables = variables

  /**
   * All the other `parse` overloads funnel into this one; it reads the JSON and runs
   * `responseFieldMapper` over the `data` object.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into an okio `Buffer` so they can be read as a `BufferedSource`.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * Uses the default scalar adapters, so registered custom adapters are not applied on this path.
   */
  override fun parse(source: BufferedSource): Response<Data> = parse(source,
      ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString,
      ScalarTypeAdapters.DEFAULT)

  /**
   * Always sends the full query text and never uses automatic persisted queries; the
   * `OPERATION_ID` is not relied on here.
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
   * This is the only overload that lets the caller turn on persisted queries or leave out the
   * document text.
   */
  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument,
      scalarTypeAdapters)

  /**
   * `Data` is both the wire type and the result type, so no wrapping is needed.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun responseFieldMapper(): ResponseFieldMapper<Data> =
      ResponseFieldMapper { Data(it) }

  /**
   * `strangerPet` is null when the server returns null for that field.
   */
  data class Data(
    val strangerPet: StrangerPet?
  ) : Operation.Data {
    /**
     * Writes null when `strangerPet` is null; otherwise the nested marshaller supplies the object
     * body.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeObject(RESPONSE_FIELDS[0], strangerPet?.marshaller())
    }

    companion object {
      /**
       * The arguments map binds the field's `id` argument to the `petId` variable. The `true` flag
       * marks the field optional, which matches the nullable property.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("strangerPet", "strangerPet", mapOf<String, Any>(
            "id" to mapOf<String, Any>(
            "kind" to "Variable",
            "variableName" to "petId"
        )), true, null)
      )

      /**
       * `readObject` runs the block only for a present object; a null field skips it and yields
       * null.
       */
      operator fun invoke(reader: ResponseReader): Data {
        val strangerPet = reader.readObject(
            RESPONSE_FIELDS[0]
            ) {
          StrangerPet(it)
        }

        return Data(
          strangerPet = strangerPet
        )
      }

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * `__typename` defaults to `"StrangerPet"` for hand-built instances; parsed ones take whatever
   * the server sent.
   */
  data class StrangerPet(
    val __typename: String = "StrangerPet",
    val fragments: Fragments
  ) {
    /**
     * `__typename` is written before the fragment fields, in the same order they are read.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        // Fragment fields are written into the same writer, so they land flat in this object
        // rather than in a nested one.
        fragments.marshaller().marshal(writer)
    }

    /**
     * Groups the named fragments spread on this object; here there is only `StrangerPetProfile`.
     */
    data class Fragments(
      val strangerPetProfile: StrangerPetProfile
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
          writer.writeFragment(strangerPetProfile.marshaller())
      }

      companion object {
        /**
         * A fragment field with no type conditions, so the fragment is read for any typename.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          // The `!!` throws `NullPointerException` if the reader yields no fragment, so a missing
          // fragment fails the whole parse.
          val strangerPetProfile = reader.readFragment(RESPONSE_FIELDS[0]) { reader ->
            StrangerPetProfile(reader)
          }!!

          return Fragments(
            strangerPetProfile = strangerPetProfile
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

      operator fun invoke(reader: ResponseReader): StrangerPet {
        // `__typename` is declared non-optional; a missing or null value throws here.
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // Uses the same reader rather than a nested one, because GraphQL spreads the fragment's
        // fields into this object.
        val fragments = Fragments(reader)

        return StrangerPet(
          __typename = __typename,
          fragments = fragments
        )
      }

      fun Mapper(): ResponseFieldMapper<StrangerPet> = ResponseFieldMapper { invoke(it) }
    }
  }

  companion object {
    /**
     * The query string
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        """
        |query StrangerPet(${'$'}petId: ID!) {
        |  strangerPet(id: ${'$'}petId) {
        |    __typename
        |    ...StrangerPetProfile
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
     * Operation name
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      // Must match the operation name declared in `QUERY_DOCUMENT`, `StrangerPet`.
      override fun name(): String = "StrangerPet"
    }

    /**
     * Operation document ID
     */
    const val OPERATION_ID: String =
        "2298e8386f4cd44393f6db5b37d603bd028301c8870e3024e1ca89dd30f9eb19"
  }
}
