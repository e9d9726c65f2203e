/*
 * Turns a GraphQL fragment response on a suggested-pet feed into Kotlin data objects and writes
 * those objects back out. The top-level companion invoke reads the typename, the category enum and
 * the pet list. Each pet reads its own typename and then hands the same reader to Fragments, which
 * reads the nested SuggestedPetProfile. Marshalling walks the same path in reverse, with each
 * marshaller calling the one nested inside it. Each RESPONSE_FIELDS array is indexed by position,
 * so reads and writes must use the same order as the array.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.elbedor.fi.graphql.type.SuggestedPetCategoryType

/**
 * The default __typename matches the type condition in FRAGMENT_DEFINITION.
 */
data class SuggestionCategoryProfile(
  val __typename: String = "SuggestedPetFeed",
  val type: SuggestedPetCategoryType,
  val suggestedPets: List<SuggestedPet>
) : GraphqlFragment {
  override fun marshaller(): ResponseFieldMarshaller {
    return ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The enum is written as its rawValue string, which mirrors how invoke reads it back as a
      // string.
      writer.writeString(RESPONSE_FIELDS[1], type.rawValue)
      writer.writeList(RESPONSE_FIELDS[2], suggestedPets) { value, listItemWriter ->
        value?.forEach { value ->
          listItemWriter.writeObject(value.marshaller())
        }
      }
    }
  }

  data class SuggestedPet(
    val __typename: String = "SuggestedPet",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller.invoke { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        // The profile is written into the same writer, so its fields sit beside this pet's
        // __typename instead of inside a nested object.
        fragments.marshaller().marshal(writer)
      }
    }

    data class Fragments(
      val suggestedPetProfile: SuggestedPetProfile
    ) {
      fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller.invoke { writer ->
          writer.writeFragment(suggestedPetProfile.marshaller())        }
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          // The !! means a response without the profile fragment throws a NullPointerException
          // here instead of producing a Fragments.
          val suggestedPetProfile = reader.readFragment<SuggestedPetProfile>(RESPONSE_FIELDS[0]) { reader ->
            SuggestedPetProfile.invoke(reader)
          }!!

          return Fragments(
            suggestedPetProfile = suggestedPetProfile)
        }

        fun Mapper(): ResponseFieldMapper<Fragments> =
          ResponseFieldMapper.invoke { responseReader -> Fragments.invoke(responseReader) }
        }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): SuggestedPet {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments.invoke(reader)

        return SuggestedPet(
          __typename = __typename,
          fragments = fragments)
      }

      fun Mapper(): ResponseFieldMapper<SuggestedPet> =
        ResponseFieldMapper.invoke { responseReader -> SuggestedPet.invoke(responseReader) }
      }
    }

  companion object {
    /**
     * The spread ...SuggestedPetProfile only resolves if that fragment's definition is sent in the
     * same document.
     */
    val FRAGMENT_DEFINITION: String = "fragment SuggestionCategoryProfile on SuggestedPetFeed {\n" +
        "  __typename\n" +
        "  type\n" +
        "  suggestedPets {\n" +
        "    __typename\n" +
        "    ...SuggestedPetProfile\n" +
        "  }\n" +
        "}"

    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forEnum("type", "type", null, false, null),
      ResponseField.forList("suggestedPets", "suggestedPets", null, false, null)
    )

    operator fun invoke(reader: ResponseReader): SuggestionCategoryProfile {
      val __typename = reader.readString(RESPONSE_FIELDS[0])!!
      // The enum arrives as a plain string, and SuggestedPetCategoryType.safeValueOf turns it into
      // the enum value.
      val type = reader.readString(RESPONSE_FIELDS[1])!!.let { SuggestedPetCategoryType.safeValueOf(it) }
      // Both the list and each element are forced non-null, so a null list or any null pet throws.
      val suggestedPets = reader.readList<SuggestedPet>(RESPONSE_FIELDS[2]) { reader ->
        reader.readObject<SuggestedPet> { reader ->
          SuggestedPet.invoke(reader)
        }
      }!!.map { it!! }

      return SuggestionCategoryProfile(
        __typename = __typename,
        type = type,
        suggestedPets = suggestedPets)
    }

    /**
     * Mapper wraps invoke so that callers expecting a ResponseFieldMapper can parse this fragment.
     */
    fun Mapper(): ResponseFieldMapper<SuggestionCategoryProfile> =
      ResponseFieldMapper.invoke { responseReader -> SuggestionCategoryProfile.invoke(responseReader) }
    }
  }
