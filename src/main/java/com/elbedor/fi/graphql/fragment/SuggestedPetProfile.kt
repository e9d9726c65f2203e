/*
 * Converts a suggested-pet GraphQL fragment response into Kotlin data objects and writes it back
 * out. Reading starts at the companion `invoke`, which reads `__typename`, then `strangerPet`
 * through `StrangerPet.invoke`, which passes the same reader on to `Fragments.invoke` to read the
 * `StrangerPetProfile` fragment. Marshalling walks the same tree in the same order. Each level
 * reads and writes by index into its own private `RESPONSE_FIELDS`, so those indices must stay
 * aligned with the arrays.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader

data class SuggestedPetProfile(
    val __typename: String = "SuggestedPet",
    val strangerPet: StrangerPet,
    val suggestionContextString: String?
) : GraphqlFragment {
    /**
     * Fields are written in `RESPONSE_FIELDS` order: `strangerPet` is written as a nested object
     * through its own marshaller, and a null `suggestionContextString` is written as null.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller({ writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        writer.writeObject(RESPONSE_FIELDS[1], strangerPet.marshaller())
        writer.writeString(RESPONSE_FIELDS[2], suggestionContextString)
    })

    data class StrangerPet(
        val __typename: String = "StrangerPet",
        val fragments: Fragments
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller({ writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            // Fragment fields are written into the same writer as `__typename`, not as a child
            // object, which mirrors how `Fragments.invoke` reads from the same reader.
            fragments.marshaller().marshal(writer)
        })

        data class Fragments(
            val strangerPetProfile: StrangerPetProfile
        ) {
            fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller({ writer ->
                writer.writeFragment(strangerPetProfile.marshaller())
            })

            companion object {
                private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forFragment("__typename", "__typename",
                    null)
                )
                // The `!!` means a null fragment result throws `NullPointerException` instead of
                // producing a `Fragments` value.
                operator fun invoke(reader: ResponseReader): Fragments {
                    val strangerPetProfile =
                        reader.readFragment<StrangerPetProfile>(RESPONSE_FIELDS[0]) {
                            StrangerPetProfile(it)
                        }!!

                    return Fragments(strangerPetProfile)
                }

                fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper {
                    invoke(
                        it)
                }
            }
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("__typename", "__typename", null,
                false, null)
            )
            operator fun invoke(reader: ResponseReader): StrangerPet {
                // `__typename` is required here, and a null value throws through `!!`.
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!

                // The same reader is passed on, so the fragment's fields are read from the
                // `strangerPet` object itself, alongside `__typename`.
                val fragments = Fragments.invoke(reader)

                return StrangerPet(__typename, fragments)
            }

            fun Mapper(): ResponseFieldMapper<StrangerPet> = ResponseFieldMapper {
                invoke(it) }
        }
    }

    companion object {
        /**
         * This fragment spreads `StrangerPetProfile`, so a query using this text also needs that
         * fragment's definition in the same document.
         */
        val FRAGMENT_DEFINITION: String = "fragment SuggestedPetProfile on SuggestedPet {\n" +
                "  __typename\n" +
                "  strangerPet {\n" +
                "    __typename\n" +
                "    ...StrangerPetProfile\n" +
                "  }\n" +
                "  suggestionContextString\n" +
                "}"

        /**
         * `invoke` and `marshaller` use indices 0, 1 and 2 in that order. Only
         * `suggestionContextString` is declared optional, matching its nullable property.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forString("__typename", "__typename", null,
            false, null),
            ResponseField.forObject("strangerPet", "strangerPet", null, false, null),
            ResponseField.forString("suggestionContextString", "suggestionContextString", null,
                    true, null)
        )
        operator fun invoke(reader: ResponseReader): SuggestedPetProfile {
            val __typename = reader.readString(RESPONSE_FIELDS[0])!!

            // A missing `strangerPet` object throws through `!!`.
            val strangerPet = reader.readObject<StrangerPet>(RESPONSE_FIELDS[1]) { StrangerPet(it) }!!

            // There is no `!!` here, so a null value stays null in the result.
            val suggestionContextString = reader.readString(RESPONSE_FIELDS[2])

            return SuggestedPetProfile(__typename, strangerPet, suggestionContextString)
        }

        /**
         * Wraps `invoke` as a `ResponseFieldMapper` so the Apollo runtime can parse this fragment.
         */
        fun Mapper(): ResponseFieldMapper<SuggestedPetProfile> = ResponseFieldMapper { invoke(it)
        }
    }
}
