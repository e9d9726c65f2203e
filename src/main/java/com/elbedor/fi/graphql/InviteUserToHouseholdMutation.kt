/*
 * Builds, sends and decodes one GraphQL mutation that invites someone, identified by phone number,
 * into a household with a given role, using the Apollo Android runtime API. A mutation instance
 * holds the variables. The runtime reads variables(), queryDocument() and composeRequestBody() to
 * form the request, and parse() sends the response JSON through Data.invoke, which reads
 * InviteUserToHousehold, then User and Household, then the HouseholdDetails fragment. Each nested
 * type keeps a private RESPONSE_FIELDS array. Its invoke and marshaller index into that array, so
 * the array's order must match those indices.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.elbedor.fi.graphql.fragment.HouseholdDetails
import com.elbedor.fi.graphql.type.CustomType
import com.elbedor.fi.graphql.type.UserHouseholdRole
import java.io.IOException
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * firstName and lastName default to Input.absent(), so they are left out of the request unless the
 * caller wraps a value. The other three parameters map to the non-null query variables String!,
 * ID! and UserHouseholdRole!.
 */
data class InviteUserToHouseholdMutation(
  val firstName: Input<String> = Input.absent(),
  val lastName: Input<String> = Input.absent(),
  val phoneNumber: String,
  val householdId: String,
  val householdRole: UserHouseholdRole
) : Mutation<InviteUserToHouseholdMutation.Data, InviteUserToHouseholdMutation.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> {
      val builder = mutableMapOf<String, Any?>()
      // A key is added only for a defined Input, so an absent name yields no key at all, while a
      // defined Input holding null yields a key mapped to null.
      if (firstName.defined) {
        builder["firstName"] = firstName.value
      }
      if (lastName.defined) {
        builder["lastName"] = lastName.value
      }
      builder["phoneNumber"] = phoneNumber
      builder["householdId"] = householdId
      // The map holds the enum value itself, whereas the marshaller below writes its rawValue
      // string.
      builder["householdRole"] = householdRole
      return builder
    }

    // Writes the JSON variables object for the request body, applying the same defined-only rule
    // as valueMap so both views agree.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
      if (firstName.defined) {
        writer.writeString("firstName", firstName.value)
      }
      if (lastName.defined) {
        writer.writeString("lastName", lastName.value)
      }
      writer.writeString("phoneNumber", phoneNumber)
      // householdId is written through the ID custom scalar, so the ScalarTypeAdapters given at
      // compose time decide its JSON form.
      writer.writeCustom("householdId", CustomType.ID, householdId)
      writer.writeString("householdRole", householdRole.rawValue)
    }
  }

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Builds Data from the reader positioned at the response's data object.
   */
  override fun responseFieldMapper() = ResponseFieldMapper { Data(it) }

  /**
   * Hands this operation to SimpleOperationResponseParser, which returns a Response that carries
   * the parsed Data.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource,
      scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into a fresh okio Buffer so they can be read as a BufferedSource, then reuses
   * the overload above.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> = parse(Buffer().write(byteString) as BufferedSource, scalarTypeAdapters)

  /**
   * Same as the two-argument form, using the default scalar adapters.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source,
      ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString,
      ScalarTypeAdapters.DEFAULT)

  /**
   * Always sends the full query text and never the persisted-query hash.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(
      operation = this,
      autoPersistQueries = false,
      withQueryDocument = true,
      scalarTypeAdapters = scalarTypeAdapters
  )

  override fun composeRequestBody(): ByteString = OperationRequestBodyComposer.compose(
      operation = this,
      autoPersistQueries = false,
      withQueryDocument = true,
      scalarTypeAdapters = ScalarTypeAdapters.DEFAULT
  )

  /**
   * Lets the caller choose, for example, to send only OPERATION_ID by passing autoPersistQueries
   * true and withQueryDocument false.
   */
  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(
      operation = this,
      autoPersistQueries = autoPersistQueries,
      withQueryDocument = withQueryDocument,
      scalarTypeAdapters = scalarTypeAdapters
  )

  override fun operationId(): String = OPERATION_ID

  /**
   * Data is both the operation's data type and its wrapped type, so this passes it through
   * unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  data class Data(
    val inviteUserToHousehold: InviteUserToHousehold
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], inviteUserToHousehold.marshaller())
    }

    companion object {
      /**
       * Each "kind"/"Variable" entry names the variable whose value fills that argument when the
       * runtime resolves the field. The role argument reads the variable householdRole, and
       * suppressSms is a fixed literal, matching the query text below.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("inviteUserToHousehold", "inviteUserToHousehold", mapOf(
          "input" to mapOf(
            "firstName" to mapOf(
              "kind" to "Variable",
              "variableName" to "firstName"
            ),
            "lastName" to mapOf(
              "kind" to "Variable",
              "variableName" to "lastName"
            ),
            "phoneNumber" to mapOf(
              "kind" to "Variable",
              "variableName" to "phoneNumber"
            ),
            "householdInvite" to mapOf(
              "householdId" to mapOf(
                "kind" to "Variable",
                "variableName" to "householdId"
              ),
              "role" to mapOf(
                "kind" to "Variable",
                "variableName" to "householdRole"
              )
            ),
            "suppressSms" to "true"
          )
        ), false, null)
      )

      /**
       * The field is declared non-null, so a missing or null inviteUserToHousehold makes !! throw
       * NullPointerException instead of returning partial data.
       */
      operator fun invoke(reader: ResponseReader): Data {
        val inviteUserToHousehold = reader.`readObject`<InviteUserToHousehold>(RESPONSE_FIELDS[0])
        {
          InviteUserToHousehold(it)
        }!!

        return Data(
            inviteUserToHousehold = inviteUserToHousehold
        )
      }

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { Data(it) }
    }
  }

  /**
   * __typename defaults to the schema type name, and parsing overwrites it with whatever the
   * server returns.
   */
  data class InviteUserToHousehold(
    val __typename: String = "InviteUserToHouseholdResult",
    val inviteMessage: String,
    val user: User?,
    val household: Household
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeString(RESPONSE_FIELDS[1], inviteMessage)
      // user may be null, in which case writeObject receives a null marshaller.
      writer.writeObject(RESPONSE_FIELDS[2], user?.marshaller())
      writer.writeObject(RESPONSE_FIELDS[3], household.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("inviteMessage", "inviteMessage", null, false, null),
        ResponseField.forObject("user", "user", null, true, null),
        ResponseField.forObject("household", "household", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): InviteUserToHousehold {
        // Fields are read in RESPONSE_FIELDS order. The required strings use !!, so a null value
        // throws.
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val inviteMessage = reader.readString(RESPONSE_FIELDS[1])!!
        // No !! here: user is declared nullable, so null passes through.
        val user = reader.`readObject`<User>(RESPONSE_FIELDS[2]) {
          User(it)
        }

        val household = reader.`readObject`<Household>(RESPONSE_FIELDS[3]) {
          Household(it)
        }!!

        return InviteUserToHousehold(
            __typename = __typename,
            inviteMessage = inviteMessage,
            user = user,
            household = household
        )
      }

      fun Mapper(): ResponseFieldMapper<InviteUserToHousehold> =
          ResponseFieldMapper { InviteUserToHousehold(it) }
    }
  }

  data class User(
    val __typename: String = "HouseholdUser",
    val firstName: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeString(RESPONSE_FIELDS[1], firstName)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("firstName", "firstName", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): User {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val firstName = reader.readString(RESPONSE_FIELDS[1])!!
        return User(
            __typename = __typename,
            firstName = firstName
        )
      }

      fun Mapper(): ResponseFieldMapper<User> = ResponseFieldMapper { User(it) }
    }
  }

  data class Household(
    val __typename: String = "Household",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The fragment's fields are written into the same writer, flat beside __typename, not as a
      // nested object.
      fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * The fragment is read from the same reader as __typename because its fields sit at the same
       * JSON level.
       */
      operator fun invoke(reader: ResponseReader): Household {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments(reader)
        return Household(
            __typename = __typename,
            fragments = fragments
        )
      }

      fun Mapper(): ResponseFieldMapper<Household> = ResponseFieldMapper { Household(it) }
    }

    data class Fragments(
      val householdDetails: HouseholdDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(householdDetails.marshaller())
      }

      companion object {
        /**
         * A single fragment entry keyed on __typename. The reader hands the same object to the
         * HouseholdDetails mapper.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          // If readFragment returns null, the !! below turns it into a NullPointerException.
          val householdDetails = reader.`readFragment`<HouseholdDetails>(RESPONSE_FIELDS[0])
          {
            HouseholdDetails(it)
          }

          return Fragments(
              householdDetails = householdDetails!!
          )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { Fragments(it) }
      }
    }
  }

  companion object {
    /**
     * A fixed identifier sent in place of the query text when persisted queries are on. It belongs
     * with the exact document below, so the two must change together.
     */
    const val OPERATION_ID: String =
        "44c39453c07daa70d7b57dba04ba25059202d3ccb03a88eef348653c9dde9dd6"

    /**
     * Minified once, when the class loads. The text carries the definitions of HouseholdDetails
     * and of the HouseholdUserDetails and UserInviteDetails fragments it spreads, because the
     * server needs every referenced fragment in the same document.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          "mutation InviteUserToHousehold(\$firstName: String, \$lastName: String, \$phoneNumber: String!, \$householdId: ID!, \$householdRole: UserHouseholdRole!) {\n  inviteUserToHousehold(input: {firstName: \$firstName, lastName: \$lastName, phoneNumber: \$phoneNumber, householdInvite: {householdId: \$householdId, role: \$householdRole}, suppressSms: true}) {\n    __typename\n    inviteMessage\n    user {\n      __typename\n      firstName\n    }\n    household {\n      __typename\n      ...HouseholdDetails\n    }\n  }\n}\nfragment HouseholdDetails on Household {\n  __typename\n  id\n  pets {\n    __typename\n    name\n  }\n  owners: users(role: OWNER) {\n    __typename\n    ...HouseholdUserDetails\n  }\n  caretakers: users(role: CARETAKER) {\n    __typename\n    ...HouseholdUserDetails\n  }\n  provisionalCaretakers: users(role: PROVISIONAL_CARETAKER) {\n    __typename\n    ...HouseholdUserDetails\n  }\n  outstandingInvites: invites(state: OUTSTANDING) {\n    __typename\n    ...UserInviteDetails\n  }\n  expiredInvites: invites(state: EXPIRED) {\n    __typename\n    ...UserInviteDetails\n  }\n}\nfragment HouseholdUserDetails on HouseholdUser {\n  __typename\n  userId\n  role\n  email\n  firstName\n  lastName\n  phoneNumber\n}\nfragment UserInviteDetails on UserInvite {\n  __typename\n  state\n  inviteCode\n  phoneNumber\n  firstName\n  lastName\n  expirationDate\n  householdInvite {\n    __typename\n    role\n  }\n}"
        )

    /**
     * Exposes the operation name that the mutation declares in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
        override fun name(): String = "InviteUserToHousehold"
    }
  }
}
