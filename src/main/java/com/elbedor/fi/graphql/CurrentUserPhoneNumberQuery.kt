/*
 * Defines a GraphQL query with no variables that fetches the current user's type name, id and
 * optional phone number, and converts between the JSON exchanged with the server and Kotlin
 * objects. composeRequestBody builds the request from the query document and operation id. Every
 * parse overload ends in SimpleOperationResponseParser, which calls responseFieldMapper, then
 * Data.invoke, then CurrentUser.invoke. The marshallers write the same fields back, so each
 * RESPONSE_FIELDS array must keep the order its index lookups assume.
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
import com.elbedor.fi.graphql.type.CustomType
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

class CurrentUserPhoneNumberQuery : Query<CurrentUserPhoneNumberQuery.Data, CurrentUserPhoneNumberQuery.Data, Operation.Variables> {
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Data is both the raw and the wrapped result type, so it is returned unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = Operation.EMPTY_VARIABLES

  override fun name(): OperationName = OPERATION_NAME

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper {
    // Because the argument is a ResponseReader, this resolves to the companion invoke operator,
    // not the constructor.
    Data (it)
  }

  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * The bytes are copied into a new okio Buffer so this overload reuses the BufferedSource path.
   */
  override fun parse(byteString: ByteString,
      scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = parse(Buffer().write(byteString),
      scalarTypeAdapters)

  /**
   * Without adapters, the ID custom scalar is decoded with ScalarTypeAdapters.DEFAULT.
   */
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * false turns off automatic persisted queries, and true includes the full query text.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString = OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  override fun composeRequestBody(): ByteString = OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

  override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

  data class Data(
    val currentUser: CurrentUser
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeObject(RESPONSE_FIELDS[0], currentUser.marshaller())
    }

    companion object {
      /**
       * The false argument marks currentUser as non-nullable in the response.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("currentUser", "currentUser", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Data {
        // The !! throws a NullPointerException if currentUser comes back null, because the
        // property is non-nullable.
        val currentUser = reader.readObject<CurrentUser>(RESPONSE_FIELDS[0])  {
          CurrentUser(it)
        }!!

        return Data(currentUser)
      }

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { invoke(it) }
    }
  }

  data class CurrentUser(
    val __typename: String = "User",
    val id: String,
    val phoneNumber: String?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(RESPONSE_FIELDS[0], this.__typename)
      // The cast is needed because writeCustom takes a CustomTypeField, and index 1 is the ID
      // custom scalar.
      it.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this.id)
      it.writeString(RESPONSE_FIELDS[2], this.phoneNumber)
    }

    companion object {
      /**
       * Indices 0 to 2 are used by both the marshaller and invoke, so reordering this array breaks
       * both.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forString("phoneNumber", "phoneNumber", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): CurrentUser {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        // phoneNumber is declared nullable (the true flag), so it is read without !!.
        val phoneNumber = reader.readString(RESPONSE_FIELDS[2])
        return CurrentUser(__typename, id, phoneNumber)
      }

      fun Mapper(): ResponseFieldMapper<CurrentUser> = ResponseFieldMapper { invoke(it) }
    }
  }

  companion object {
    /**
     * Returned by operationId() and used by the request composer when automatic persisted queries
     * are requested.
     */
    const val OPERATION_ID: String = "2c161c6624f67690c894026c969c508b8f5fdc9bf5797e3a24f7917caa4597e5"

    /**
     * The whitespace is minified once, when the class initialises, and the same string is reused
     * for every request.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
      "query CurrentUserPhoneNumber {\n"
          + "  currentUser {\n"
          + "    __typename\n"
          + "    id\n"
          + "    phoneNumber\n"
          + "  }\n"
          + "}"
    )

    val OPERATION_NAME: OperationName = object : OperationName {
      // The name matches the operation name written in QUERY_DOCUMENT.
      override fun name(): String = "CurrentUserPhoneNumber"
    }
  }
}
