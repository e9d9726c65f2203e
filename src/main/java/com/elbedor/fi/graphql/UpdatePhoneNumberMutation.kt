/*
 * Defines a GraphQL mutation for the Apollo client that sends a phone number and a verification
 * code and reads back the updated user as the UserDetails fragment. On the way out, the two
 * constructor values become the variables, and composeRequestBody packs them together with the
 * query text. On the way back, each parse overload ends in SimpleOperationResponseParser, which
 * uses responseFieldMapper to build Data, then UpdatePhoneNumber, then Fragments, then
 * UserDetails. The marshaller methods walk the same tree in the opposite direction to write a
 * parsed result back out. The companion constants give the operation id, the text and the name
 * that the overrides return.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.elbedor.fi.graphql.fragment.UserDetails
import okio.ByteString

/**
 * Both constructor values are required, non-null strings, and they are the only properties that
 * the data-class equals and hashCode compare.
 */
data class UpdatePhoneNumberMutation(
  val phoneNumber: String,
  val verificationCode: String
) : Mutation<UpdatePhoneNumberMutation.Data, UpdatePhoneNumberMutation.Data, Operation.Variables> {
  /**
   * The field is kept out of Java serialization and, because it is not a constructor parameter,
   * out of data-class equality.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
      // Each call builds a new map, with keys spelled exactly like the $phoneNumber and
      // $verificationCode declarations in QUERY_DOCUMENT.
      override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["phoneNumber"] = this@UpdatePhoneNumberMutation.phoneNumber
      this["verificationCode"] = this@UpdatePhoneNumberMutation.verificationCode
  }

      // The writer gets the same two names as valueMap; renaming either one here or in the query
      // document alone would send a variable that the server does not expect.
      override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeString("phoneNumber", this@UpdatePhoneNumberMutation.phoneNumber)
      writer.writeString("verificationCode", this@UpdatePhoneNumberMutation.verificationCode)
  }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  override fun variables(): Operation.Variables = variables

  /**
   * No wrapping is done, which is why Data serves as both the data type and the wrapped type of
   * the Mutation.
   */
  override fun wrapData(data: Data?): Data? = data

  /**
   * The other three parse overloads end up here; the parser drives responseFieldMapper over the
   * response body it reads from source.
   */
  override fun parse(source: okio.BufferedSource, scalarTypeAdapters: ScalarTypeAdapters):
        Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * The bytes are copied into a fresh okio Buffer, so the stream-based overload can consume them.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters):
        Response<Data> = parse(okio.Buffer().write(byteString), scalarTypeAdapters)

  override fun parse(source: okio.BufferedSource): Response<Data> = parse(source,
      ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString,
      ScalarTypeAdapters.DEFAULT)

  /**
   * With these flags the body always carries the full minified query text and requests no
   * persisted-query handling.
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
   * A caller can pass withQueryDocument = false to leave the query text out of the body, for
   * example when the server already knows the operation by its id.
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

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
          Data(reader)
  }

  data class UpdatePhoneNumber(
      val __typename: String = "User",
      val fragments: Fragments
  ) {
      data class Fragments(
          val userDetails: UserDetails
      ) {
          /**
           * The fragment fields are written into the same writer as __typename, so they appear
           * flat beside it instead of as a nested object.
           */
          fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
            writer.writeFragment(userDetails.marshaller())
          }

          companion object {
              private val RESPONSE_FIELDS: Array<com.apollographql.apollo.api.ResponseField> = arrayOf(
                      com.apollographql.apollo.api.ResponseField.forFragment("__typename", "__typename", null)
              )

            /**
             * The `!!` throws NullPointerException if the reader yields no UserDetails, so a
             * response without the fragment fails parsing.
             */
            operator fun invoke(reader: com.apollographql.apollo.api.internal.ResponseReader): Fragments {
                    return Fragments(
                        userDetails = reader.readFragment<UserDetails>(RESPONSE_FIELDS[0]) { r0 ->
                            UserDetails.invoke(r0)
                        }!!
                    )
            }

            fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper.invoke { reader ->
                    invoke(reader)
            }
          }
      }

    /**
     * __typename is written first, and then the fragment's fields follow on the same writer.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<com.apollographql.apollo.api.ResponseField> = arrayOf(
              com.apollographql.apollo.api.ResponseField.forString("__typename", "__typename", null, false, null),
              com.apollographql.apollo.api.ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * The typename and the fragment are read from one reader, because the fragment's fields sit
       * at the same level as __typename.
       */
      operator fun invoke(reader: com.apollographql.apollo.api.internal.ResponseReader): UpdatePhoneNumber {
              return UpdatePhoneNumber(
                  __typename = reader.readString(RESPONSE_FIELDS[0])!!,
                  fragments = Fragments.invoke(reader)
              )
      }

      fun Mapper(): ResponseFieldMapper<UpdatePhoneNumber> = ResponseFieldMapper.invoke { reader ->
              invoke(reader)
      }
    }
  }

  data class Data(
    val updatePhoneNumber: UpdatePhoneNumber
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
            writer.writeObject(RESPONSE_FIELDS[0], updatePhoneNumber.marshaller())
    }

    companion object {
      /**
       * Each argument value is a map of kind "Variable" and variableName, which refers to an
       * operation variable by name instead of holding a literal value.
       */
      private val RESPONSE_FIELDS: Array<com.apollographql.apollo.api.ResponseField> = arrayOf(
          com.apollographql.apollo.api.ResponseField.forObject(
          responseName = "updatePhoneNumber",
          fieldName = "updatePhoneNumber",
          arguments = mapOf("input" to mapOf("phoneNumber" to mapOf("kind" to
                    "Variable", "variableName" to "phoneNumber"), "verificationCode" to mapOf("kind" to
                    "Variable", "variableName" to "verificationCode"))),
          optional = false,
          conditions = null
        )
      )

      /**
       * optional is false for this field, and the `!!` makes a null updatePhoneNumber throw
       * instead of producing Data.
       */
      operator fun invoke(reader: com.apollographql.apollo.api.internal.ResponseReader): Data =
          Data(
            updatePhoneNumber = reader.readObject<UpdatePhoneNumber>(RESPONSE_FIELDS[0]) { r ->
              UpdatePhoneNumber(r)
            }!!
          )

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
              invoke(reader)
      }
    }
  }

  companion object {
    /**
     * operationId() returns this fixed string unchanged.
     */
    const val OPERATION_ID: String = "1cbc7bf518f79639c037d7a0fd7b1220303ebc8b253d67126be61016842b9a44"

    /**
     * trimMargin removes everything up to each leading "|", and minify then compacts the
     * whitespace; ${'$'} produces a literal dollar sign, because a bare $ would start a Kotlin
     * string template.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
      """
      |mutation UpdatePhoneNumber(${'$'}phoneNumber: String!, ${'$'}verificationCode: String!) {
      |  updatePhoneNumber(input: {phoneNumber: ${'$'}phoneNumber, verificationCode: ${'$'}verificationCode}) {
      |    __typename
      |    ...UserDetails
      |  }
      |}
      |fragment UserDetails on User {
      |  __typename
      |  id
      |  email
      |  firstName
      |  lastName
      |  phoneNumber
      |  fiNewsNotificationsEnabled
      |}
      """.trimMargin()
    )

    /**
     * The returned name matches the operation name declared after the mutation keyword in
     * QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "UpdatePhoneNumber"
    }
  }
}
