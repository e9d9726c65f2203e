/*
 * Defines the Apollo GraphQL mutation that removes one user from a household: it sends userId and
 * householdId as ID variables and reads back the changed household. Outgoing requests combine the
 * variables object with the minified QUERY_DOCUMENT through composeRequestBody. Incoming JSON goes
 * through parse to SimpleOperationResponseParser, which uses responseFieldMapper to build Data,
 * then RemoveUserFromHousehold, then Household, then Fragments holding HouseholdDetails. In each
 * nested type, invoke reads fields by index from its RESPONSE_FIELDS array and marshaller writes
 * them back in the same order, so the two must change together.
 */
package com.elbedor.fi.graphql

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
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Only userId and householdId are constructor properties, so they alone decide equality, hashCode
 * and copy; the variables object below is derived from them.
 */
data class RemoveUserFromHouseholdMutation(
  val userId: String,
  val householdId: String
) : Mutation<RemoveUserFromHouseholdMutation.Data, RemoveUserFromHouseholdMutation.Data,
    Operation.Variables> {
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  override fun responseFieldMapper(): ResponseFieldMapper<Data> {
    return object : ResponseFieldMapper<Data> {
      /**
       * Parsing starts at the top-level Data type, which then reads each nested level in turn.
       */
      override fun map(responseReader: ResponseReader): Data = Data.invoke(responseReader)
    }
  }

  /**
   * The other three parse overloads all end up here: ByteString input is copied into an okio
   * Buffer, and the one-argument forms pass ScalarTypeAdapters.DEFAULT.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)

  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * Going by the parameter names of the three-argument overload below, false turns off automatic
   * persisted queries and true puts the full query document in the body.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString = OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  override fun composeRequestBody(): ByteString = OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument,
      scalarTypeAdapters)

  /**
   * The operation's data and wrapper types are both Data, so the value is passed through
   * unchanged.
   */
  override fun wrapData(`data`: Data?): Data? = data

  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> {
      val result = mutableMapOf<String, Any?>()
      // These keys must match the $userId and $householdId variable names declared in
      // QUERY_DOCUMENT.
      result.put("userId", userId)
      result.put("householdId", householdId)
      return result
    }

    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
      writer.writeCustom("userId", CustomType.ID, userId)
      writer.writeCustom("householdId", CustomType.ID, householdId)
    }
  }

  data class Data(
    val removeUserFromHousehold: RemoveUserFromHousehold
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller {
        it.writeObject(RESPONSE_FIELDS[0], removeUserFromHousehold.marshaller())
      }
    }

    companion object {
      /**
       * The "Variable" entries tell the reader that the input object's userId and householdId come
       * from the operation variables by name; false marks the field as non-optional.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
              ResponseField.forObject("removeUserFromHousehold", "removeUserFromHousehold", mapOf<String, Any>("input" to mapOf<String, Any>("userId" to mapOf<String, Any>("kind" to "Variable", "variableName" to "userId"), "householdId" to mapOf<String, Any>("kind" to "Variable", "variableName" to "householdId"))), false, null)
        
      )

      operator fun invoke(reader: ResponseReader): Data {
        // readObject returns a nullable value; the !! makes a missing or null
        // removeUserFromHousehold throw a NullPointerException instead of building Data.
        val removeUserFromHousehold = reader.readObject<RemoveUserFromHousehold>(RESPONSE_FIELDS[0])
            { reader ->
           RemoveUserFromHousehold(reader) }!!

        return Data(
          removeUserFromHousehold = removeUserFromHousehold
        )
      }

      /**
       * Gives the same result as the operation's responseFieldMapper, for callers that start from
       * Data directly.
       */
      fun Mapper(): ResponseFieldMapper<Data> = object : ResponseFieldMapper<Data> {
        override fun map(responseReader: ResponseReader): Data = Data(responseReader)
      }
    }
  }

  /**
   * The __typename default only applies when an instance is built by hand; invoke always passes
   * the value read from the response.
   */
  data class RemoveUserFromHousehold(
    val `__typename`: String = "RemoveUserFromHouseholdResult",
    val household: Household
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller {
        it.writeString(RESPONSE_FIELDS[0], `__typename`)
        it.writeObject(RESPONSE_FIELDS[1], household.marshaller())
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
              ResponseField.forString("__typename", "__typename", null, false, null),
              ResponseField.forObject("household", "household", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): RemoveUserFromHousehold {
        // Index 0 is __typename and index 1 is household, the same order that marshaller writes
        // them in.
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val household = reader.readObject<Household>(RESPONSE_FIELDS[1]) {
          reader ->
           Household(reader) 
        }!!

        return RemoveUserFromHousehold(
          `__typename` = `__typename`,
          household = household
        )
      }

      fun Mapper(): ResponseFieldMapper<RemoveUserFromHousehold> = object : ResponseFieldMapper<RemoveUserFromHousehold> {
        override fun map(responseReader: ResponseReader): RemoveUserFromHousehold = RemoveUserFromHousehold(responseReader)
      }
    }
  }

  data class Household(
    val `__typename`: String = "Household",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller {
        it.writeString(RESPONSE_FIELDS[0], `__typename`)
        // The fragment writes into the same writer, so the household's detail fields end up next
        // to __typename rather than nested under another key.
        fragments.marshaller().marshal(it)
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
              ResponseField.forString("__typename", "__typename", null, false, null),
              ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Household {
        val `__typename` = reader.readString(RESPONSE_FIELDS[0])!!
        // Fragments reads from the same reader, because the fields of the HouseholdDetails
        // fragment sit at the same level as this object's __typename.
        val fragments = Fragments(reader)

        return Household(
          `__typename` = `__typename`,
          fragments = fragments
        )
      }

      fun Mapper(): ResponseFieldMapper<Household> = object : ResponseFieldMapper<Household> {
        override fun map(responseReader: ResponseReader): Household = Household(responseReader)
      }
    }


    data class Fragments(
      val householdDetails: HouseholdDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller { writer ->
          val householdDetails = this.householdDetails
          writer.writeFragment(householdDetails.marshaller())
        }
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          // The fragment is read through the __typename entry; a null result throws through !!.
          val householdDetails = reader.readFragment<HouseholdDetails>(RESPONSE_FIELDS[0]) { reader ->
            HouseholdDetails(reader)
          }!!
          return Fragments(
            householdDetails = householdDetails
          )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = object : ResponseFieldMapper<Fragments> {
          override fun map(responseReader: ResponseReader): Fragments = Fragments(responseReader)
        }
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "715b1f6186e36c90bc1122298b028f9e7367213cc1e8af8f927d363a9954175d"

    /**
     * The $ characters are written as ${'$'} because a bare $ would start a Kotlin string
     * template. trimMargin removes everything up to and including each leading |, and minify then
     * compacts the text. The three aliased users fields read the same list with different role
     * arguments, and the two invites fields do the same with different states.
     * HouseholdUserDetails and UserInviteDetails are included because HouseholdDetails spreads
     * them.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify("""
    |mutation RemoveUserFromHousehold(${'$'}userId: ID!, ${'$'}householdId: ID!) {
    |  removeUserFromHousehold(input: {userId: ${'$'}userId, householdId: ${'$'}householdId}) {
    |    __typename
    |    household {
    |      __typename
    |      ...HouseholdDetails
    |    }
    |  }
    |}
    |fragment HouseholdDetails on Household {
    |  __typename
    |  id
    |  pets {
    |    __typename
    |    name
    |  }
    |  owners: users(role: OWNER) {
    |    __typename
    |    ...HouseholdUserDetails
    |  }
    |  caretakers: users(role: CARETAKER) {
    |    __typename
    |    ...HouseholdUserDetails
    |  }
    |  provisionalCaretakers: users(role: PROVISIONAL_CARETAKER) {
    |    __typename
    |    ...HouseholdUserDetails
    |  }
    |  outstandingInvites: invites(state: OUTSTANDING) {
    |    __typename
    |    ...UserInviteDetails
    |  }
    |  expiredInvites: invites(state: EXPIRED) {
    |    __typename
    |    ...UserInviteDetails
    |  }
    |}
    |fragment HouseholdUserDetails on HouseholdUser {
    |  __typename
    |  userId
    |  role
    |  email
    |  firstName
    |  lastName
    |  phoneNumber
    |}
    |fragment UserInviteDetails on UserInvite {
    |  __typename
    |  state
    |  inviteCode
    |  phoneNumber
    |  firstName
    |  lastName
    |  expirationDate
    |  householdInvite {
    |    __typename
    |    role
    |  }
    |}
    """.trimMargin())

    /**
     * This must match the operation name declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "RemoveUserFromHousehold"
    }
  }
}
