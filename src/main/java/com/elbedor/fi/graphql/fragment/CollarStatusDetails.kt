/*
 * Converts the CollarStatusDetails GraphQL fragment between response data and Kotlin objects. Each
 * class has a companion invoke that builds it from a ResponseReader, reading its own
 * RESPONSE_FIELDS by fixed index, and a marshaller that writes the same fields back to a writer.
 * The top-level object reads __typename and then tries both type-conditioned branches, so the
 * online or offline variant is filled according to the object's type. The online branch holds a
 * State, which hands off to Fragments to read the ConnectionStateDetails fragment.
 * FRAGMENT_DEFINITION is the query text these fields mirror, so the field arrays, the readers and
 * that text must change together.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader

/**
 * When built by invoke, at most one of the two variants is non-null, because each one is read
 * under a different type condition.
 */
data class CollarStatusDetails(
    val __typename: String = "CollarStatus",
    val asOnlineCollarStatus: AsOnlineCollarStatus?,
    val asOfflineCollarStatus: AsOfflineCollarStatus?
) : GraphqlFragment {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        // A variant that was not read is null, so the safe call passes null instead of calling its
        // marshaller.
        writer.writeFragment(asOnlineCollarStatus?.marshaller())
        writer.writeFragment(asOfflineCollarStatus?.marshaller())
    }

    /**
     * Both type-conditioned variants implement this, so either one can be handled as a collar
     * status that writes itself.
     */
    interface CollarStatusDetailCollarStatus {
        fun marshaller(): ResponseFieldMarshaller
    }

    /**
     * The connection state of an online collar: its own __typename plus the fragments spread on
     * that same object.
     */
    data class State(
        val __typename: String = "OnlineConnectionState",
        val fragments: Fragments
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            // Fragment fields go into the same writer as State's __typename rather than into a
            // nested object, which mirrors how Fragments.invoke reads from State's own reader.
            fragments.marshaller().marshal(writer)
        }

        data class Fragments(
            val connectionStateDetails: ConnectionStateDetails?
        ) {
            fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
                writer.writeFragment(connectionStateDetails?.marshaller())
            }

            companion object {
                /**
                 * The condition lists the connection-state type names. ConnectionStateDetails is
                 * read only when the object's __typename is one of them, and otherwise it comes
                 * back as null.
                 */
                private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("ConnectedToUser", "ConnectedToBase", "ConnectedToCellular", "ConnectedToWifi", "UnknownConnectivity"))))
                )

                /**
                 * This must receive the reader of the enclosing State object, not a child reader,
                 * because the fragment is spread directly on that object.
                 */
                operator fun invoke(reader: ResponseReader): Fragments {
                    val connectionStateDetails = reader.readFragment<ConnectionStateDetails>(RESPONSE_FIELDS[0]) { ConnectionStateDetails.invoke(it) }

                    return Fragments(
                        connectionStateDetails = connectionStateDetails
                    )
                }

                fun Mapper() = ResponseFieldMapper<Fragments> { Fragments.invoke(it) }
            }
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("__typename", "__typename", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): State {
                // The `!!` turns a missing __typename into a NullPointerException, which fails the
                // whole parse instead of producing a partial State.
                val __typename = reader.readString(RESPONSE_FIELDS[0]) !!

                // The same reader is passed on, so the fragment is resolved against the state
                // object itself.
                val fragments = Fragments.invoke(reader)

                return State(
                    __typename = __typename,
                    fragments = fragments
                )
            }

            fun Mapper() = ResponseFieldMapper<State> { State.invoke(it) }
        }
    }

    data class AsOnlineCollarStatus(
        val __typename: String = "OnlineCollarStatus",
        val state: State
    ) : CollarStatusDetailCollarStatus {
        override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            // The state is written as a nested object under the "state" key, using State's own
            // marshaller.
            writer.writeObject(RESPONSE_FIELDS[1], state.marshaller())
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forObject("state", "state", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): AsOnlineCollarStatus {
                val __typename = reader.readString(RESPONSE_FIELDS[0]) !!
                // RESPONSE_FIELDS[1] marks state as non-optional, and the `!!` turns a missing
                // state into a NullPointerException.
                val state = reader.readObject<State>(RESPONSE_FIELDS[1]) { State.invoke(it) } !!

                return AsOnlineCollarStatus(
                    __typename = __typename,
                    state = state
                )
            }

            fun Mapper() = ResponseFieldMapper<AsOnlineCollarStatus> { AsOnlineCollarStatus.invoke(it) }
        }
    }

    data class AsOfflineCollarStatus(
        val __typename: String = "OfflineCollarStatus",
        val outOfBattery: Boolean
    ) : CollarStatusDetailCollarStatus {
        override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            writer.writeBoolean(RESPONSE_FIELDS[1], outOfBattery)
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forBoolean("outOfBattery", "outOfBattery", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): AsOfflineCollarStatus {
                val __typename = reader.readString(RESPONSE_FIELDS[0]) !!
                // readBoolean gives a nullable Boolean. The `!!` makes a missing outOfBattery fail
                // the parse rather than default to false.
                val outOfBattery = reader.readBoolean(RESPONSE_FIELDS[1]) !!

                return AsOfflineCollarStatus(
                    __typename = __typename,
                    outOfBattery = outOfBattery
                )
            }

            fun Mapper() = ResponseFieldMapper<AsOfflineCollarStatus> { AsOfflineCollarStatus.invoke(it) }
        }
    }

    companion object {
        /**
         * The positions are fixed: 0 is __typename, and 1 and 2 are the online and offline
         * branches, both keyed on __typename with a type condition. Both invoke and marshaller use
         * these indices, so reordering the array breaks both.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forString("__typename", "__typename", null, false, null),
            ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("OnlineCollarStatus")))),
            ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("OfflineCollarStatus"))))
        )

        operator fun invoke(reader: ResponseReader): CollarStatusDetails {
            val __typename = reader.readString(RESPONSE_FIELDS[0]) !!
            // For a __typename of "OnlineCollarStatus" only index 1's condition matches, so
            // asOnlineCollarStatus is set and asOfflineCollarStatus stays null. For a type that
            // matches neither condition, both stay null.
            val asOnlineCollarStatus = reader.readFragment<AsOnlineCollarStatus>(RESPONSE_FIELDS[1]) { AsOnlineCollarStatus.invoke(it) }
            val asOfflineCollarStatus = reader.readFragment<AsOfflineCollarStatus>(RESPONSE_FIELDS[2]) { AsOfflineCollarStatus.invoke(it) }

            return CollarStatusDetails(
                __typename = __typename,
                asOnlineCollarStatus = asOnlineCollarStatus,
                asOfflineCollarStatus = asOfflineCollarStatus
            )
        }

        /**
         * Wraps invoke for callers that need a ResponseFieldMapper.
         */
        fun Mapper() = ResponseFieldMapper<CollarStatusDetails> { CollarStatusDetails.invoke(it) }

        /**
         * This query text spreads ConnectionStateDetails, so that fragment's definition must
         * travel in the same GraphQL document for the spread to resolve.
         */
        val FRAGMENT_DEFINITION: String = """
            fragment CollarStatusDetails on CollarStatus {
              __typename
              ... on OnlineCollarStatus {
                state {
                  __typename
                  ...ConnectionStateDetails
                }
              }
              ... on OfflineCollarStatus {
                outOfBattery
              }
            }
        """.trimIndent()
    }
}
