/*
 * Describes one GraphQL read operation for the Apollo runtime and converts between its JSON
 * response and nested Kotlin data classes. A caller builds the query from a pack id, an age filter
 * and two optional inputs. The variables object turns those into the request's variable map and
 * JSON, and composeRequestBody sends them with the minified document. On the way back, every parse
 * overload ends in SimpleOperationResponseParser, which calls Data.Mapper; each class's invoke
 * reads its fields in RESPONSE_FIELDS order and hands nested objects down through PackMemberFeed,
 * Member, Pet, Ranking and PageInfo. Each marshaller walks the same tree in the other direction to
 * write a parsed result back out.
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
import com.apollographql.apollo.api.internal.ResponseWriter
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.elbedor.fi.graphql.fragment.PackRankingDetails
import com.elbedor.fi.graphql.fragment.PageInfoDetails
import com.elbedor.fi.graphql.fragment.PartialStrangerPetProfile
import com.elbedor.fi.graphql.type.CustomType
import com.elbedor.fi.graphql.type.PackAgeFilter
import com.elbedor.fi.graphql.type.PagingInstruction
import java.io.IOException
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Fetches a page of pack members together with their rankings and paging info.
 */
data class PackRankingFeedQuery(
  val packId: String,
  val ageFilter: PackAgeFilter,
  val adjacentPetId: Input<String> = Input.absent(),
  val pagingInstruction: Input<PagingInstruction> = Input.absent()
) : Query<PackRankingFeedQuery.Data, PackRankingFeedQuery.Data, Operation.Variables> {
  /**
   * Returns the fixed identifier from the companion object, so every instance reports the same id
   * whatever its variables.
   */
  override fun operationId(): String = OPERATION_ID

  /**
   * The document was minified once when the companion object initialised, so no whitespace is
   * stripped per call.
   */
  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Data passes through unchanged because the query's data type and wrapped type are the same
   * class.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  /**
   * Returns a new stateless mapper that routes a reader into Data's invoke.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = Data.Mapper()

  /**
   * Every other parse overload funnels into this one, where the library parser reads the JSON and
   * calls back into responseFieldMapper for the data section.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Wraps the bytes in an in-memory okio Buffer so the BufferedSource path can be reused.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * Falls back to the library's default scalar adapters, which then handle the custom ID scalar.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> =
      parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> =
      parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * Passes false for automatic persisted queries and true for including the document, so the body
   * carries the full query text.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  override fun composeRequestBody(): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

  /**
   * Lets the caller choose persisted-query mode and whether the document text is sent at all.
   */
  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument,
      scalarTypeAdapters)


  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> {
      // A fresh map is built on each call, so changing it does not affect the query.
      val result = mutableMapOf<String, Any?>()
      result["packId"] = packId
      result["ageFilter"] = ageFilter
      // A defined Input adds its key even when its value is null, sending an explicit null; an
      // absent Input leaves the key out, so the variable is unset. With the defaults the map holds
      // only packId and ageFilter.
      if (adjacentPetId.defined) {
        result["adjacentPetId"] = adjacentPetId.value
      }
      if (pagingInstruction.defined) {
        result["pagingInstruction"] = pagingInstruction.value
      }
      return result
    }

    // Writes the same variables as valueMap but as typed JSON: ID values go through the custom
    // scalar adapter, the enum goes as its raw string, and the paging object writes its own
    // fields.
    override fun marshaller(): InputFieldMarshaller {
      return InputFieldMarshaller {
        writer->
        writer.writeCustom("packId", CustomType.ID, packId)
        // The server receives the enum's raw string, not the Kotlin constant's name.
        writer.writeString("ageFilter", ageFilter.rawValue)
        if (adjacentPetId.defined) {
          writer.writeCustom("adjacentPetId", CustomType.ID, adjacentPetId.value)
        }
        if (pagingInstruction.defined) {
          // A defined paging input whose value is null reaches writeObject as null through the
          // safe call.
          writer.writeObject("pagingInstruction", pagingInstruction.value?.marshaller())
        }
      }
    }
  }

  /**
   * Root of the response; its single field is required, matching the non-optional flag in
   * RESPONSE_FIELDS.
   */
  data class Data(
    val packMemberFeed: PackMemberFeed
  ) : Operation.Data {
    /**
     * Writes under the same ResponseField used for reading, so key and arguments stay the same
     * both ways.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      writer->
      writer.writeObject(RESPONSE_FIELDS[0], packMemberFeed.marshaller())
    }

    companion object {
      /**
       * Each field argument is tied to a query variable by name; the argument packAgeFilter takes
       * the variable ageFilter, so renaming either side breaks the link. The false flag marks the
       * field non-optional.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("packMemberFeed", "packMemberFeed", mapOf<String, Any>(
            "packId" to mapOf("kind" to "Variable", "variableName" to "packId"),
            "packAgeFilter" to mapOf("kind" to "Variable", "variableName" to "ageFilter"),
            "adjacentPetId" to mapOf("kind" to "Variable", "variableName" to "adjacentPetId"),
            "pagingInstruction" to mapOf("kind" to "Variable", "variableName" to "pagingInstruction")),
            false, null)
      )

      /**
       * A null packMemberFeed in the response throws a NullPointerException through !!.
       */
      operator fun invoke(reader: ResponseReader): Data = Data(
        packMemberFeed = reader.readObject<PackMemberFeed>(RESPONSE_FIELDS[0]) { PackMemberFeed(it)
        }!!
      )

      /**
       * A factory named like a class; the mapper it returns delegates straight to invoke.
       */
      fun Mapper(): ResponseFieldMapper<Data> = object : ResponseFieldMapper<Data> {
        override fun map(responseReader: ResponseReader): Data = Data(responseReader)
      }
    }
  }

  data class PackMemberFeed(
    val __typename: String = "PackMemberFeed",
    val members: List<Member>,
    val pageInfo: PageInfo
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      writer->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The list arrives here as nullable, hence the safe call; each member writes itself as one
      // item object.
      writer.writeList(RESPONSE_FIELDS[1], members) { value, listItemWriter ->
        value?.forEach { listItemWriter.writeObject(it.marshaller()) }
      }
      writer.writeObject(RESPONSE_FIELDS[2], pageInfo.marshaller())
    }

    companion object {
      /**
       * The order here must match the indexes that invoke and marshaller use; all three fields are
       * non-optional.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forList("members", "members", null, false, null),
        ResponseField.forObject("pageInfo", "pageInfo", null, false, null)
      )

      /**
       * A null list throws at the first !!, and a null item throws inside map, so a list with gaps
       * is never returned; an empty list stays empty.
       */
      operator fun invoke(reader: ResponseReader): PackMemberFeed = PackMemberFeed(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        members = reader.readList<Member>(RESPONSE_FIELDS[1]) { itemReader ->
          itemReader.readObject<Member>{ Member(it)
          }
        }!!.map { it!! },
        pageInfo = reader.readObject<PageInfo>(RESPONSE_FIELDS[2]) { PageInfo(it)
        }!!
      )

      fun Mapper(): ResponseFieldMapper<PackMemberFeed> = object : ResponseFieldMapper<PackMemberFeed>
          {
        override fun map(responseReader: ResponseReader): PackMemberFeed =
            PackMemberFeed(responseReader)
      }
    }
  }

  /**
   * One pack member: the pet is required while the ranking may be null.
   */
  data class Member(
    val __typename: String = "PackMember",
    val pet: Pet,
    val ranking: Ranking?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      writer->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeObject(RESPONSE_FIELDS[1], pet.marshaller())
      // A null ranking is written back as an explicit null rather than being left out.
      writer.writeObject(RESPONSE_FIELDS[2], ranking?.marshaller())
    }

    companion object {
      /**
       * Only ranking carries the optional flag (true), which is why invoke reads it without !!.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("pet", "pet", null, false, null),
        ResponseField.forObject("ranking", "ranking", null, true, null)
      )

      /**
       * __typename and pet throw through !! on null, while ranking simply stays null.
       */
      operator fun invoke(reader: ResponseReader): Member = Member(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        pet = reader.readObject<Pet>(RESPONSE_FIELDS[1]) { Pet(it)
        }!!,
        ranking = reader.readObject<Ranking>(RESPONSE_FIELDS[2]) { Ranking(it)
        }
      )

      fun Mapper(): ResponseFieldMapper<Member> = object : ResponseFieldMapper<Member> {
        override fun map(responseReader: ResponseReader): Member = Member(responseReader)
      }
    }
  }

  /**
   * The pet's own fields are not listed here; they come from the PartialStrangerPetProfile
   * fragment read from the same JSON object.
   */
  data class Pet(
    val __typename: String = "StrangerPet",
    val fragments: Fragments
  ) {
    /**
     * __typename goes first, then the fragment writes its fields into the same object rather than
     * under a nested key.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      writer->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * Fragments gets the same reader, so it sees the same object as the __typename read just
       * before.
       */
      operator fun invoke(reader: ResponseReader): Pet = Pet(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        fragments = Fragments(reader)
      )

      fun Mapper(): ResponseFieldMapper<Pet> = object : ResponseFieldMapper<Pet> {
        override fun map(responseReader: ResponseReader): Pet = Pet(responseReader)
      }
    }

    data class Fragments(
      val partialStrangerPetProfile: PartialStrangerPetProfile
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
        writer->
        writer.writeFragment(partialStrangerPetProfile.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * A null fragment result throws through !!, so a parsed pet always carries its profile
         * data.
         */
        operator fun invoke(reader: ResponseReader): Fragments {
          return Fragments(
            partialStrangerPetProfile = reader.readFragment<PartialStrangerPetProfile>(RESPONSE_FIELDS[0]) {
              PartialStrangerPetProfile(it) }!!
          )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = object : ResponseFieldMapper<Fragments> {
          override fun map(responseReader: ResponseReader): Fragments = Fragments(responseReader)
        }
      }
    }
  }

  /**
   * Built like Pet, with the PackRankingDetails fragment supplying the rank fields.
   */
  data class Ranking(
    val __typename: String = "PackRanking",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      writer->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Ranking = Ranking(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        fragments = Fragments(reader)
      )

      fun Mapper(): ResponseFieldMapper<Ranking> = object : ResponseFieldMapper<Ranking> {
        override fun map(responseReader: ResponseReader): Ranking = Ranking(responseReader)
      }
    }

    data class Fragments(
      val packRankingDetails: PackRankingDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
        writer->
        writer.writeFragment(packRankingDetails.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * As with the pet, a ranking object that is present must also carry its details, or !!
         * throws.
         */
        operator fun invoke(reader: ResponseReader): Fragments {
          return Fragments(
            packRankingDetails = reader.readFragment<PackRankingDetails>(RESPONSE_FIELDS[0]) {
              PackRankingDetails(it) }!!
          )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = object : ResponseFieldMapper<Fragments> {
          override fun map(responseReader: ResponseReader): Fragments = Fragments(responseReader)
        }
      }
    }
  }

  /**
   * Cursors and next/previous flags come from the PageInfoDetails fragment, read flat from this
   * object.
   */
  data class PageInfo(
    val __typename: String = "PageInfo",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      writer->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): PageInfo = PageInfo(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        fragments = Fragments(reader)
      )

      fun Mapper(): ResponseFieldMapper<PageInfo> = object : ResponseFieldMapper<PageInfo> {
        override fun map(responseReader: ResponseReader): PageInfo = PageInfo(responseReader)
      }
    }

    data class Fragments(
      val pageInfoDetails: PageInfoDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
        writer->
        writer.writeFragment(pageInfoDetails.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * A null fragment result throws through !!.
         */
        operator fun invoke(reader: ResponseReader): Fragments {
          return Fragments(
            pageInfoDetails = reader.readFragment<PageInfoDetails>(RESPONSE_FIELDS[0]) { PageInfoDetails(it) }!!
          )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = object : ResponseFieldMapper<Fragments> {
          override fun map(responseReader: ResponseReader): Fragments = Fragments(responseReader)
        }
      }
    }
  }

  companion object {
    /**
     * Returned by operationId(); when automatic persisted queries are turned on, the body composer
     * uses it to name the operation.
     */
    const val OPERATION_ID: String =
        "e12fd7500af651efdacf799d05aacd286d92e8a069d2f333a8a3216605ba9e91"

    /**
     * Besides the main query, the text defines every fragment it uses, including BreedDetails and
     * PhotoDetails, which are spread only inside PartialStrangerPetProfile; a GraphQL document
     * that spreads an undefined fragment is invalid. The required variables packId and ageFilter
     * match the two plain constructor parameters, and the nullable ones match the two Input
     * parameters.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
            "query PackRankingFeed(\$packId: ID!, \$ageFilter: PackAgeFilter!, \$adjacentPetId: ID, \$pagingInstruction: PagingInstruction) {\n  packMemberFeed(packId: \$packId, packAgeFilter: \$ageFilter, adjacentPetId: \$adjacentPetId, pagingInstruction: \$pagingInstruction) {\n    __typename\n    members {\n      __typename\n      pet {\n        __typename\n        ...PartialStrangerPetProfile\n      }\n      ranking {\n        __typename\n        ...PackRankingDetails\n      }\n    }\n    pageInfo {\n      __typename\n      ...PageInfoDetails\n    }\n  }\n}\nfragment PageInfoDetails on PageInfo {\n  __typename\n  startCursor\n  endCursor\n  hasNextPage\n  hasPreviousPage\n}\nfragment PartialStrangerPetProfile on StrangerPet {\n  __typename\n  id\n  name\n  yearOfBirth\n  monthOfBirth\n  dayOfBirth\n  isPurebred\n  breed {\n    __typename\n    ...BreedDetails\n  }\n  photos {\n    __typename\n    first {\n      __typename\n      ...PhotoDetails\n    }\n  }\n  instagramHandle\n}\nfragment BreedDetails on Breed {\n  __typename\n  id\n  name\n}\nfragment PhotoDetails on Photo {\n  __typename\n  id\n  liked\n  likeCount\n  comments {\n    __typename\n    totalCount\n  }\n  caption\n  date\n  image {\n    __typename\n    id\n    fullSize\n    nearestResized(width: 800, height: 800)\n    thumbnail: nearestResized(width: 200, height: 200)\n  }\n  externalLink\n  pet {\n    __typename\n    id\n    name\n    homeCityState\n  }\n  poster {\n    __typename\n    ... on StrangerUser {\n      id\n      name: firstName\n      profilePicture {\n        __typename\n        fullSize\n      }\n    }\n    ... on ExternalUser {\n      id\n      name\n      profilePicture {\n        __typename\n        fullSize\n      }\n    }\n  }\n}\nfragment PackRankingDetails on PackRanking {\n  __typename\n  isPending\n  rankChange {\n    __typename\n    amount\n  }\n  rankNumber\n  rankPercentile\n  stepCount\n}"
    )

    /**
     * Matches the operation name written in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "PackRankingFeed"
    }
  }
}
