/*
 * Holds one Address result of a GraphQL fragment and converts it to and from Apollo's response
 * reader and writer. The shared RESPONSE_FIELDS array links both directions: marshaller writes
 * each property at a fixed index, and invoke reads the same index back, so the index order must
 * match in both. FRAGMENT_DEFINITION holds the query text that selects the same seven fields.
 * Mapper wraps invoke for Apollo code that expects a ResponseFieldMapper.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter

data class AddressDetails(
    val __typename: String = "Address",
    val line1: String,
    val line2: String?,
    val city: String,
    val state: String,
    val country: String,
    val zip: String
) : GraphqlFragment {
    /**
     * Writes the fields in array order, starting with __typename; line2 may be written as null.
     */
    override fun marshaller() = ResponseFieldMarshaller { writer: ResponseWriter ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        writer.writeString(RESPONSE_FIELDS[1], line1)
        writer.writeString(RESPONSE_FIELDS[2], line2)
        writer.writeString(RESPONSE_FIELDS[3], city)
        writer.writeString(RESPONSE_FIELDS[4], state)
        writer.writeString(RESPONSE_FIELDS[5], country)
        writer.writeString(RESPONSE_FIELDS[6], zip)
    }

    companion object {
        val FRAGMENT_DEFINITION =
            "fragment AddressDetails on Address {\n" +
                    "  __typename\n" +
                    "  line1\n" +
                    "  line2\n" +
                    "  city\n" +
                    "  state\n" +
                    "  country\n" +
                    "  zip\n" +
                    "}"

        /**
         * The order here fixes indexes 0 to 6 for both marshaller and invoke. Only line2 passes
         * true as the fourth argument, which matches its nullable property.
         */
        private val RESPONSE_FIELDS = arrayOf(
            ResponseField.forString("__typename", "__typename", null, false, null),
            ResponseField.forString("line1", "line1", null, false, null),
            ResponseField.forString("line2", "line2", null, true, null),
            ResponseField.forString("city", "city", null, false, null),
            ResponseField.forString("state", "state", null, false, null),
            ResponseField.forString("country", "country", null, false, null),
            ResponseField.forString("zip", "zip", null, false, null)
        )

        fun Mapper() = ResponseFieldMapper<AddressDetails> {
            invoke(it)
        }

        /**
         * Every field except line2 is forced non-null with !!, so a response that lacks any of
         * them throws a NullPointerException instead of building a partial object.
         */
        operator fun invoke(reader: ResponseReader): AddressDetails {
            return AddressDetails(
                __typename = reader.readString(RESPONSE_FIELDS[0])!!,
                line1 = reader.readString(RESPONSE_FIELDS[1])!!,
                line2 = reader.readString(RESPONSE_FIELDS[2]),
                city = reader.readString(RESPONSE_FIELDS[3])!!,
                state = reader.readString(RESPONSE_FIELDS[4])!!,
                country = reader.readString(RESPONSE_FIELDS[5])!!,
                zip = reader.readString(RESPONSE_FIELDS[6])!!
            )
        }
    }
}
