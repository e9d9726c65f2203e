/*
 * Defines the RevokeUserInvite GraphQL mutation for the Apollo client. It takes one invite code,
 * sends it to the server, and turns the JSON reply into typed objects. To build a request, the
 * client reads queryDocument() and the anonymous Variables object, and
 * OperationRequestBodyComposer joins them into one body. To read a reply,
 * SimpleOperationResponseParser calls responseFieldMapper(), which starts Data.invoke; that reads
 * RevokeUserInvite, which reads an optional Household, which reads its HouseholdDetails fragment
 * through Fragments. Each nested class has a private RESPONSE_FIELDS array, and its invoke reader
 * and marshaller writer must use the same index for the same field.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.elbedor.fi.graphql.fragment.HouseholdDetails
import java.io.IOException
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Being a data class, two instances with the same inviteCode are equal. The variables object below
 * reads inviteCode from this instance.
 */
data class RevokeUserInviteMutation(
  val inviteCode: String
) : Mutation<RevokeUserInviteMutation.Data, RevokeUserInviteMutation.Data, Operation.Variables> {
  /**
   * The anonymous Variables object keeps a reference to this mutation so it can read inviteCode,
   * so it is marked transient to keep it out of Java serialization.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // The "inviteCode" key must match $inviteCode in QUERY_DOCUMENT and the "variableName" entry
    // in Data.RESPONSE_FIELDS, or the server will not bind the value.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      put("inviteCode", inviteCode)
    }

    override fun marshaller(): InputFieldMarshaller = object : InputFieldMarshaller {
      @Throws(IOException::class)
      override fun marshal(writer: InputFieldWriter) {
        // Writes the code as a JSON string into the request's variables object when the body is
        // composed.
        writer.writeString("inviteCode", inviteCode)
      }
    }
  }

  /**
   * Returns the minified text that was built once in the companion object, so repeated calls do no
   * extra work.
   */
  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * The response parser calls this mapper with a reader placed on the reply's "data" object, and
   * Data.invoke does the actual reading.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = object : ResponseFieldMapper<Data> {
    override fun map(responseReader: ResponseReader): Data = Data.invoke(responseReader)
  }

  /**
   * The parse overloads form a chain. ByteString input is wrapped in a Buffer, and the overloads
   * without adapters pass ScalarTypeAdapters.DEFAULT. All of them end at
   * SimpleOperationResponseParser using this operation's mapper.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into an okio Buffer so they go through the BufferedSource overload above.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> =
      parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> =
      parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * Always puts the full query text in the body and turns off automatic persisted queries. Only
   * the scalar adapters vary.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(
        operation = this,
        autoPersistQueries = false,
        withQueryDocument = true,
        scalarTypeAdapters = scalarTypeAdapters
      )

  /**
   * Same as the overload above, with ScalarTypeAdapters.DEFAULT in place of caller-supplied
   * adapters.
   */
  override fun composeRequestBody(): ByteString =
      OperationRequestBodyComposer.compose(
        operation = this,
        autoPersistQueries = false,
        withQueryDocument = true,
        scalarTypeAdapters = ScalarTypeAdapters.DEFAULT
      )

  /**
   * Passes both flags through unchanged, so the caller decides whether the query text is sent.
   */
  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString =
      OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

  /**
   * Returns the fixed OPERATION_ID string from the companion object.
   */
  override fun operationId(): String = OPERATION_ID

  /**
   * The data type and the wrapped type are both Data, so the parsed value is returned as it is.
   */
  override fun wrapData(data: Data?): Data? = data

  data class Data(
    val revokeUserInvite: RevokeUserInvite
  ) : Operation.Data {
    /**
     * Writes Data back out using the same field descriptor that invoke reads with, so a value
     * written here can be read again.
     */
    override fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
          writer.writeObject(RESPONSE_FIELDS[0], revokeUserInvite.marshaller())
      }
    }

    companion object {
      /**
       * Holds one descriptor. Its argument map nests the inviteCode variable under "input", as in
       * the document, and optional is false.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject(
              "revokeUserInvite",
              "revokeUserInvite",
              mapOf<String, Any>(
                      "input" to mapOf<String, Any>(
                          "inviteCode" to mapOf<String, Any>(
                              "kind" to "Variable",
                              "variableName" to "inviteCode"
                            )
                        )
                    ),
              false,
              null
            )
        )

      /**
       * The field is not optional, so a null or missing revokeUserInvite makes the !! throw a
       * NullPointerException instead of building Data.
       */
      operator fun invoke(reader: ResponseReader): Data {
            val revokeUserInvite = reader.readObject<RevokeUserInvite>(RESPONSE_FIELDS[0]) {
              RevokeUserInvite.invoke(it)
            }!!

        return Data(
          revokeUserInvite = revokeUserInvite
        )
      }

        fun Mapper(): ResponseFieldMapper<Data> = object : ResponseFieldMapper<Data> {
            override fun map(responseReader: ResponseReader): Data = Data.invoke(responseReader)
        }
      }
    }

  /**
   * The __typename default is used only when building the object in code. Objects read from a
   * reply take the server's value.
   */
  data class RevokeUserInvite(
    val __typename: String = "RevokeUserInviteResult",
    val household: Household?
  ) {
    fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        writer.writeString(RESPONSE_FIELDS[0], __typename)
            // If household is null, the ?. passes a null marshaller, so the field is written as
            // null.
            writer.writeObject(RESPONSE_FIELDS[1], household?.marshaller())
      }
    }

    companion object {
      /**
       * The household descriptor has optional set to true, so a null household in the reply gives
       * null here and does not throw.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("household", "household", null, true, null)
        )

      operator fun invoke(reader: ResponseReader): RevokeUserInvite {
            // __typename is required, so a missing value throws at the !!.
            val __typename = reader.readString(RESPONSE_FIELDS[0])!!

            val household = reader.readObject<Household>(RESPONSE_FIELDS[1]) {
              Household.invoke(it)
            }

        return RevokeUserInvite(
          __typename = __typename,
          household = household
        )
      }

        fun Mapper(): ResponseFieldMapper<RevokeUserInvite> = object : ResponseFieldMapper<RevokeUserInvite> {
            override fun map(responseReader: ResponseReader): RevokeUserInvite = RevokeUserInvite.invoke(responseReader)
        }
      }
    }

  /**
   * Keeps the household's typename apart from its fragment data. The fragment data holds the real
   * household fields.
   */
  data class Household(
    val __typename: String = "Household",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        // Fragment fields are written into the same writer, so they sit inline in the household
        // object and not under a nested key.
        fragments.marshaller().marshal(writer)
      }
    }

    companion object {
      /**
       * invoke reads only the descriptor at index 0. The household's other fields are read through
       * Fragments.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
        )

      operator fun invoke(reader: ResponseReader): Household {
            val __typename = reader.readString(RESPONSE_FIELDS[0])!!

            // Passes the same reader on, so the HouseholdDetails fields are read from this
            // household object itself.
            val fragments = Fragments.invoke(reader)

        return Household(
          __typename = __typename,
          fragments = fragments
        )
      }

        fun Mapper(): ResponseFieldMapper<Household> = object : ResponseFieldMapper<Household> {
            override fun map(responseReader: ResponseReader): Household = Household.invoke(responseReader)
        }
      }

    data class Fragments(
      val householdDetails: HouseholdDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
        override fun marshal(writer: ResponseWriter) {
            // writeFragment writes the fragment's fields flat into the current object, which
            // mirrors how the fragment is read.
            writer.writeFragment(householdDetails.marshaller())
        }
      }

      companion object {
        /**
         * The fragment descriptor has no conditions, so the fragment is read without checking
         * __typename.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
          )

        operator fun invoke(reader: ResponseReader): Fragments {
              // A null result from readFragment throws at the !!, so every Household parsed here
              // has details.
              val householdDetails = reader.readFragment<HouseholdDetails>(RESPONSE_FIELDS[0]) {
                HouseholdDetails.invoke(it)
              }!!

          return Fragments(
            householdDetails = householdDetails
          )
        }

          fun Mapper(): ResponseFieldMapper<Fragments> = object : ResponseFieldMapper<Fragments> {
              override fun map(responseReader: ResponseReader): Fragments = Fragments.invoke(responseReader)
          }
        }
      }
    }

  companion object {
    /**
     * Declared const, so it is a compile-time constant string.
     */
    const val OPERATION_ID: String =
        "83cc97f45846f42c10134b195ccdc50f28864d635484562bca4cba3ef7240d3f"

    /**
     * Minified once when the class is initialized. The text holds the mutation and every fragment
     * it uses, directly or through another fragment. GraphQL needs each used fragment to be
     * defined in the document it is sent with.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        """
        |mutation RevokeUserInvite(${'$'}inviteCode: String!) {
        |  revokeUserInvite(input: {inviteCode: ${'$'}inviteCode}) {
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
        """.trimMargin()
      )

    /**
     * After trimMargin the name is "RevokeUserInvite", which matches the operation name in
     * QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = """
        |RevokeUserInvite
        """.trimMargin()
    }
  }
}
