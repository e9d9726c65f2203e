/*
 * Fetches one pack's rankings for one pet under three age filters (PUPPY, ADULT, SENIOR) with a
 * single GraphQL query, using three aliases of the same petRanking field. The query object holds
 * petId and packId and exposes them as request variables. Request bodies are built by Apollo's
 * OperationRequestBodyComposer, and responses are parsed by SimpleOperationResponseParser. Parsing
 * runs top-down through responseFieldMapper: Data reads pack, Pack reads its three ranking
 * objects, and each ranking reads its __typename and hands the same reader to the
 * PackRankingDetails fragment. The marshallers walk the same tree to write it back out, so each
 * level's RESPONSE_FIELDS order must match the indices used by both its invoke and its marshaller.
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
import com.elbedor.fi.graphql.fragment.PackRankingDetails
import com.elbedor.fi.graphql.type.CustomType
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Equality and hashCode come only from petId and packId, because the variables field is declared
 * in the body rather than in the primary constructor.
 */
data class AgePackRanksQuery(
  val petId: String,
  val packId: String
) : Query<AgePackRanksQuery.Data, AgePackRanksQuery.Data, Operation.Variables> {
  /**
   * Returns the same companion constant for every instance, whatever petId and packId are.
   */
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  override fun variables(): Operation.Variables = variables

  /**
   * Builds a fresh Data from the reader the parser supplies, which is the same thing Data.Mapper()
   * does.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { Data(it) }

  /**
   * Returns the data unchanged, because both the raw and wrapped data types are Data.
   */
  override fun wrapData(data: Data?): Data? = data

  /**
   * Every other parse overload ends up here, so the response is always read through this query's
   * responseFieldMapper and variables.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into a new okio Buffer so the BufferedSource overload can read them.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * Uses ScalarTypeAdapters.DEFAULT, so custom scalars are converted only by the built-in
   * adapters.
   */
  override fun parse(source: BufferedSource): Response<Data> =
      parse(source, ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> =
      parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * Always sends the full query text and never asks for automatic persisted queries; only the
   * scalar adapters can be chosen.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(
          operation = this,
          autoPersistQueries = false,
          withQueryDocument = true,
          scalarTypeAdapters = scalarTypeAdapters
      )

  /**
   * Same body as the overload above, but with ScalarTypeAdapters.DEFAULT.
   */
  override fun composeRequestBody(): ByteString =
      OperationRequestBodyComposer.compose(
          operation = this,
          autoPersistQueries = false,
          withQueryDocument = true,
          scalarTypeAdapters = ScalarTypeAdapters.DEFAULT
      )

  /**
   * The only overload where the caller decides whether to use persisted queries and whether to
   * include the document text.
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

  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // Returns a new map on each call; the keys must match the $petId and $packId names declared in
    // QUERY_DOCUMENT.
    override fun valueMap(): Map<String, Any> = mutableMapOf<String, Any>().apply {
      put("petId", petId)
      put("packId", packId)
    }

    // Writes both values as the ID custom scalar, so they pass through the scalar adapters given
    // when the request body is composed.
    override fun marshaller(): InputFieldMarshaller {
      return InputFieldMarshaller.invoke { writer ->
        writer.writeCustom("petId", CustomType.ID, petId)
        writer.writeCustom("packId", CustomType.ID, packId)
      }
    }
  }

  /**
   * pack is nullable because its response field is declared with the nullable flag true.
   */
  data class Data(
    val pack: Pack?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller.invoke {
        // When pack is null, a null object is written, which mirrors how invoke reads it.
        it.writeObject(RESPONSE_FIELDS[0], pack?.marshaller())
      }
    }

    companion object {
      /**
       * The id argument is a Variable reference to packId, so it is resolved against this query's
       * variables rather than fixed here.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.Companion.forObject("pack", "pack", mapOf<String, Any>(
              "id" to mapOf<String, Any>(
                  "kind" to "Variable",
                  "variableName" to "packId"
              )
          ), true, null)
      )

      /**
       * A null pack in the response yields Data(pack = null), with no exception.
       */
      operator fun invoke(reader: ResponseReader): Data = Data(
          pack = reader.readObject(RESPONSE_FIELDS[0]) { reader ->
            Pack.invoke(reader)
          }
      )

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { Data(it) }
    }
  }

  /**
   * All three rankings are non-null; a response missing any of them fails in invoke.
   */
  data class Pack(
    val __typename: String = "Pack",
    val puppyRanking: PuppyRanking,
    val adultRanking: AdultRanking,
    val seniorRanking: SeniorRanking
  ) {
    /**
     * Fields are written in RESPONSE_FIELDS order: __typename, then puppy, adult and senior
     * rankings.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke {
      it.writeString(RESPONSE_FIELDS[0], __typename)
      it.writeObject(RESPONSE_FIELDS[1], puppyRanking.marshaller())
      it.writeObject(RESPONSE_FIELDS[2], adultRanking.marshaller())
      it.writeObject(RESPONSE_FIELDS[3], seniorRanking.marshaller())
    }

    companion object {
      /**
       * All three object entries use field name petRanking but have distinct response names. The
       * response is keyed by these aliases, so the three results stay separate. They differ only
       * in the literal packAgeFilter argument and are marked non-nullable (false).
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.Companion.forString("__typename", "__typename", null, false, null),
          ResponseField.Companion.forObject("puppyRanking", "petRanking", mapOf<String, Any>(
              "petId" to mapOf<String, Any>(
                  "kind" to "Variable",
                  "variableName" to "petId"
              ),
              "packAgeFilter" to "PUPPY"
          ), false, null),
          ResponseField.Companion.forObject("adultRanking", "petRanking", mapOf<String, Any>(
              "petId" to mapOf<String, Any>(
                  "kind" to "Variable",
                  "variableName" to "petId"
              ),
              "packAgeFilter" to "ADULT"
          ), false, null),
          ResponseField.Companion.forObject("seniorRanking", "petRanking", mapOf<String, Any>(
              "petId" to mapOf<String, Any>(
                  "kind" to "Variable",
                  "variableName" to "petId"
              ),
              "packAgeFilter" to "SENIOR"
          ), false, null)
      )

      /**
       * Each !! throws a NullPointerException during parsing if the server sends null for
       * __typename or for any ranking.
       */
      operator fun invoke(reader: ResponseReader): Pack = Pack(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          puppyRanking = reader.readObject(RESPONSE_FIELDS[1]) { reader ->
            PuppyRanking.invoke(reader)
          }!!,
          adultRanking = reader.readObject(RESPONSE_FIELDS[2]) { reader ->
            AdultRanking.invoke(reader)
          }!!,
          seniorRanking = reader.readObject(RESPONSE_FIELDS[3]) { reader ->
            SeniorRanking.invoke(reader)
          }!!
      )

      fun Mapper(): ResponseFieldMapper<Pack> = ResponseFieldMapper { Pack(it) }
    }
  }

  /**
   * PuppyRanking, AdultRanking and SeniorRanking have identical shape; only the response field
   * that Pack reads into each one differs.
   */
  data class PuppyRanking(
    val __typename: String = "PackRanking",
    val fragments: Fragments
  ) {
    /**
     * The fragment writes into the same writer after __typename, so its fields land flat inside
     * this object rather than nested.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke {
      it.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(it)
    }

    data class Fragments(
      val packRankingDetails: PackRankingDetails
    ) {
      /**
       * writeFragment passes the writer to PackRankingDetails' own marshaller, which emits that
       * fragment's fields.
       */
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(packRankingDetails.marshaller())
      }

      companion object {
        /**
         * The conditions argument is null, so this entry carries no type condition.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.Companion.forFragment("__typename", "__typename", null)
        )

        /**
         * Reads the fragment from the same object the ranking reader is positioned on; !! throws
         * if the reader yields null.
         */
        operator fun invoke(reader: ResponseReader): Fragments {
          val packRankingDetails = reader.readFragment(RESPONSE_FIELDS[0]) { reader ->
            PackRankingDetails.invoke(reader)
          }!!

          return Fragments(packRankingDetails)
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { Fragments(it) }
      }
    }

    companion object {
      /**
       * invoke and marshaller use only index 0, the __typename string.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.Companion.forString("__typename", "__typename", null, false, null),
          ResponseField.Companion.forString("__typename", "__typename", null, false, null)
      )

      /**
       * __typename is read first, then the same reader is passed to Fragments.invoke.
       */
      operator fun invoke(reader: ResponseReader): PuppyRanking = PuppyRanking(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          fragments = Fragments(reader)
      )

      fun Mapper(): ResponseFieldMapper<PuppyRanking> = ResponseFieldMapper { PuppyRanking(it) }
    }
  }

  /**
   * Filled from the adultRanking alias, which uses packAgeFilter ADULT.
   */
  data class AdultRanking(
    val __typename: String = "PackRanking",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke {
      it.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(it)
    }

    data class Fragments(
      val packRankingDetails: PackRankingDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(packRankingDetails.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.Companion.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          val packRankingDetails = reader.readFragment(RESPONSE_FIELDS[0]) { reader ->
            PackRankingDetails.invoke(reader)
          }!!

          return Fragments(packRankingDetails)
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { Fragments(it) }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.Companion.forString("__typename", "__typename", null, false, null),
          ResponseField.Companion.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): AdultRanking = AdultRanking(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          fragments = Fragments(reader)
      )

      fun Mapper(): ResponseFieldMapper<AdultRanking> = ResponseFieldMapper { AdultRanking(it) }
    }
  }

  /**
   * Filled from the seniorRanking alias, which uses packAgeFilter SENIOR.
   */
  data class SeniorRanking(
    val __typename: String = "PackRanking",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke {
      it.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(it)
    }

    data class Fragments(
      val packRankingDetails: PackRankingDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(packRankingDetails.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.Companion.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          val packRankingDetails = reader.readFragment(RESPONSE_FIELDS[0]) { reader ->
            PackRankingDetails.invoke(reader)
          }!!

          return Fragments(packRankingDetails)
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { Fragments(it) }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.Companion.forString("__typename", "__typename", null, false, null),
          ResponseField.Companion.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): SeniorRanking = SeniorRanking(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          fragments = Fragments(reader)
      )

      fun Mapper(): ResponseFieldMapper<SeniorRanking> = ResponseFieldMapper { SeniorRanking(it) }
    }
  }

  companion object {
    /**
     * Returned by operationId() for every instance; it does not depend on the variables.
     */
    const val OPERATION_ID: String =
        "288e19f9658fe44977945d62fb22590da0643e4f5b4ee1c525651d7acfc99abb"

    /**
     * Inside the raw string, ${'$'} produces a literal dollar sign, because raw strings have no
     * backslash escapes. trimMargin strips the leading pipes, and minify then compacts the
     * whitespace. The PackRankingDetails fragment definition is included so the document sent to
     * the server is complete; its fields are what PackRankingDetails.invoke reads.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |query AgePackRanks(${'$'}petId: ID!, ${'$'}packId: ID!) {
          |  pack(id: ${'$'}packId) {
          |    __typename
          |    puppyRanking: petRanking(petId: ${'$'}petId, packAgeFilter: PUPPY) {
          |      __typename
          |      ...PackRankingDetails
          |    }
          |    adultRanking: petRanking(petId: ${'$'}petId, packAgeFilter: ADULT) {
          |      __typename
          |      ...PackRankingDetails
          |    }
          |    seniorRanking: petRanking(petId: ${'$'}petId, packAgeFilter: SENIOR) {
          |      __typename
          |      ...PackRankingDetails
          |    }
          |  }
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
     * name() returns the operation name declared in QUERY_DOCUMENT, "AgePackRanks".
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "AgePackRanks"
    }
  }
}
