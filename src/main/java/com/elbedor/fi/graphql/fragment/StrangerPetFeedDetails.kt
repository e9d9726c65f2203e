/*
 * Models the StrangerPetFeedDetails GraphQL fragment as Kotlin data and converts it to and from
 * Apollo response readers and writers. Reading starts at the outer companion's invoke, which reads
 * the type name, then builds each list entry with StrangerPet.invoke, then reads the count. Each
 * StrangerPet reads its own type name and passes the same reader to Fragments, which reads the
 * StrangerPetProfile fragment. Writing follows the same path through the nested marshaller
 * functions, and each level indexes its own RESPONSE_FIELDS array.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter

data class StrangerPetFeedDetails(
  val __typename: String = "StrangerPetFeed",
  val strangerPets: List<StrangerPet>,
  val totalCount: Int
) : GraphqlFragment {
  /**
   * Indexes 0 to 2 refer to the companion RESPONSE_FIELDS, so that array's order fixes which field
   * each write uses.
   */
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
    writer.writeString(RESPONSE_FIELDS[0], __typename)
    // Each pet is written as a list item through its own marshaller; a null list writes no items.
    writer.writeList(RESPONSE_FIELDS[1], strangerPets) { value, listItemWriter ->
      value?.forEach { listItemWriter.writeObject(it.marshaller()) }
    }
    writer.writeInt(RESPONSE_FIELDS[2], totalCount)
  }

  data class StrangerPet(
    val __typename: String = "StrangerPet",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The profile fragment's fields are written through the same writer, so they sit beside
      // __typename in the pet object rather than under a nested key.
      fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val strangerPetProfile: StrangerPetProfile
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(strangerPetProfile.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * The !! turns a null fragment result into a NullPointerException rather than a Fragments
         * without a profile.
         */
        operator fun invoke(reader: ResponseReader): Fragments = Fragments(
          strangerPetProfile = reader.readFragment(RESPONSE_FIELDS[0]) { reader2 ->
            StrangerPetProfile.invoke(reader2)
          }!!
        )

        fun Mapper(): ResponseFieldMapper<Fragments> = object : ResponseFieldMapper<Fragments> {
          override fun map(responseReader: ResponseReader): Fragments = invoke(responseReader)
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * Fragments.invoke receives this same reader, so the profile fields are read from the pet
       * object itself.
       */
      operator fun invoke(reader: ResponseReader): StrangerPet = StrangerPet(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        fragments = Fragments.invoke(reader)
      )

      fun Mapper(): ResponseFieldMapper<StrangerPet> = object : ResponseFieldMapper<StrangerPet> {
        override fun map(responseReader: ResponseReader): StrangerPet = invoke(responseReader)
      }
    }
  }

  companion object {
    /**
     * trimMargin strips each line up to and including its leading "|", leaving the plain fragment
     * text.
     */
    val FRAGMENT_DEFINITION: String = """
    |fragment StrangerPetFeedDetails on StrangerPetFeed {
    |  __typename
    |  strangerPets {
    |    __typename
    |    ...StrangerPetProfile
    |  }
    |  totalCount
    |}
    """.trimMargin()

    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forList("strangerPets", "strangerPets", null, false, null),
      ResponseField.forInt("totalCount", "totalCount", null, false, null)
    )

    /**
     * Every field is required: a null type name, list, list element or count throws
     * NullPointerException through the !! operators.
     */
    operator fun invoke(reader: ResponseReader): StrangerPetFeedDetails {
      return StrangerPetFeedDetails(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        strangerPets = reader.readList(RESPONSE_FIELDS[1]) { reader2 ->
          reader2.readObject { reader3 ->
            StrangerPet.invoke(reader3)
          }
        }!!.map { it!! },
        totalCount = reader.readInt(RESPONSE_FIELDS[2])!!
      )
    }

    /**
     * Mapper lets Apollo build this fragment from a reader by delegating to invoke.
     */
    fun Mapper(): ResponseFieldMapper<StrangerPetFeedDetails> = object : ResponseFieldMapper<StrangerPetFeedDetails> {
      override fun map(responseReader: ResponseReader): StrangerPetFeedDetails = invoke(responseReader)
    }
  }
}
