/*
 * Maps a Pack object from a GraphQL response into typed Kotlin values and writes it back out,
 * using Apollo's reader and marshaller interfaces. Each class keeps a private RESPONSE_FIELDS
 * array. Its companion invoke reads fields from a ResponseReader by index into a new instance, and
 * marshaller writes the same indices back, so both sides depend on the array's order. The avatar
 * is a union: Avatar reads its __typename plus two type-conditioned fragments, so a given
 * __typename fills the variant whose condition names it and leaves the other null. AsAvatarImage
 * nests an Image.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.type.CustomType
import com.elbedor.fi.graphql.type.PackAgeFilter

/**
 * Holds one Pack. All properties except actingPetCannotJoinReason are non-null, matching the
 * fields marked non-optional in RESPONSE_FIELDS. __typename defaults to "Pack" only when an
 * instance is built directly rather than read.
 */
data class PackDetails(
    val __typename: String = "Pack",
    val id: String,
    val name: String,
    val isAllFiDogsPack: Boolean,
    val isLocationPack: Boolean,
    val avatar: Avatar,
    val ageFiltersWithEnoughRankedPets: List<PackAgeFilter>,
    val totalRankedSteps: String,
    val actingPetIsMember: Boolean,
    val actingPetCanLeave: Boolean,
    val actingPetCanJoin: Boolean,
    val actingPetCannotJoinReason: String?,
    val actingPetMembershipReason: String,
    val actingPetDidManuallyJoin: Boolean
) : GraphqlFragment {
    /**
     * Writes the fourteen properties in RESPONSE_FIELDS order. Changing an index here without
     * changing the array and invoke would pair values with the wrong field names.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], this@PackDetails.__typename)
        // The cast is needed because writeCustom takes a CustomTypeField, and index 1 is the only
        // entry in this array built with forCustomType. Reordering the array would make this cast
        // fail at runtime.
        writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
        writer.writeString(RESPONSE_FIELDS[2], name)
        writer.writeBoolean(RESPONSE_FIELDS[3], isAllFiDogsPack)
        writer.writeBoolean(RESPONSE_FIELDS[4], isLocationPack)
        writer.writeObject(RESPONSE_FIELDS[5], avatar.marshaller())
        // Each PackAgeFilter is written as its rawValue string. The value?. guard is there because
        // the callback's list parameter is nullable, even though this property is not.
        writer.writeList(RESPONSE_FIELDS[6], ageFiltersWithEnoughRankedPets) { value, listItemWriter ->
            value?.forEach { listItemWriter.writeString(it.rawValue) }
        }
        writer.writeString(RESPONSE_FIELDS[7], totalRankedSteps)
        writer.writeBoolean(RESPONSE_FIELDS[8], actingPetIsMember)
        writer.writeBoolean(RESPONSE_FIELDS[9], actingPetCanLeave)
        writer.writeBoolean(RESPONSE_FIELDS[10], actingPetCanJoin)
        // This is the only nullable top-level property, declared optional at index 11, so a null
        // value is written as null.
        writer.writeString(RESPONSE_FIELDS[11], actingPetCannotJoinReason)
        writer.writeString(RESPONSE_FIELDS[12], actingPetMembershipReason)
        writer.writeBoolean(RESPONSE_FIELDS[13], actingPetDidManuallyJoin)
    }

    /**
     * Common type for the two avatar variants, so callers can marshal either one without knowing
     * which they hold.
     */
    interface AvatarPackAvatar {
        fun marshaller(): ResponseFieldMarshaller
    }

    /**
     * Image nested under AsAvatarImage. fullSize may be null, while the other two fields are
     * required when read.
     */
    data class Image(
        val __typename: String = "Image",
        val id: String,
        val fullSize: String?
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(RESPONSE_FIELDS[0], this@Image.__typename)
            writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
            writer.writeString(RESPONSE_FIELDS[2], fullSize)
        }

        companion object {
            /**
             * Index order here must match both marshaller and invoke. The fourth argument of each
             * factory marks whether the field may be null.
             */
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
                ResponseField.forString("fullSize", "fullSize", null, true, null)
            )

            /**
             * Builds an Image from the reader. A missing __typename or id throws
             * NullPointerException from the !!, while a missing fullSize becomes null.
             */
            operator fun invoke(reader: ResponseReader): Image {
                return Image(
                    __typename = reader.readString(RESPONSE_FIELDS[0])!!,
                    id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
                    fullSize = reader.readString(RESPONSE_FIELDS[2])
                )
            }

            /**
             * Wraps invoke so the type can be passed where Apollo expects a ResponseFieldMapper.
             * The same pattern repeats in each class below.
             */
            fun Mapper(): ResponseFieldMapper<Image> = ResponseFieldMapper { responseReader ->
                invoke(responseReader)
            }
        }
    }

    data class AsAvatarImage(
        val __typename: String = "AvatarImage",
        val image: Image
    ) : AvatarPackAvatar {
        override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(RESPONSE_FIELDS[0], this@AsAvatarImage.__typename)
            writer.writeObject(RESPONSE_FIELDS[1], image.marshaller())
        }

        companion object {
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forObject("image", "image", null, false, null)
            )

            /**
             * Reads the nested image object by handing the sub-reader to Image's invoke. A null
             * image makes the !! throw.
             */
            operator fun invoke(reader: ResponseReader): AsAvatarImage {
                return AsAvatarImage(
                    __typename = reader.readString(RESPONSE_FIELDS[0])!!,
                    image = reader.readObject<Image>(RESPONSE_FIELDS[1]) { Image(it) }!!
                )
            }

            fun Mapper(): ResponseFieldMapper<AsAvatarImage> = ResponseFieldMapper { responseReader ->
                invoke(responseReader)
            }
        }
    }

    /**
     * Text variant of the avatar, with a required abbreviation string.
     */
    data class AsAvatarAbbreviation(
        val __typename: String = "AvatarAbbreviation",
        val abbreviation: String
    ) : AvatarPackAvatar {
        override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(RESPONSE_FIELDS[0], this@AsAvatarAbbreviation.__typename)
            writer.writeString(RESPONSE_FIELDS[1], abbreviation)
        }

        companion object {
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("abbreviation", "abbreviation", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): AsAvatarAbbreviation {
                return AsAvatarAbbreviation(
                    __typename = reader.readString(RESPONSE_FIELDS[0])!!,
                    abbreviation = reader.readString(RESPONSE_FIELDS[1])!!
                )
            }

            fun Mapper(): ResponseFieldMapper<AsAvatarAbbreviation> = ResponseFieldMapper { responseReader ->
                invoke(responseReader)
            }
        }
    }

    /**
     * Union wrapper. For example, a response avatar with __typename "AvatarAbbreviation" yields
     * asAvatarImage = null and a set asAvatarAbbreviation, because only the second fragment's type
     * condition names that type.
     */
    data class Avatar(
        val __typename: String = "PackAvatar",
        val asAvatarImage: AsAvatarImage?,
        val asAvatarAbbreviation: AsAvatarAbbreviation?
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(RESPONSE_FIELDS[0], this@Avatar.__typename)
            // A variant that is null passes null here, so only the variant that was read adds its
            // fields to the output.
            writer.writeFragment(asAvatarImage?.marshaller())
            writer.writeFragment(asAvatarAbbreviation?.marshaller())
        }

        companion object {
            /**
             * Entries 1 and 2 reuse the __typename name but carry type conditions. They act as
             * fragment spreads selected by the runtime type, not as separate response keys.
             */
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("AvatarImage")))),
                ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("AvatarAbbreviation"))))
            )

            /**
             * Both fragment reads are attempted, and each returns a variant only when its
             * condition matches. For that reason neither is forced with !!.
             */
            operator fun invoke(reader: ResponseReader): Avatar {
                return Avatar(
                    __typename = reader.readString(RESPONSE_FIELDS[0])!!,
                    asAvatarImage = reader.readFragment<AsAvatarImage>(RESPONSE_FIELDS[1]) { AsAvatarImage(it) },
                    asAvatarAbbreviation = reader.readFragment<AsAvatarAbbreviation>(RESPONSE_FIELDS[2]) { AsAvatarAbbreviation(it) }
                )
            }

            fun Mapper(): ResponseFieldMapper<Avatar> = ResponseFieldMapper { responseReader ->
                invoke(responseReader)
            }
        }
    }

    companion object {
        /**
         * Fourteen entries, one per constructor property and in the same order. Index 5 is the
         * avatar object and index 6 is the list of age filters.
         */
        private val RESPONSE_FIELDS = arrayOf(
            ResponseField.forString("__typename", "__typename", null, false, null),
            ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
            ResponseField.forString("name", "name", null, false, null),
            ResponseField.forBoolean("isAllFiDogsPack", "isAllFiDogsPack", null, false, null),
            ResponseField.forBoolean("isLocationPack", "isLocationPack", null, false, null),
            ResponseField.forObject("avatar", "avatar", null, false, null),
            ResponseField.forList("ageFiltersWithEnoughRankedPets", "ageFiltersWithEnoughRankedPets", null, false, null),
            ResponseField.forString("totalRankedSteps", "totalRankedSteps", null, false, null),
            ResponseField.forBoolean("actingPetIsMember", "actingPetIsMember", null, false, null),
            ResponseField.forBoolean("actingPetCanLeave", "actingPetCanLeave", null, false, null),
            ResponseField.forBoolean("actingPetCanJoin", "actingPetCanJoin", null, false, null),
            ResponseField.forString("actingPetCannotJoinReason", "actingPetCannotJoinReason", null, true, null),
            ResponseField.forString("actingPetMembershipReason", "actingPetMembershipReason", null, false, null),
            ResponseField.forBoolean("actingPetDidManuallyJoin", "actingPetDidManuallyJoin", null, false, null)
        )

        /**
         * Query text for the fragment. Its selection set lists the same fields, nested the same
         * way, as the RESPONSE_FIELDS arrays, so a field added here needs a matching entry,
         * property, read and write.
         */
        val FRAGMENT_DEFINITION: String = "fragment PackDetails on Pack {\n" +
            "  __typename\n" +
            "  id\n" +
            "  name\n" +
            "  isAllFiDogsPack\n" +
            "  isLocationPack\n" +
            "  avatar {\n" +
            "    __typename\n" +
            "    ... on AvatarImage {\n" +
            "      image {\n" +
            "        __typename\n" +
            "        id\n" +
            "        fullSize\n" +
            "      }\n" +
            "    }\n" +
            "    ... on AvatarAbbreviation {\n" +
            "      abbreviation\n" +
            "    }\n" +
            "  }\n" +
            "  ageFiltersWithEnoughRankedPets\n" +
            "  totalRankedSteps\n" +
            "  actingPetIsMember\n" +
            "  actingPetCanLeave\n" +
            "  actingPetCanJoin\n" +
            "  actingPetCannotJoinReason\n" +
            "  actingPetMembershipReason\n" +
            "  actingPetDidManuallyJoin\n" +
            "}"

        /**
         * Reads every field by index. Any required field that comes back null throws
         * NullPointerException from its !!, so a partial response cannot produce a PackDetails.
         */
        operator fun invoke(reader: ResponseReader): PackDetails {
            return PackDetails(
                __typename = reader.readString(RESPONSE_FIELDS[0])!!,
                id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
                name = reader.readString(RESPONSE_FIELDS[2])!!,
                isAllFiDogsPack = reader.readBoolean(RESPONSE_FIELDS[3])!!,
                isLocationPack = reader.readBoolean(RESPONSE_FIELDS[4])!!,
                avatar = reader.readObject<Avatar>(RESPONSE_FIELDS[5]) { Avatar(it) }!!,
                ageFiltersWithEnoughRankedPets = reader.readList<PackAgeFilter>(RESPONSE_FIELDS[6]) {
                    // Each list item is read as a string and converted with
                    // PackAgeFilter.safeValueOf. The map that follows throws if the list or any
                    // converted item is null.
                    PackAgeFilter.safeValueOf(it.readString())
                }!!.map { it!! },
                totalRankedSteps = reader.readString(RESPONSE_FIELDS[7])!!,
                actingPetIsMember = reader.readBoolean(RESPONSE_FIELDS[8])!!,
                actingPetCanLeave = reader.readBoolean(RESPONSE_FIELDS[9])!!,
                actingPetCanJoin = reader.readBoolean(RESPONSE_FIELDS[10])!!,
                actingPetCannotJoinReason = reader.readString(RESPONSE_FIELDS[11]),
                actingPetMembershipReason = reader.readString(RESPONSE_FIELDS[12])!!,
                actingPetDidManuallyJoin = reader.readBoolean(RESPONSE_FIELDS[13])!!
            )
        }

        /**
         * Entry point Apollo uses to parse this fragment from a response reader.
         */
        fun Mapper(): ResponseFieldMapper<PackDetails> = ResponseFieldMapper { responseReader ->
            invoke(responseReader)
        }
    }
}
