/*
 * Maps a WifiNetwork GraphQL response object into typed Kotlin values and writes it back out. The
 * top-level invoke reads __typename, ssid and position in order, and hands the nested position
 * object to Position. Position reads its own __typename, then passes the same reader to Fragments
 * to build a PositionCoordinates value. Each marshaller follows the same path in the same order,
 * using the same RESPONSE_FIELDS entries. Every field is forced non-null with !!, so a missing
 * value throws a NullPointerException instead of producing a partial object.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader

/**
 * The __typename defaults let callers build an instance by hand without naming the schema type.
 */
data class WifiNetworkDetails(
        val __typename: String = "WifiNetwork",
        val ssid: String,
        val position: Position
) : GraphqlFragment {
    override fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller {
            writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            writer.writeString(RESPONSE_FIELDS[1], ssid)
            writer.writeObject(RESPONSE_FIELDS[2], position.marshaller())
        }
    }

    companion object {
        /**
         * Both invoke and marshaller use these entries by index, so reordering them changes which
         * field each one reads and writes.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("ssid", "ssid", null, false, null),
                ResponseField.forObject("position", "position", null, false, null)
        )

        /**
         * Selection text for this fragment; the position block spreads PositionCoordinates, which
         * matches the Fragments reader below.
         */
        val FRAGMENT_DEFINITION: String = "fragment WifiNetworkDetails on WifiNetwork {\n" +
                "  __typename\n" +
                "  ssid\n" +
                "  position {\n" +
                "    __typename\n" +
                "    ...PositionCoordinates\n" +
                "  }\n" +
                "}"

        operator fun invoke(reader: ResponseReader): WifiNetworkDetails {
            val __typename = reader.readString(RESPONSE_FIELDS[0])!!
            val ssid = reader.readString(RESPONSE_FIELDS[1])!!
            // Inside this lambda the reader is scoped to the nested position object, not the outer
            // WifiNetwork.
            val position = reader.readObject<Position>(RESPONSE_FIELDS[2]) { reader ->
                Position.invoke(reader)
            }!!
            return WifiNetworkDetails(
                    __typename = __typename,
                    ssid = ssid,
                    position = position
            )
        }

        /**
         * Wraps invoke so parsing can be passed wherever Apollo expects a ResponseFieldMapper.
         */
        fun Mapper(): ResponseFieldMapper<WifiNetworkDetails> = ResponseFieldMapper {
            reader ->
            invoke(reader)
        }
    }

    data class Position(
            val __typename: String = "Position",
            val fragments: Fragments
    ) {
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller {
                writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                // Fragment fields go into the same writer, not into a nested object, because they
                // belong to the position object itself.
                fragments.marshaller().marshal(writer)
            }
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forString("__typename", "__typename", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): Position {
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                // Fragments reads from this same reader, so the coordinates come from the position
                // object's own fields.
                val fragments = Fragments.invoke(reader)
                return Position(
                        __typename = __typename,
                        fragments = fragments
                )
            }

            fun Mapper(): ResponseFieldMapper<Position> = ResponseFieldMapper {
                reader ->
                invoke(reader)
            }
        }

        data class Fragments(
                val positionCoordinates: PositionCoordinates
        ) {
            fun marshaller(): ResponseFieldMarshaller {
                return ResponseFieldMarshaller {
                    writer ->
                    writer.writeFragment(positionCoordinates.marshaller())
                }
            }

            companion object {
                private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                        ResponseField.forFragment("__typename", "__typename", null)
                )

                operator fun invoke(reader: ResponseReader): Fragments {
                    // The entry is keyed on __typename, and the result is forced non-null, so a
                    // null from readFragment throws here.
                    val positionCoordinates = reader.readFragment<PositionCoordinates>(RESPONSE_FIELDS[0]) { reader ->
                        PositionCoordinates.invoke(reader)
                    }!!
                    return Fragments(
                            positionCoordinates = positionCoordinates
                    )
                }

                fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper {
                    reader ->
                    invoke(reader)
                }
            }
        }
    }
}
