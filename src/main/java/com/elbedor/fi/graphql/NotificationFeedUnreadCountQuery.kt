/*
 * Builds and parses a GraphQL query for the current user's id and the unreadCount of their
 * notification feed, where unreadCount takes a caller-supplied timestamp as its argument. The
 * instance holds that timestamp and exposes it as the only operation variable, while the companion
 * supplies the minified document, the name and the id. composeRequestBody serialises a request.
 * The parse overloads turn a response into Data by descending Data, CurrentUser and
 * NotificationFeed, each reading its fields by index from its own RESPONSE_FIELDS table, and each
 * marshaller writes the tree back through the same tables in the same order.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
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
import com.elbedor.fi.graphql.type.CustomType
import java.io.IOException
import java.util.Date
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * As a data class, equality and hashCode depend only on lastReadTimestamp; the variables property
 * declared in the body takes no part in them.
 */
data class NotificationFeedUnreadCountQuery(
  val lastReadTimestamp: Date
) : Query<NotificationFeedUnreadCountQuery.Data, NotificationFeedUnreadCountQuery.Data, Operation.Variables> {
  /**
   * Marked transient, so Java serialization of the query skips this anonymous object; both methods
   * read the enclosing instance's timestamp each time they run.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // Builds a new map on every call; its key is the same name that NotificationFeed's unreadCount
    // argument refers to as a Variable.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["lastReadTimestamp"] = this@NotificationFeedUnreadCountQuery.lastReadTimestamp
    }

    // Writes the Date as the DATETIME custom scalar, so its wire form comes from the DATETIME
    // adapter in the ScalarTypeAdapters given to composeRequestBody, or from
    // ScalarTypeAdapters.DEFAULT for the no-argument overload.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("lastReadTimestamp", CustomType.DATETIME, this@NotificationFeedUnreadCountQuery.lastReadTimestamp)
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  override fun variables(): Operation.Variables = variables

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
    Data.invoke(reader)
  }

  /**
   * Data is both the operation data and the wrapped type, so the value passes through unchanged,
   * null included.
   */
  override fun wrapData(data: Data?): Data? = data

  /**
   * Every other parse overload ends here; the response is read with this query's field mapper and
   * the given scalar adapters.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * Fixed flags: no automatic persisted query, and the full query document is included; the
   * three-argument overload lets the caller pick both.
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

  data class Data(
    val currentUser: CurrentUser
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], currentUser.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("currentUser", "currentUser", null, false, null)
      )

      /**
       * A null currentUser in the response becomes a NullPointerException through !! rather than a
       * Data with a missing user.
       */
      operator fun invoke(reader: ResponseReader): Data = Data(
        currentUser = reader.readObject<CurrentUser>(RESPONSE_FIELDS[0]) { reader ->
          CurrentUser.invoke(reader)
        }!!
      )

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
        Data.invoke(reader)
      }
    }
  }

  data class CurrentUser(
    val __typename: String = "User",
    val id: String,
    val notificationFeed: NotificationFeed
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The cast holds because index 1 was built with forCustomType; reordering RESPONSE_FIELDS
      // would make this cast and the matching one in invoke throw ClassCastException.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeObject(RESPONSE_FIELDS[2], notificationFeed.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forObject("notificationFeed", "notificationFeed", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): CurrentUser = CurrentUser(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
        notificationFeed = reader.readObject<NotificationFeed>(RESPONSE_FIELDS[2]) { reader ->
          NotificationFeed.invoke(reader)
        }!!
      )

      fun Mapper(): ResponseFieldMapper<CurrentUser> = ResponseFieldMapper.invoke { reader ->
        CurrentUser.invoke(reader)
      }
    }
  }

  data class NotificationFeed(
    val __typename: String = "NotificationFeed",
    val unreadCount: Int
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeInt(RESPONSE_FIELDS[1], unreadCount)
    }

    companion object {
      /**
       * The single argument of unreadCount is a reference of kind Variable, not a literal: a query
       * built with some Date puts it under lastReadTimestamp in valueMap, and this map names that
       * same key.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forInt("unreadCount", "unreadCount", mapOf<String, Any?>(
            "lastReadTimestamp" to mapOf<String, Any?>("kind" to "Variable", "variableName" to "lastReadTimestamp")), false, null)
      )

      /**
       * A null unreadCount fails through !! with a NullPointerException instead of defaulting to
       * zero.
       */
      operator fun invoke(reader: ResponseReader): NotificationFeed = NotificationFeed(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        unreadCount = reader.readInt(RESPONSE_FIELDS[1])!!
      )

      fun Mapper(): ResponseFieldMapper<NotificationFeed> = ResponseFieldMapper.invoke { reader ->
        NotificationFeed.invoke(reader)
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "d900b1071f85a77b383135cb4e041de60cc5fc7d86b189a6921a1e52849f0029"

    /**
     * The escaped \$ stops Kotlin from reading \$lastReadTimestamp as a string template; the field
     * names must match the RESPONSE_FIELDS tables, and minification runs once when the companion
     * object is initialised.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          "query NotificationFeedUnreadCount(\$lastReadTimestamp: DateTime!) {\n" +
          "  currentUser {\n" +
          "    __typename\n" +
          "    id\n" +
          "    notificationFeed {\n" +
          "      __typename\n" +
          "      unreadCount(lastReadTimestamp: \$lastReadTimestamp)\n" +
          "    }\n" +
          "  }\n" +
          "}"
        )

    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "NotificationFeedUnreadCount"
    }
  }
}
