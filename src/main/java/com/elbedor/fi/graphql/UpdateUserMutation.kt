/*
 * Describes a GraphQL mutation that sends one UpdateUserInput and reads back the updated user
 * through the UserDetails fragment. The outer class supplies the fixed document, name and
 * identifier, and wraps the input as the single variable "input". Its parse overloads pass bytes
 * to SimpleOperationResponseParser, which uses responseFieldMapper to build Data. Data reads
 * updateUser. UpdateUser reads __typename and then hands the same reader to Fragments to build
 * UserDetails. Each marshaller writes the same shape back out in the same order.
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
import com.elbedor.fi.graphql.fragment.UserDetails
import com.elbedor.fi.graphql.type.UpdateUserInput
import java.io.IOException
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

data class UpdateUserMutation(val input: UpdateUserInput) :
  Mutation<UpdateUserMutation.Data, UpdateUserMutation.Data, Operation.Variables> {
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Data serves as both the raw and the wrapped result type, so it is returned unchanged.
   */
  override fun wrapData(data: Data?) = data

  override fun variables(): Operation.Variables = variables

  override fun responseFieldMapper(): ResponseFieldMapper<Data> =
      ResponseFieldMapper { Data.invoke(it) }

  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * The bytes are written into a new Buffer so that the BufferedSource overload does all the
   * parsing.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * Both adapter-free overloads fall back to ScalarTypeAdapters.DEFAULT, so custom scalars are
   * read with the default adapters.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> =
      parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> =
      parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * Passes autoPersistQueries = false and withQueryDocument = true, so the body carries the full
   * query document rather than relying on the operation ID alone.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  override fun composeRequestBody(): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument,
      scalarTypeAdapters)

  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> {
      val result = mutableMapOf<String, Any?>()
      // The key "input" must match $input in QUERY_DOCUMENT and variableName in Data's field
      // arguments, or the server and the cache will not find the value.
      result["input"] = input
      return result
    }

    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller {
      it.writeObject("input", input.marshaller())
    }
  }

  data class Data(
    val updateUser: UpdateUser
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller {
        it.writeObject(RESPONSE_FIELDS[0], updateUser.marshaller())
      }
    }

    companion object {
      /**
       * The argument map records that updateUser's input argument is the variable named input. The
       * false marks the field as non-optional.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("updateUser", "updateUser", mapOf<String, Any>(
          "input" to mapOf(
            "kind" to "Variable",
            "variableName" to "input"
          )
        ), false, null)
      )

      /**
       * The !! throws NullPointerException when the response holds a null updateUser, which
       * matches the non-optional field.
       */
      operator fun invoke(reader: ResponseReader): Data = Data(
        updateUser = reader.readObject<UpdateUser>(RESPONSE_FIELDS[0]) {
          UpdateUser.invoke(it)
        }!!
      )

      fun Mapper(): ResponseFieldMapper<Data> {
        return ResponseFieldMapper { reader ->
          Data.invoke(reader)
        }
      }
    }
  }

  data class UpdateUser(
    val __typename: String = "User",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller {
        it.writeString(RESPONSE_FIELDS[0], __typename)
        // Fragment fields are written into the same object as __typename, not nested under a
        // separate key.
        fragments.marshaller().marshal(it)
      }
    }

    data class Fragments(
      val userDetails: UserDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller {
          it.writeFragment(userDetails.marshaller())
        }
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * The !! means a response missing the UserDetails fields fails here rather than yielding a
         * null fragment.
         */
        operator fun invoke(reader: ResponseReader): Fragments = Fragments(
          userDetails = reader.readFragment<UserDetails>(RESPONSE_FIELDS[0]) {
            UserDetails.invoke(it)
          }!!
        )

        fun Mapper(): ResponseFieldMapper<Fragments> {
          return ResponseFieldMapper { reader ->
            Fragments.invoke(reader)
          }
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * __typename is read first, and then Fragments reads from the same reader at the same
       * nesting level. A null typename throws.
       */
      operator fun invoke(reader: ResponseReader): UpdateUser = UpdateUser(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        fragments = Fragments.invoke(reader)
      )

      fun Mapper(): ResponseFieldMapper<UpdateUser> {
        return ResponseFieldMapper { reader ->
          UpdateUser.invoke(reader)
        }
      }
    }
  }

  companion object {
    /**
     * Returned by operationId() and identical for every instance, whatever the input.
     */
    const val OPERATION_ID: String = "d33eaa64736ece3fa568a0108f4de0c07c6e0f1c151e068ec7705a6cff2ae15d"

    /**
     * Minified once, when the companion object initializes. The fragment definition sits in the
     * same string, so ...UserDetails resolves within this document.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
      """
      |mutation UpdateUser(${'$'}input: UpdateUserInput!) {
      |  updateUser(input: ${'$'}input) {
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

    val OPERATION_NAME: OperationName = object : OperationName {
      // Must match the operation name UpdateUser declared in QUERY_DOCUMENT.
      override fun name(): String = "UpdateUser"
    }
  }
}
