/*
 * Turns one StrangerPet GraphQL fragment into a data object and back. Each class keeps a private
 * RESPONSE_FIELDS array in its companion object. Its invoke reads fields by index from a
 * ResponseReader, and its marshaller writes the same indexes to a writer, so the array order, the
 * read order and the write order must stay in step. Nested objects are read through readObject
 * with a lambda that calls the nested invoke. The breed and the first photo get their content from
 * the BreedDetails and PhotoDetails fragments. Required fields are forced with !!, so a null value
 * for any of them throws while reading.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.type.CustomType

/**
 * The properties match the selections in FRAGMENT_DEFINITION. The nullable ones (monthOfBirth,
 * dayOfBirth, breed, instagramHandle) are exactly the RESPONSE_FIELDS entries marked optional. The
 * __typename default applies only when the class is built by hand, because invoke always passes
 * the value it read.
 */
data class PartialStrangerPetProfile(
  val __typename: String = "StrangerPet",
  val id: String,
  val name: String,
  val yearOfBirth: Int,
  val monthOfBirth: Int?,
  val dayOfBirth: Int?,
  val isPurebred: Boolean,
  val breed: Breed?,
  val photos: Photos,
  val instagramHandle: String?
) : GraphqlFragment {
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
    writer.writeString(RESPONSE_FIELDS[0], __typename)
    // The cast is needed because writeCustom takes a CustomTypeField, while the array is typed as
    // plain ResponseField; the id is declared as CustomType.ID.
    writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
    writer.writeString(RESPONSE_FIELDS[2], name)
    writer.writeInt(RESPONSE_FIELDS[3], yearOfBirth)
    // Nullable values are passed straight through, so a missing monthOfBirth or dayOfBirth is
    // written as null.
    writer.writeInt(RESPONSE_FIELDS[4], monthOfBirth)
    writer.writeInt(RESPONSE_FIELDS[5], dayOfBirth)
    writer.writeBoolean(RESPONSE_FIELDS[6], isPurebred)
    // A null breed passes a null marshaller, which writes breed as null. Photos is required, so
    // its marshaller is always passed.
    writer.writeObject(RESPONSE_FIELDS[7], breed?.marshaller())
    writer.writeObject(RESPONSE_FIELDS[8], photos.marshaller())
    writer.writeString(RESPONSE_FIELDS[9], instagramHandle)
  }

  data class Breed(
    val __typename: String = "Breed",
    val fragments: Fragments
  ) {
    data class Fragments(
      val breedDetails: BreedDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(breedDetails.marshaller())
      }

      companion object {
        /**
         * The single forFragment entry is the key given to readFragment, which reads from the same
         * reader as the enclosing breed object.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forFragment("__typename",
            "__typename", null))

        operator fun invoke(reader: ResponseReader): PartialStrangerPetProfile.Breed.Fragments {
          // The !! makes a breed without BreedDetails data throw, rather than yield Fragments with
          // no details.
          val breedDetails = reader.readFragment<BreedDetails>(RESPONSE_FIELDS[0]) { reader ->
              BreedDetails(reader)
            }!!
          return Fragments(breedDetails)
        }

        fun Mapper(): ResponseFieldMapper<PartialStrangerPetProfile.Breed.Fragments> =
            ResponseFieldMapper { reader ->
          Fragments.invoke(reader)
        }}
    }

    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The fragment marshals onto the same writer, so the BreedDetails fields sit beside
      // __typename in the breed object rather than under a nested key.
      fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): PartialStrangerPetProfile.Breed {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // The fragments are read from the same reader right after __typename, so BreedDetails sees
        // the breed object's own fields.
        val breed = PartialStrangerPetProfile.Breed.Fragments.invoke(reader)
        return Breed(__typename, breed)
      }

      fun Mapper(): ResponseFieldMapper<PartialStrangerPetProfile.Breed> = ResponseFieldMapper { reader ->
        Breed.invoke(reader)
      }}
  }

  /**
   * Holds the photos.first object. It is built like Breed, with its content supplied by the
   * PhotoDetails fragment.
   */
  data class First(
    val __typename: String = "Photo",
    val fragments: Fragments
  ) {
    data class Fragments(
      val photoDetails: PhotoDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(photoDetails.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forFragment("__typename",
            "__typename", null))

        operator fun invoke(reader: ResponseReader): PartialStrangerPetProfile.First.Fragments {
          val photoDetails = reader.readFragment<PhotoDetails>(RESPONSE_FIELDS[0]) { reader ->
              PhotoDetails(reader)
            }!!
          return Fragments(photoDetails)
        }

        fun Mapper(): ResponseFieldMapper<PartialStrangerPetProfile.First.Fragments> =
            ResponseFieldMapper { reader ->
          Fragments.invoke(reader)
        }}
    }

    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader):
          PartialStrangerPetProfile.First {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val first = PartialStrangerPetProfile.First.Fragments.invoke(reader)
        return First(__typename, first)
      }

      fun Mapper(): ResponseFieldMapper<PartialStrangerPetProfile.First> = ResponseFieldMapper { reader ->
        First.invoke(reader)
      }}
  }

  data class Photos(
    val __typename: String = "PhotoFeed",
    val first: First?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // A null first writes a null object, which matches the optional flag on its RESPONSE_FIELDS
      // entry.
      writer.writeObject(RESPONSE_FIELDS[1], first?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("first", "first", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): PartialStrangerPetProfile.Photos {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // There is no !! here, so a feed with no first photo gives Photos with first set to null.
        val first = reader.readObject<First>(RESPONSE_FIELDS[1]) { reader ->
            First.invoke(reader)
          }
        return Photos(__typename, first)
      }

      fun Mapper(): ResponseFieldMapper<PartialStrangerPetProfile.Photos> = ResponseFieldMapper { reader ->
        Photos.invoke(reader)
      }}
  }

  companion object {
    /**
     * The indexes 0 to 9 are hard-coded in both invoke and marshaller. Adding or reordering an
     * entry means changing both, or values land in the wrong fields.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
      ResponseField.forString("name", "name", null, false, null),
      ResponseField.forInt("yearOfBirth", "yearOfBirth", null, false, null),
      ResponseField.forInt("monthOfBirth", "monthOfBirth", null, true, null),
      ResponseField.forInt("dayOfBirth", "dayOfBirth", null, true, null),
      ResponseField.forBoolean("isPurebred", "isPurebred", null, false, null),
      ResponseField.forObject("breed", "breed", null, true, null),
      ResponseField.forObject("photos", "photos", null, false, null),
      ResponseField.forString("instagramHandle", "instagramHandle", null, true, null)
    )

    /**
     * The GraphQL text of this fragment. Its selections must match RESPONSE_FIELDS, and its
     * spreads of BreedDetails and PhotoDetails are what Breed.Fragments and First.Fragments read.
     */
    val FRAGMENT_DEFINITION: String =
        "fragment PartialStrangerPetProfile on StrangerPet {\n  __typename\n  id\n  name\n  yearOfBirth\n  monthOfBirth\n  dayOfBirth\n  isPurebred\n  breed {\n    __typename\n    ...BreedDetails\n  }\n  photos {\n    __typename\n    first {\n      __typename\n      ...PhotoDetails\n    }\n  }\n  instagramHandle\n}"

    /**
     * For example, a response with monthOfBirth, dayOfBirth, breed and instagramHandle all null
     * yields an object with those four properties null. A response with name null throws at the !!
     * before any object is built.
     */
    operator fun invoke(reader: ResponseReader): PartialStrangerPetProfile {
      val __typename = reader.readString(RESPONSE_FIELDS[0])!!
      val id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as
          ResponseField.CustomTypeField)!!
      val name = reader.readString(RESPONSE_FIELDS[2])!!
      val yearOfBirth = reader.readInt(RESPONSE_FIELDS[3])!!
      val monthOfBirth = reader.readInt(RESPONSE_FIELDS[4])
      val dayOfBirth = reader.readInt(RESPONSE_FIELDS[5])
      val isPurebred = reader.readBoolean(RESPONSE_FIELDS[6])!!
      val breed = reader.readObject<Breed>(RESPONSE_FIELDS[7]) { reader ->
          Breed.invoke(reader)
        }
      // Photos is required, so a null photos object throws here, even though photos.first inside
      // it may be null.
      val photos = reader.readObject<Photos>(RESPONSE_FIELDS[8]) { reader ->
          Photos.invoke(reader)
        }!!
      val instagramHandle = reader.readString(RESPONSE_FIELDS[9])
      return PartialStrangerPetProfile(
          __typename = __typename,
          id = id,
          name = name,
          yearOfBirth = yearOfBirth,
          monthOfBirth = monthOfBirth,
          dayOfBirth = dayOfBirth,
          isPurebred = isPurebred,
          breed = breed,
          photos = photos,
          instagramHandle = instagramHandle
      )
    }

    /**
     * Wraps invoke as a ResponseFieldMapper for callers that take a mapper instead of calling
     * invoke directly.
     */
    fun Mapper(): ResponseFieldMapper<PartialStrangerPetProfile> = ResponseFieldMapper { reader ->
      PartialStrangerPetProfile.invoke(reader)
    }}
}
