/*
 * Describes one GraphQL query that fetches the signed-in user's id and the households they belong
 * to, and turns the JSON reply into a tree of immutable Kotlin data classes. The query class
 * supplies the request text, an empty variable set and a name, and sends each parse overload to a
 * single parser call. That call starts at Data and reads downward through CurrentUser,
 * UserHousehold and Household into the HouseholdDetails fragment. Each level reads its own fields
 * by position in a private RESPONSE_FIELDS array, and the marshaller methods walk the same tree
 * the other way to write the objects back out.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.elbedor.fi.graphql.fragment.HouseholdDetails
import com.elbedor.fi.graphql.type.CustomType
import java.io.IOException
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Holds no state and takes no variables, so one instance describes every request of this query;
 * the parsed and wrapped data share the type Data.
 */
class GetUserHouseholdsQuery :
    Query<GetUserHouseholdsQuery.Data, GetUserHouseholdsQuery.Data, Operation.Variables> {
    override fun queryDocument(): String = QUERY_DOCUMENT

    override fun variables(): Operation.Variables = Operation.EMPTY_VARIABLES

    override fun name(): OperationName = OPERATION_NAME

    /**
     * The parser calls this mapper at the root, and building Data from the reader pulls in every
     * nested level below it.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> {
        return ResponseFieldMapper { responseReader ->
            Data(responseReader)
        }
    }

    /**
     * The other three parse overloads end here; the parser reads JSON from the source and builds
     * Data through this operation's field mapper, with the given adapters converting custom
     * scalars such as the user id.
     */
    @Throws(IOException::class)
    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> {
        return SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
    }

    @Throws(IOException::class)
    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> {
        // Copies the bytes into a fresh okio Buffer so byte input takes the same stream path as
        // above.
        return parse(Buffer().write(byteString), scalarTypeAdapters)
    }

    @Throws(IOException::class)
    override fun parse(source: BufferedSource): Response<Data> {
        return parse(source, ScalarTypeAdapters.DEFAULT)
    }

    @Throws(IOException::class)
    override fun parse(byteString: ByteString): Response<Data> {
        return parse(byteString, ScalarTypeAdapters.DEFAULT)
    }

    /**
     * Always asks for the full query text and turns automatic persisted queries off; the other two
     * overloads differ only in where those choices come from.
     */
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString {
        return OperationRequestBodyComposer.compose(
            operation = this,
            autoPersistQueries = false,
            withQueryDocument = true,
            scalarTypeAdapters = scalarTypeAdapters
        )
    }

    override fun composeRequestBody(): ByteString {
        return OperationRequestBodyComposer.compose(
            operation = this,
            autoPersistQueries = false,
            withQueryDocument = true,
            scalarTypeAdapters = ScalarTypeAdapters.DEFAULT
        )
    }

    /**
     * Passes both flags through unchanged, so this is the only overload that can leave out the
     * query text or turn on persisted queries.
     */
    override fun composeRequestBody(
        autoPersistQueries: Boolean,
        withQueryDocument: Boolean,
        scalarTypeAdapters: ScalarTypeAdapters
    ): ByteString {
        return OperationRequestBodyComposer.compose(
            operation = this,
            autoPersistQueries = autoPersistQueries,
            withQueryDocument = withQueryDocument,
            scalarTypeAdapters = scalarTypeAdapters
        )
    }

    override fun operationId(): String {
        return OPERATION_ID
    }

    /**
     * Data is used as is, so this returns its input unchanged, null included.
     */
    override fun wrapData(data: Data?): Data? = data

    /**
     * Root of the reply; currentUser is non-null, so a reply without it fails while being read
     * rather than producing a Data.
     */
    data class Data(
        val currentUser: CurrentUser
    ) : Operation.Data {

        /**
         * Writes currentUser under the same field definition that invoke reads, so a marshalled
         * Data keeps the shape the reader expects.
         */
        override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeObject(Data.RESPONSE_FIELDS[0], currentUser.marshaller())
        }

        companion object {
            /**
             * Both invoke and marshaller look these definitions up by index, so their order must
             * match the order of the reads and writes.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forObject("currentUser", "currentUser", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): Data {
                // The !! throws a NullPointerException when the reply has no currentUser object.
                val currentUser = reader.readObject<CurrentUser>(RESPONSE_FIELDS[0]) { CurrentUser(it) }!!
                return Data(currentUser)
            }

            /**
             * Wraps invoke for callers that need a ResponseFieldMapper instance rather than a
             * direct call.
             */
            fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { reader ->
                Data(reader)
            }
        }

    }

    /**
     * The __typename default only applies when the class is built by hand; invoke always passes
     * the value read from the reply.
     */
    data class CurrentUser(
        val __typename: String = "User",
        val id: String,
        val userHouseholds: List<UserHousehold>
    ) {

        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(CurrentUser.RESPONSE_FIELDS[0], this.__typename)
            // The cast holds because index 1 was built with forCustomType; id goes through the
            // scalar adapters for CustomType.ID rather than being written as a plain string.
            writer.writeCustom(CurrentUser.RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
            // Items are written in list order, each as a nested object built by its own
            // marshaller; a null list writes no items.
            writer.writeList(CurrentUser.RESPONSE_FIELDS[2], userHouseholds) { list, listItemWriter ->
                list?.let {
                    for (value in list) {
                        listItemWriter.writeObject(value.marshaller())
                    }
                }
            }
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
                ResponseField.forList("userHouseholds", "userHouseholds", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): CurrentUser {
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                // Reads id through the custom-scalar path to match how marshaller writes it, then
                // forces it non-null.
                val id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
                // Each element is read as a nested object; the list and every entry are forced
                // non-null, so a null list or a null entry throws, while an empty list gives an
                // empty List.
                val userHouseholds = reader.readList<UserHousehold>(RESPONSE_FIELDS[2]) {
                    it.readObject<UserHousehold> {
                        UserHousehold(it)
                    }
                }!!.map { it!! }
                return CurrentUser(__typename, id, userHouseholds)
            }

            fun Mapper(): ResponseFieldMapper<CurrentUser> = ResponseFieldMapper { reader ->
                CurrentUser(reader)
            }
        }

    }

    /**
     * Links the user to one household, holding only the typename and that household.
     */
    data class UserHousehold(
        val __typename: String = "UserHousehold",
        val household: Household
    ) {

        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(UserHousehold.RESPONSE_FIELDS[0], this.__typename)
            writer.writeObject(UserHousehold.RESPONSE_FIELDS[1], household.marshaller())
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forObject("household", "household", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): UserHousehold {
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                // The household object is required; a null value in the reply throws here.
                val household = reader.readObject<Household>(RESPONSE_FIELDS[1]) { Household(it) }!!
                return UserHousehold(__typename, household)
            }

            fun Mapper(): ResponseFieldMapper<UserHousehold> = ResponseFieldMapper { reader ->
                UserHousehold(reader)
            }
        }

    }

    /**
     * Keeps the fragment data apart from the typename, though both come from the same household
     * object in the reply.
     */
    data class Household(
        val __typename: String = "Household",
        val fragments: Fragments
    ) {

        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(Household.RESPONSE_FIELDS[0], this.__typename)
            // The fragment's fields go into the same writer rather than under a nested key, which
            // mirrors how they are read.
            fragments.marshaller().marshal(writer)
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("__typename", "__typename", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): Household {
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                // Fragments gets this level's reader, not a child reader, because the fragment's
                // fields sit beside __typename in the household object.
                val fragments = Fragments(reader)
                return Household(__typename, fragments)
            }

            fun Mapper(): ResponseFieldMapper<Household> = ResponseFieldMapper { reader ->
                Household(reader)
            }
        }

        /**
         * Groups the fragment spread on Household; its only member is the HouseholdDetails result.
         */
        data class Fragments(
            val householdDetails: HouseholdDetails
        ) {

            fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
                writer.writeFragment(householdDetails.marshaller())
            }

            companion object {
                private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forFragment("__typename", "__typename", null)
                )

                operator fun invoke(reader: ResponseReader): Fragments {
                    // The fragment is read from the current object through its __typename
                    // definition, and the !! makes a null result throw.
                    val householdDetails = reader.readFragment<HouseholdDetails>(RESPONSE_FIELDS[0]) {
                        HouseholdDetails(it)
                    }!!
                    return Fragments(householdDetails)
                }

                fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { reader ->
                    Fragments(reader)
                }
            }
        }

    }

    companion object {
        /**
         * Returned unchanged by operationId() and not computed at runtime.
         */
        const val OPERATION_ID: String =
            "dc778e35fe8442bc76e2cc7f091e8c20f5cbe34fbc895774f9b55a842ea9e057"

        /**
         * Minified once when the companion is set up; the text holds the query together with the
         * three fragments it uses directly or through HouseholdDetails, since GraphQL requires
         * every spread fragment to be defined in the same document. Any field added or removed
         * here has to be matched in the reading and writing code.
         */
        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
            "query GetUserHouseholds {\n" +
                    "  currentUser {\n" +
                    "    __typename\n" +
                    "    id\n" +
                    "    userHouseholds {\n" +
                    "      __typename\n" +
                    "      household {\n" +
                    "        __typename\n" +
                    "        ...HouseholdDetails\n" +
                    "      }\n" +
                    "    }\n" +
                    "  }\n" +
                    "}\n" +
                    "fragment HouseholdDetails on Household {\n" +
                    "  __typename\n" +
                    "  id\n" +
                    "  pets {\n" +
                    "    __typename\n" +
                    "    name\n" +
                    "  }\n" +
                    "  owners: users(role: OWNER) {\n" +
                    "    __typename\n" +
                    "    ...HouseholdUserDetails\n" +
                    "  }\n" +
                    "  caretakers: users(role: CARETAKER) {\n" +
                    "    __typename\n" +
                    "    ...HouseholdUserDetails\n" +
                    "  }\n" +
                    "  provisionalCaretakers: users(role: PROVISIONAL_CARETAKER) {\n" +
                    "    __typename\n" +
                    "    ...HouseholdUserDetails\n" +
                    "  }\n" +
                    "  outstandingInvites: invites(state: OUTSTANDING) {\n" +
                    "    __typename\n" +
                    "    ...UserInviteDetails\n" +
                    "  }\n" +
                    "  expiredInvites: invites(state: EXPIRED) {\n" +
                    "    __typename\n" +
                    "    ...UserInviteDetails\n" +
                    "  }\n" +
                    "}\n" +
                    "fragment HouseholdUserDetails on HouseholdUser {\n" +
                    "  __typename\n" +
                    "  userId\n" +
                    "  role\n" +
                    "  email\n" +
                    "  firstName\n" +
                    "  lastName\n" +
                    "  phoneNumber\n" +
                    "}\n" +
                    "fragment UserInviteDetails on UserInvite {\n" +
                    "  __typename\n" +
                    "  state\n" +
                    "  inviteCode\n" +
                    "  phoneNumber\n" +
                    "  firstName\n" +
                    "  lastName\n" +
                    "  expirationDate\n" +
                    "  householdInvite {\n" +
                    "    __typename\n" +
                    "    role\n" +
                    "  }\n" +
                    "}"
        )

        /**
         * Returned by name(); the string matches the operation name written in QUERY_DOCUMENT.
         */
        val OPERATION_NAME: OperationName =
            object : OperationName {
                override fun name(): String {
                    return "GetUserHouseholds"
                }
            }
    }

}
