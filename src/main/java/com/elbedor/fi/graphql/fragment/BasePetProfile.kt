/*
 * Converts a pet profile between Apollo's response reader and writer and immutable Kotlin data
 * classes, along with the GraphQL fragment text that selects the same fields. Reading starts at
 * the companion invoke(reader), which pulls each field by its slot in RESPONSE_FIELDS and builds
 * the nested Breed, Photos and First objects. Writing goes the other way through marshaller(),
 * which writes the same slots in the same order. The index order of each RESPONSE_FIELDS array is
 * the contract that reading and writing share. Breed and First carry no fields of their own beyond
 * __typename: their data comes from the BreedDetails and PhotoDetails fragments, read and written
 * on the same reader or writer.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.type.CustomType
import com.elbedor.fi.graphql.type.Gender

/**
 * Properties typed non-null here match slots marked non-optional in RESPONSE_FIELDS. __typename
 * defaults to "BasePet", so a profile can be built by hand without naming it.
 */
data class BasePetProfile(
    val __typename: String = "BasePet",
    val id: String,
    val name: String,
    val homeCityState: String?,
    val yearOfBirth: Int,
    val monthOfBirth: Int?,
    val dayOfBirth: Int?,
    val gender: Gender,
    val weight: Double,
    val isPurebred: Boolean,
    val breed: Breed?,
    val photos: Photos,
    val instagramHandle: String?,
    val fiHandle: String?
) : GraphqlFragment {
    /**
     * Each property is written to the slot with the same index it is read from, so reordering
     * RESPONSE_FIELDS changes both directions at once. Nullable properties are passed through as
     * null.
     */
    override fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller.invoke { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            // Slot 1 is built with forCustomType(CustomType.ID), which is why the cast to
            // CustomTypeField succeeds. Building that slot any other way would make this cast, and
            // the matching one in invoke, throw ClassCastException.
            writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
            writer.writeString(RESPONSE_FIELDS[2], name)
            writer.writeString(RESPONSE_FIELDS[3], homeCityState)
            writer.writeInt(RESPONSE_FIELDS[4], yearOfBirth)
            writer.writeInt(RESPONSE_FIELDS[5], monthOfBirth)
            writer.writeInt(RESPONSE_FIELDS[6], dayOfBirth)
            // The enum is written as its rawValue string, the form that Gender.safeValueOf turns
            // back into a Gender on read.
            writer.writeString(RESPONSE_FIELDS[7], gender.rawValue)
            writer.writeDouble(RESPONSE_FIELDS[8], weight)
            writer.writeBoolean(RESPONSE_FIELDS[9], isPurebred)
            // When breed is null, a null marshaller is passed, so the breed object is written as
            // null rather than skipped.
            writer.writeObject(RESPONSE_FIELDS[10], breed?.marshaller())
            writer.writeObject(RESPONSE_FIELDS[11], photos.marshaller())
            writer.writeString(RESPONSE_FIELDS[12], instagramHandle)
            writer.writeString(RESPONSE_FIELDS[13], fiHandle)
        }
    }

    companion object {
        /**
         * Every !! throws NullPointerException if the reader returns null for a field declared
         * non-optional. Only homeCityState, monthOfBirth, dayOfBirth, breed, instagramHandle and
         * fiHandle may be absent. Gender is read as a string and then mapped through
         * Gender.safeValueOf. Photos must be present, but its first photo may not be.
         */
        operator fun invoke(reader: ResponseReader): BasePetProfile {
            return BasePetProfile(
                __typename = reader.readString(RESPONSE_FIELDS[0])!!,
                id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
                name = reader.readString(RESPONSE_FIELDS[2])!!,
                homeCityState = reader.readString(RESPONSE_FIELDS[3]),
                yearOfBirth = reader.readInt(RESPONSE_FIELDS[4])!!,
                monthOfBirth = reader.readInt(RESPONSE_FIELDS[5]),
                dayOfBirth = reader.readInt(RESPONSE_FIELDS[6]),
                gender = Gender.safeValueOf(reader.readString(RESPONSE_FIELDS[7])!!),
                weight = reader.readDouble(RESPONSE_FIELDS[8])!!,
                isPurebred = reader.readBoolean(RESPONSE_FIELDS[9])!!,
                breed = reader.readObject<Breed>(RESPONSE_FIELDS[10]) { reader ->
                    Breed(reader)
                },
                photos = reader.readObject<Photos>(RESPONSE_FIELDS[11]) { reader ->
                    Photos(reader)
                }!!,
                instagramHandle = reader.readString(RESPONSE_FIELDS[12]),
                fiHandle = reader.readString(RESPONSE_FIELDS[13])
            )
        }

        /**
         * Wraps invoke(reader) in Apollo's ResponseFieldMapper type, for callers that take a
         * mapper rather than a function.
         */
        fun Mapper(): ResponseFieldMapper<BasePetProfile> {
            return ResponseFieldMapper.invoke { responseReader ->
                BasePetProfile(responseReader)
            }
        }

        /**
         * The selection text for this fragment. Breed spreads BreedDetails and photos.first
         * spreads PhotoDetails, and the nested Fragments classes read exactly those spreads.
         * Adding or removing a field here needs a matching slot in RESPONSE_FIELDS and matching
         * lines in both invoke and marshaller.
         */
        val FRAGMENT_DEFINITION: String = """
                fragment BasePetProfile on BasePet {
                  __typename
                  id
                  name
                  homeCityState
                  yearOfBirth
                  monthOfBirth
                  dayOfBirth
                  gender
                  weight
                  isPurebred
                  breed {
                    __typename
                    ...BreedDetails
                  }
                  photos {
                    __typename
                    first {
                      __typename
                      ...PhotoDetails
                    }
                  }
                  instagramHandle
                  fiHandle
                }""".trimIndent()
        /**
         * The arguments are responseName, fieldName, arguments, optional and conditions. The
         * optional flag mirrors each property's nullability; for example, slot 3 (homeCityState)
         * is true, matching String?.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forString("__typename", "__typename", null, false, null),
            ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
            ResponseField.forString("name", "name", null, false, null),
            ResponseField.forString("homeCityState", "homeCityState", null, true, null),
            ResponseField.forInt("yearOfBirth", "yearOfBirth", null, false, null),
            ResponseField.forInt("monthOfBirth", "monthOfBirth", null, true, null),
            ResponseField.forInt("dayOfBirth", "dayOfBirth", null, true, null),
            ResponseField.forEnum("gender", "gender", null, false, null),
            ResponseField.forDouble("weight", "weight", null, false, null),
            ResponseField.forBoolean("isPurebred", "isPurebred", null, false, null),
            ResponseField.forObject("breed", "breed", null, true, null),
            ResponseField.forObject("photos", "photos", null, false, null),
            ResponseField.forString("instagramHandle", "instagramHandle", null, true, null),
            ResponseField.forString("fiHandle", "fiHandle", null, true, null)
        )
    }

    /**
     * Wrapper for the breed object. Its data lives in fragments.breedDetails, and __typename
     * defaults to "Breed".
     */
    data class Breed(
        val __typename: String = "Breed",
        val fragments: Fragments
    ) {
        /**
         * The typename is written first, then the fragment's marshaller writes into the same
         * writer, so the BreedDetails fields land in this same object rather than a nested one.
         */
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller.invoke { listItemWriter ->
                listItemWriter.writeString(RESPONSE_FIELDS[0], __typename)
                fragments.marshaller().marshal(listItemWriter)
            }
        }

        data class Fragments(
            val breedDetails: BreedDetails
        ) {
            /**
             * writeFragment hands the writer to the BreedDetails marshaller, which writes its own
             * fields.
             */
            fun marshaller(): ResponseFieldMarshaller {
                return ResponseFieldMarshaller.invoke { writer ->
                    writer.writeFragment(breedDetails.marshaller())
                }
            }

            companion object {
                /**
                 * The fragment is read through a forFragment slot keyed on __typename. The !!
                 * means a breed whose BreedDetails read yields null throws instead of producing a
                 * partial Breed.
                 */
                operator fun invoke(reader: ResponseReader): Fragments {
                    return Fragments(
                        breedDetails = reader.readFragment<BreedDetails>(RESPONSE_FIELDS[0]) { reader ->
                            BreedDetails(reader)
                        }!!
                    )
                }

                fun Mapper(): ResponseFieldMapper<Fragments> {
                    return ResponseFieldMapper.invoke { responseReader ->
                        Fragments(responseReader)
                    }
                }

                private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forFragment("__typename", "__typename", null)
                )
            }
        }

        companion object {
            /**
             * Fragments is built from the same reader that read __typename, because the fragment's
             * fields sit beside it in the same response object.
             */
            operator fun invoke(reader: ResponseReader): Breed {
                return Breed(
                    __typename = reader.readString(RESPONSE_FIELDS[0])!!,
                    fragments = Fragments(reader)
                )
            }

            /**
             * Mapper form of invoke, used when Apollo asks for a ResponseFieldMapper for this
             * object.
             */
            fun Mapper(): ResponseFieldMapper<Breed> {
                return ResponseFieldMapper.invoke { responseReader ->
                    Breed(responseReader)
                }
            }

            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("__typename", "__typename", null, false, null)
            )
        }
    }

    /**
     * The first photo of the feed. It has the same shape as Breed but carries PhotoDetails, and
     * __typename defaults to "Photo".
     */
    data class First(
        val __typename: String = "Photo",
        val fragments: Fragments
    ) {
        /**
         * As in Breed, the typename is written before delegating, so the PhotoDetails fields share
         * this object's writer.
         */
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller.invoke { listItemWriter ->
                listItemWriter.writeString(RESPONSE_FIELDS[0], __typename)
                fragments.marshaller().marshal(listItemWriter)
            }
        }

        data class Fragments(
            val photoDetails: PhotoDetails
        ) {
            /**
             * Passes the writer to the PhotoDetails marshaller through writeFragment.
             */
            fun marshaller(): ResponseFieldMarshaller {
                return ResponseFieldMarshaller.invoke { writer ->
                    writer.writeFragment(photoDetails.marshaller())
                }
            }

            companion object {
                /**
                 * A null result from readFragment for PhotoDetails throws here through !!, even
                 * though the enclosing First itself is optional.
                 */
                operator fun invoke(reader: ResponseReader): Fragments {
                    return Fragments(
                        photoDetails = reader.readFragment<PhotoDetails>(RESPONSE_FIELDS[0]) { reader ->
                            PhotoDetails(reader)
                        }!!
                    )
                }

                fun Mapper(): ResponseFieldMapper<Fragments> {
                    return ResponseFieldMapper.invoke { responseReader ->
                        Fragments(responseReader)
                    }
                }

                private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forFragment("__typename", "__typename", null)
                )
            }
        }

        companion object {
            /**
             * Reads the typename and then the PhotoDetails fragment from the same reader,
             * mirroring Breed.invoke.
             */
            operator fun invoke(reader: ResponseReader): First {
                return First(
                    __typename = reader.readString(RESPONSE_FIELDS[0])!!,
                    fragments = Fragments(reader)
                )
            }

            fun Mapper(): ResponseFieldMapper<First> {
                return ResponseFieldMapper.invoke { responseReader ->
                    First(responseReader)
                }
            }

            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("__typename", "__typename", null, false, null)
            )
        }
    }

    /**
     * Container for the photo feed. It is always present on a profile, while first may be null,
     * for example when the feed has no photo.
     */
    data class Photos(
        val __typename: String = "PhotoFeed",
        val first: First?
    ) {
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller.invoke { listItemWriter ->
                listItemWriter.writeString(RESPONSE_FIELDS[0], __typename)
                // A null first writes a null object, which the optional slot 1 allows.
                listItemWriter.writeObject(RESPONSE_FIELDS[1], first?.marshaller())
            }
        }

        companion object {
            /**
             * The lambda runs only when readObject finds a value for first; otherwise first stays
             * null.
             */
            operator fun invoke(reader: ResponseReader): Photos {
                return Photos(
                    __typename = reader.readString(RESPONSE_FIELDS[0])!!,
                    first = reader.readObject<First>(RESPONSE_FIELDS[1]) { reader ->
                        First(reader)
                    }
                )
            }

            fun Mapper(): ResponseFieldMapper<Photos> {
                return ResponseFieldMapper.invoke { responseReader ->
                    Photos(responseReader)
                }
            }

            /**
             * The triple-quoted names are ordinary strings equal to "first". Slot 1 is optional,
             * matching First?.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forObject("""first""", """first""", null, true, null)
            )
        }
    }
}
