/*
 * Defines the GraphQL query "Pack", which fetches one pack by id together with one pet's ranking
 * in that pack, using Apollo's operation contract. PackQuery supplies the variables, the query
 * document and the response mapper. Responses flow from the parse overloads into
 * SimpleOperationResponseParser, which drives Data, then Pack and PetRanking, whose Fragments hand
 * off to the PackDetails and PackRankingDetails fragment readers. Each model's marshaller walks
 * the same tree in reverse. The argument maps in RESPONSE_FIELDS tie field arguments to the
 * variable names that valueMap produces, so those names must stay in step.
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
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.elbedor.fi.graphql.fragment.PackDetails
import com.elbedor.fi.graphql.fragment.PackRankingDetails
import com.elbedor.fi.graphql.type.CustomType
import com.elbedor.fi.graphql.type.PackAgeFilter
import java.io.IOException
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * ageFilter defaults to absent, so when it is not supplied it is left out of the request entirely
 * rather than sent as null.
 */
data class PackQuery(
  val petId: String,
  val packId: String,
  val ageFilter: Input<PackAgeFilter> = Input.absent()
) : Query<PackQuery.Data, PackQuery.Data, Operation.Variables> {

  /**
   * The annotation marks the backing field transient, so Java serialization skips this anonymous
   * object. Being a body property, it also has no part in the data class's equals or hashCode.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      put("petId", petId)
      put("packId", packId)
      // An absent Input omits the key, so the map has only petId and packId. A defined Input whose
      // value is null still adds "ageFilter" with a null value.
      if (ageFilter.defined) {
        put("ageFilter", ageFilter.value)
      }
    }

    // The marshaller writes the same keys as valueMap in the same order. The two ids go through
    // the ID custom scalar so registered adapters can convert them.
    override fun marshaller() = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("petId", CustomType.ID, petId)
      writer.writeCustom("packId", CustomType.ID, packId)
      if (ageFilter.defined) {
        val ageFilterValue = ageFilter.value
        // The enum is sent as its rawValue string. A defined-but-null filter writes a null value.
        writer.writeString("ageFilter", ageFilterValue?.rawValue)
      }
    }
  }

  override fun queryDocument() = QUERY_DOCUMENT

  override fun variables() = variables

  override fun name() = OPERATION_NAME

  override fun responseFieldMapper() = ResponseFieldMapper.invoke { responseReader ->
    Data.invoke(responseReader)
  }

  /**
   * All other parse overloads end here, and the response parser calls responseFieldMapper to build
   * Data.
   */
  @Throws(IOException::class)
  override fun parse(
    source: BufferedSource,
    scalarTypeAdapters: ScalarTypeAdapters
  ): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * The ByteString is copied into an Okio Buffer so it can be read as a BufferedSource.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> =
      parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> =
      parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * Sends the full query text without automatic persisted queries, using the caller's scalar
   * adapters.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters) =
      OperationRequestBodyComposer.compose(
          operation = this,
          autoPersistQueries = false,
          withQueryDocument = true,
          scalarTypeAdapters = scalarTypeAdapters
      )

  override fun composeRequestBody() =
      OperationRequestBodyComposer.compose(
          operation = this,
          autoPersistQueries = false,
          withQueryDocument = true,
          scalarTypeAdapters = ScalarTypeAdapters.DEFAULT
      )

  /**
   * This is the only overload that lets the caller turn on persisted queries or leave out the
   * query text.
   */
  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ) = OperationRequestBodyComposer.compose(
      operation = this,
      autoPersistQueries = autoPersistQueries,
      withQueryDocument = withQueryDocument,
      scalarTypeAdapters = scalarTypeAdapters
  )

  override fun operationId(): String = OPERATION_ID

  /**
   * The query's data type and its wrapped data type are the same, so the data passes through
   * unchanged.
   */
  override fun wrapData(data: Data?) = data

  data class Data(
    val pack: Pack?
  ) : Operation.Data {

    /**
     * A null pack writes a null object for the field.
     */
    override fun marshaller(): ResponseFieldMarshaller =
        ResponseFieldMarshaller.invoke { writer ->
          writer.writeObject(RESPONSE_FIELDS[0], this@Data.pack?.marshaller())
        }

    companion object {
      /**
       * The "id" argument of pack is bound to the packId variable. The flag true marks the field
       * optional, which is why pack can be null.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("pack", "pack",
              mapOf<String, Any>(
                  "id" to mapOf(
                      "kind" to "Variable",
                      "variableName" to "packId"
                  )
              ), true, null),
      )

      /**
       * A null pack field yields Data(pack = null) without calling Pack.invoke.
       */
      operator fun invoke(reader: ResponseReader): Data = reader.run {
        Data(
            pack = readObject<Pack>(RESPONSE_FIELDS[0]) { reader ->
              Pack.invoke(reader)
            }
        )
      }

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { responseReader ->
        Data.invoke(responseReader)
      }
    }
  }

  data class Pack(
    val __typename: String = "Pack",
    val petRanking: PetRanking,
    val fragments: Fragments
  ) {

    /**
     * The fragment fields are marshalled into the same writer after petRanking, so they sit at the
     * pack's level rather than under a nested key.
     */
    fun marshaller(): ResponseFieldMarshaller =
        ResponseFieldMarshaller.invoke { writer ->
          writer.writeString(RESPONSE_FIELDS[0], this@Pack.__typename)
          writer.writeObject(RESPONSE_FIELDS[1], this@Pack.petRanking.marshaller())
          this@Pack.fragments.marshaller().marshal(writer)
        }

    companion object {
      /**
       * petRanking takes its petId argument from the petId variable and its packAgeFilter argument
       * from the ageFilter variable. Both names must match the keys in valueMap.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("petRanking", "petRanking",
              mapOf<String, Any>(
                  "petId" to mapOf(
                      "kind" to "Variable",
                      "variableName" to "petId"
                  ),
                  "packAgeFilter" to mapOf(
                      "kind" to "Variable",
                      "variableName" to "ageFilter"
                  )
              ), false, null),
          // This is actually a "fragment" and handled by Fragments.invoke
          ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * petRanking is declared non-optional, so a null value in the response makes the `!!` throw
       * NullPointerException. Fragments.invoke reads from the same reader, so the fragment fields
       * come from the same pack object.
       */
      operator fun invoke(reader: ResponseReader): Pack = reader.run {
        Pack(
            __typename = readString(RESPONSE_FIELDS[0])!!,
            petRanking = readObject<PetRanking>(RESPONSE_FIELDS[1]) { reader ->
              PetRanking.invoke(reader)
            }!!,
            fragments = Fragments.invoke(reader)
        )
      }

      fun Mapper(): ResponseFieldMapper<Pack> = ResponseFieldMapper.invoke { responseReader ->
        Pack.invoke(responseReader)
      }
    }

    /**
     * Holds the PackDetails fragment read from the pack object.
     */
    data class Fragments(
      val packDetails: PackDetails
    ) {

      fun marshaller(): ResponseFieldMarshaller =
          ResponseFieldMarshaller.invoke { writer ->
            writer.writeFragment(this@Fragments.packDetails.marshaller())
          }

      companion object {
        /**
         * The forFragment entry is keyed on __typename, which the reader uses to decide which
         * fragment applies.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null),
        )

        /**
         * The `!!` assumes the fragment is always read for a Pack. If readFragment returns null,
         * construction throws NullPointerException.
         */
        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          Fragments(
              packDetails = readFragment<PackDetails>(RESPONSE_FIELDS[0]) { reader ->
                PackDetails.invoke(reader)
              }!!
          )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper.invoke { responseReader ->
          Fragments.invoke(responseReader)
        }
      }
    }
  }

  /**
   * Holds the ranking of the pet named by petId within this pack. Its own fields arrive only
   * through the PackRankingDetails fragment.
   */
  data class PetRanking(
    val __typename: String = "PackRanking",
    val fragments: Fragments
  ) {

    fun marshaller(): ResponseFieldMarshaller =
        ResponseFieldMarshaller.invoke { writer ->
          writer.writeString(RESPONSE_FIELDS[0], this@PetRanking.__typename)
          this@PetRanking.fragments.marshaller().marshal(writer)
        }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          // This is actually a "fragment" and handled by Fragments.invoke
          ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * Only __typename is read directly. Everything else comes through Fragments from the same
       * reader.
       */
      operator fun invoke(reader: ResponseReader): PetRanking = reader.run {
        PetRanking(
            __typename = readString(RESPONSE_FIELDS[0])!!,
            fragments = Fragments.invoke(reader)
        )
      }

      fun Mapper(): ResponseFieldMapper<PetRanking> = ResponseFieldMapper.invoke { responseReader ->
        PetRanking.invoke(responseReader)
      }
    }

    data class Fragments(
      val packRankingDetails: PackRankingDetails
    ) {

      fun marshaller(): ResponseFieldMarshaller =
          ResponseFieldMarshaller.invoke { writer ->
            writer.writeFragment(this@Fragments.packRankingDetails.marshaller())
          }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null),
        )

        /**
         * As with Pack.Fragments, a null fragment result fails the `!!` and throws
         * NullPointerException.
         */
        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          Fragments(
              packRankingDetails = readFragment<PackRankingDetails>(RESPONSE_FIELDS[0]) { reader ->
                PackRankingDetails.invoke(reader)
              }!!
          )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper.invoke { responseReader ->
          Fragments.invoke(responseReader)
        }
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "6bb68bb94470bd84690827a6057bf7e0454f319cce3875985db4f296808b52ac"

    /**
     * The text is minified once when the companion is initialised. `${'$'}` produces a literal
     * dollar sign, so the GraphQL variable names are not treated as Kotlin string templates. Both
     * fragment definitions are included because the query spreads them.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
      """
        |query Pack(${'$'}petId: ID!, ${'$'}packId: ID!, ${'$'}ageFilter: PackAgeFilter) {
        |  pack(id: ${'$'}packId) {
        |    __typename
        |    ...PackDetails
        |    petRanking(petId: ${'$'}petId, packAgeFilter: ${'$'}ageFilter) {
        |      __typename
        |      ...PackRankingDetails
        |    }
        |  }
        |}
        |fragment PackDetails on Pack {
        |  __typename
        |  id
        |  name
        |  isAllFiDogsPack
        |  isLocationPack
        |  avatar {
        |    __typename
        |    ... on AvatarImage {
        |      image {
        |        __typename
        |        id
        |        fullSize
        |      }
        |    }
        |    ... on AvatarAbbreviation {
        |      abbreviation
        |    }
        |  }
        |  ageFiltersWithEnoughRankedPets
        |  totalRankedSteps
        |  actingPetIsMember
        |  actingPetCanLeave
        |  actingPetCanJoin
        |  actingPetCannotJoinReason
        |  actingPetMembershipReason
        |  actingPetDidManuallyJoin
        |}
        |fragment PackRankingDetails on PackRanking {
        |  __typename
        |  isPending
        |  rankChange {
        |    __typename
        |    amount
        |  }
        |  rankNumber
        |  rankPercentile
        |  stepCount
        |}
      """.trimMargin()
    )

    /**
     * The name "Pack" matches the operation name declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name() = "Pack"
    }
  }
}
