/*
 * Defines a GraphQL query that fetches suggested packs for one pet, sends it as a request body and
 * turns the JSON reply into typed Kotlin objects. The constructor's petId is the only variable: it
 * is written into the request and used as the argument of each pack's petRanking field. Parsing
 * goes through SimpleOperationResponseParser, which calls responseFieldMapper. That mapper starts
 * a descent Data → SuggestedPacks → Pack → PetRanking, and each level reads its own fields and
 * then its fragment fields from the same reader. Each marshaller writes the same fields back in
 * the same order. Every field is treated as required, so a null or missing value throws during
 * parsing.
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
import com.elbedor.fi.graphql.fragment.PackDetails
import com.elbedor.fi.graphql.fragment.PackRankingDetails
import com.elbedor.fi.graphql.type.CustomType
import java.io.IOException
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

data class SuggestedPacksQuery(
  val petId: String
) : Query<SuggestedPacksQuery.Data, SuggestedPacksQuery.Data, Operation.Variables> {
  /**
   * Built once per instance and captures petId. Because it is not a constructor property, it is
   * left out of the data class's equals, hashCode and copy.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
      // Holds exactly one entry, keyed by the GraphQL variable name used in QUERY_DOCUMENT.
      override fun valueMap(): Map<String, Any> = mutableMapOf<String, Any>().apply {
    this["petId"] = this@SuggestedPacksQuery.petId
    }

      // Writes petId as the custom ID scalar, so the scalar adapters passed to composeRequestBody
      // decide how the string is encoded.
      override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller {
          writer->
                  writer.writeCustom("petId",CustomType.ID,this@SuggestedPacksQuery.petId)
      }

      }

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * The parser calls this to build the root object from the reader over the JSON "data" field.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper {
      Data.invoke(it)
      }

  /**
   * All other parse overloads end here; the response is read through responseFieldMapper.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into a fresh okio Buffer so the BufferedSource overload can read them.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * Uses the default scalar adapters, so any custom scalar without a registered adapter gets the
   * library's default handling.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * Always includes the full query text and turns off automatic persisted queries.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(
      operation = this@SuggestedPacksQuery,
      autoPersistQueries = false,
      withQueryDocument = true,
      scalarTypeAdapters = scalarTypeAdapters
      )

  override fun composeRequestBody(): ByteString = OperationRequestBodyComposer.compose(
      operation = this@SuggestedPacksQuery,
      autoPersistQueries = false,
      withQueryDocument = true,
      scalarTypeAdapters = ScalarTypeAdapters.DEFAULT
      )

  /**
   * The caller chooses whether the query text is sent and whether the persisted-query form keyed
   * by operationId is used.
   */
  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(
      operation = this@SuggestedPacksQuery,
      autoPersistQueries = autoPersistQueries,
      withQueryDocument = withQueryDocument,
      scalarTypeAdapters = scalarTypeAdapters
      )

  override fun operationId(): String = OPERATION_ID

  /**
   * The response data needs no wrapping, so it is returned unchanged, null included.
   */
  override fun wrapData(data: Data?): Data? = data

  data class Data(
    val suggestedPacks: SuggestedPacks
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
        // Index 0 is the only entry in RESPONSE_FIELDS: the suggestedPacks object.
        it.writeObject(RESPONSE_FIELDS[0], suggestedPacks.marshaller())
        }

    companion object {
          /**
           * Non-optional object field with no arguments and no conditions.
           */
          private val RESPONSE_FIELDS: Array<com.apollographql.apollo.`api`.ResponseField> = arrayOf( 
              ResponseField.forObject(
      "suggestedPacks",
      "suggestedPacks",
      null, 
      false,
      null
      )
      )

          operator fun invoke(reader: ResponseReader): Data = reader.run {
                // The !! throws NullPointerException when the server sends null for
                // suggestedPacks.
                val suggestedPacks = readObject<SuggestedPacks>(RESPONSE_FIELDS[0]) {
                  SuggestedPacks.invoke(it)
                  }!!
        Data(
      suggestedPacks = suggestedPacks
              )
      }

          @Suppress("FunctionName")
          fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { reader ->
              Data.invoke(reader)
      }
      }
  }

  data class SuggestedPacks(
    val __typename: String = "SuggestedPacksResult",
    val packs: List<Pack>
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
        writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            // Writes each pack as a nested object. A null list is skipped by the safe call.
            writer.writeList(RESPONSE_FIELDS[1], packs) { value, listItemWriter ->
                value?.forEach {
                    listItemWriter.writeObject(it.marshaller())
                }
            }
            }

    companion object {
          private val RESPONSE_FIELDS: Array<com.apollographql.apollo.`api`.ResponseField> = arrayOf( 
              ResponseField.forString(
      "__typename",
      "__typename",
      null, 
      false,
      null
      ),
    ResponseField.forList(
      "packs",
      "packs",
      null, 
      false,
      null
      )
      )

          operator fun invoke(reader: ResponseReader): SuggestedPacks = reader.run {
                val __typename = readString(RESPONSE_FIELDS[0])!!
                // The reader returns a nullable list of nullable items. The !! and map { it!! }
                // make the parse fail if the list or any single pack is null. For example, [pack,
                // null] throws on the second item.
                val packs = readList<Pack>(RESPONSE_FIELDS[1]) {
                  it.readObject<Pack> {
                    Pack.invoke(it)
                    }
                  }!!.map { it!! }
              SuggestedPacks(
      __typename = __typename,
      packs = packs
              )
      }

          @Suppress("FunctionName")
          fun Mapper(): ResponseFieldMapper<SuggestedPacks> = ResponseFieldMapper { reader ->
              SuggestedPacks.invoke(reader)
      }
      }
  }

  data class Pack(
    val __typename: String = "Pack",
    val petRanking: PetRanking,
    val fragments: Fragments
  ) {
    /**
     * Own fields are written first. Then the fragment's fields go into the same writer, because in
     * the JSON they sit on the same object as the pack's own fields.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
        writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                writer.writeObject(RESPONSE_FIELDS[1], petRanking.marshaller())
                fragments.marshaller().marshal(writer)
            }

    companion object {
          /**
           * The petRanking entry has a petId argument of kind Variable. It names the operation
           * variable instead of a literal value, so the reader resolves it from variables().
           */
          private val RESPONSE_FIELDS: Array<com.apollographql.apollo.`api`.ResponseField> = arrayOf( 
              ResponseField.forString(
      "__typename",
      "__typename",
      null, 
      false,
      null
      ), 
      ResponseField.forObject(
      "petRanking",
      "petRanking",
      mapOf(
      "petId" to mapOf(
      "kind" to "Variable", 
      "variableName" to "petId")), 
      false,
      null
      ), 
      ResponseField.forString(
      "__typename",
      "__typename",
      null, 
      false,
      null
      )
      )

          /**
           * Only indexes 0 and 1 are read here. The fragment fields are read by Fragments.invoke.
           */
          operator fun invoke(reader: ResponseReader): Pack = reader.run {
                val __typename = readString(RESPONSE_FIELDS[0])!!
                val petRanking = readObject<PetRanking>(RESPONSE_FIELDS[1]) {
                  PetRanking.invoke(it)
                  }!!
                // Passes the same reader, not a nested one, because the PackDetails fields are
                // flattened into this pack object.
                val fragments = Fragments .invoke(reader)
              Pack(
      __typename = __typename,
      petRanking = petRanking,
      fragments = fragments
              )
      }

          @Suppress("FunctionName")
          fun Mapper(): ResponseFieldMapper<Pack> = ResponseFieldMapper { reader ->
              Pack.invoke(reader)
      }
      }

    data class Fragments(
      val packDetails: PackDetails
    ) {
      /**
       * writeFragment merges the PackDetails fields into the enclosing object instead of nesting
       * them under a key.
       */
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
        writer ->
            val v = packDetails.marshaller()
            writer.writeFragment(v)
            }

      companion object {
              private val RESPONSE_FIELDS: Array<com.apollographql.apollo.`api`.ResponseField> = arrayOf( 
          ResponseField.forFragment(
      "__typename",
      "__typename",
      null
      )
      )

              /**
               * The !! makes a missing PackDetails fragment a parse error, so every Pack always
               * carries its details.
               */
              operator fun invoke(reader: ResponseReader): Fragments = reader.run {
                Fragments(
      packDetails = readFragment<PackDetails>(RESPONSE_FIELDS[0]) {
                  PackDetails.invoke(it)
                  }!!
              )
      }

              @Suppress("FunctionName")
              fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { reader ->
                Fragments.invoke(reader)
      }
      }
    }
  }

  data class PetRanking(
    val __typename: String = "PackRanking",
    val fragments: Fragments
  ) {
    /**
     * Writes __typename and then merges the PackRankingDetails fields into the same object.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
        writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                fragments.marshaller().marshal(writer)
            }

    companion object {
          /**
           * Holds two identical __typename entries. Only index 0 is read and written in this
           * class.
           */
          private val RESPONSE_FIELDS: Array<com.apollographql.apollo.`api`.ResponseField> = arrayOf( 
              ResponseField.forString(
      "__typename",
      "__typename",
      null, 
      false,
      null
      ), 
      ResponseField.forString(
      "__typename",
      "__typename",
      null, 
      false,
      null
      )
      )

          /**
           * Reads the ranking's typename, then reads the fragment from the same JSON object.
           */
          operator fun invoke(reader: ResponseReader): PetRanking = reader.run {
                val __typename = readString(RESPONSE_FIELDS[0])!!
                val fragments = Fragments .invoke(reader)
              PetRanking(
      __typename = __typename,
      fragments = fragments
              )
      }

          @Suppress("FunctionName")
          fun Mapper(): ResponseFieldMapper<PetRanking> = ResponseFieldMapper { reader ->
              PetRanking.invoke(reader)
      }
      }

    data class Fragments(
      val packRankingDetails: PackRankingDetails
    ) {
      /**
       * Merges the PackRankingDetails fields into the petRanking object when writing.
       */
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
        writer ->
            val v = packRankingDetails.marshaller()
            writer.writeFragment(v)
            }

      companion object {
              private val RESPONSE_FIELDS: Array<com.apollographql.apollo.`api`.ResponseField> = arrayOf( 
          ResponseField.forFragment(
      "__typename",
      "__typename",
      null
      )
      )

              /**
               * As with Pack.Fragments, a null PackRankingDetails result makes parsing throw.
               */
              operator fun invoke(reader: ResponseReader): Fragments = reader.run {
                Fragments(
      packRankingDetails = readFragment<PackRankingDetails>(RESPONSE_FIELDS[0]) {
                  PackRankingDetails.invoke(it)
                  }!!
              )
      }

              @Suppress("FunctionName")
              fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { reader ->
                Fragments.invoke(reader)
      }
      }
    }
  }

  companion object {
    /**
     * Returned by operationId() and used as the persisted-query key when automatic persisted
     * queries are turned on.
     */
    const val OPERATION_ID: String =
        "d10067daba8d2a278c9e194af84c5e3a76aae30dac841f20d1d44417b76ee21a"
    /**
     * trimMargin removes the leading "|" margins, and ${'$'} puts a literal $ in front of petId.
     * minify then collapses the whitespace before the text is sent. Both fragment definitions must
     * stay in this string, because the query spreads them and the Fragments classes parse their
     * fields.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify("""
    |query SuggestedPacks(${'$'}petId: ID!) {
    |  suggestedPacks {
    |    __typename
    |    packs {
    |      __typename
    |      ...PackDetails
    |      petRanking(petId: ${'$'}petId) {
    |        __typename
    |        ...PackRankingDetails
    |      }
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
    """.trimMargin())
    /**
     * Must match the operation name declared in QUERY_DOCUMENT, "query SuggestedPacks".
     */
    val OPERATION_NAME: OperationName = object : OperationName {
        override fun name(): String = "SuggestedPacks"
        }
  }
}
