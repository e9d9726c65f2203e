/*
 * Defines a GraphQL query with no variables that fetches the current user's id and settings, and
 * turns the JSON response into nested Kotlin objects. Parsing goes from parse() to
 * SimpleOperationResponseParser, then to responseFieldMapper(), then to Data.invoke,
 * CurrentUser.invoke, Settings.invoke and NotificationSettings.invoke, each reading its own nested
 * object. Each nested type keeps a RESPONSE_FIELDS array whose index order is shared by its invoke
 * (reading) and its marshaller (writing back). Every field is declared non-null, and a missing
 * value makes the reader path throw through `!!`.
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
import com.elbedor.fi.graphql.type.LogLevel
import com.google.gson.JsonObject
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Data serves as both the raw and the wrapped result type, so no conversion happens between
 * parsing and the caller.
 */
class GetFeatureFlagsQuery : Query<GetFeatureFlagsQuery.Data, GetFeatureFlagsQuery.Data, Operation.Variables> {
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun variables(): Operation.Variables = Operation.EMPTY_VARIABLES

  override fun name(): OperationName = OPERATION_NAME

  /**
   * The parser calls this mapper with a reader positioned at the response's data object to build
   * the root Data.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { Data.invoke(it) }

  /**
   * Hands the source, this operation and the adapters to SimpleOperationResponseParser, which uses
   * responseFieldMapper() to build Data; the passed adapters decode the ID and JSON custom
   * scalars.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into a fresh okio Buffer so byte input goes through the same BufferedSource
   * parsing path.
   */
  override fun parse(byteString: ByteString,
      scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * Same as the two-argument form but with ScalarTypeAdapters.DEFAULT instead of caller-supplied
   * adapters.
   */
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * Always embeds the full query text and never asks for automatic persisted queries.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString = OperationRequestBodyComposer.compose(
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
   * The only overload that lets the caller choose persisted-query mode or whether to leave out the
   * query text.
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

  /**
   * The identity function, because Data is already the type returned to callers.
   */
  override fun wrapData(data: Data?): Data? = data

  /**
   * The __typename default applies only when built in code; invoke always passes the value it
   * reads.
   */
  data class NotificationSettings(
    val __typename: String = "UserNotificationSettings",
    val minNumMinutesForOfflineNotification: Int,
    val maxNumMinutesForOfflineNotification: Int
  ) {
    /**
     * Writes the fields in RESPONSE_FIELDS index order, which mirrors the argument order in
     * invoke.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeInt(RESPONSE_FIELDS[1], minNumMinutesForOfflineNotification)
      writer.writeInt(RESPONSE_FIELDS[2], maxNumMinutesForOfflineNotification)
    }

    companion  object {
      /**
       * Index 0 is __typename, index 1 is the minimum and index 2 is the maximum; invoke and
       * marshaller both index by position, so any reordering must change all three together.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forInt("minNumMinutesForOfflineNotification", "minNumMinutesForOfflineNotification", null,
              false, null),
          ResponseField.forInt("maxNumMinutesForOfflineNotification", "maxNumMinutesForOfflineNotification", null,
              false, null)
      )

      /**
       * A reader that returns 5 and 30 for the two ints yields NotificationSettings(typename, 5,
       * 30); a null for any field throws NullPointerException.
       */
      operator fun invoke(reader: ResponseReader): NotificationSettings = NotificationSettings(
          reader.readString(RESPONSE_FIELDS[0])!!,
          reader.readInt(RESPONSE_FIELDS[1])!!,
          reader.readInt(RESPONSE_FIELDS[2])!!
      )

      fun Mapper(): ResponseFieldMapper<NotificationSettings> = ResponseFieldMapper { NotificationSettings.invoke(it) }
    }
  }

  data class Settings(
    val __typename: String = "UserSettings",
    val minimumLogLevel: LogLevel,
    val userImpersonationEnabled: Boolean,
    val notificationSettings: NotificationSettings,
    val rescueOrganizationAccess: Boolean,
    val shouldPromptAppReview: Boolean,
    val referralsEnabled: Boolean,
    val dynamicSettings: JsonObject
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The enum is written as its rawValue string, matching invoke, which reads a string and
      // converts it through LogLevel.safeValueOf.
      writer.writeString(RESPONSE_FIELDS[1], minimumLogLevel.rawValue)
      writer.writeBoolean(RESPONSE_FIELDS[2], userImpersonationEnabled)
      writer.writeObject(RESPONSE_FIELDS[3], notificationSettings.marshaller())
      writer.writeBoolean(RESPONSE_FIELDS[4], rescueOrganizationAccess)
      writer.writeBoolean(RESPONSE_FIELDS[5], shouldPromptAppReview)
      writer.writeBoolean(RESPONSE_FIELDS[6], referralsEnabled)
      // The cast is needed because RESPONSE_FIELDS is typed as plain ResponseField, even though
      // index 7 was built with forCustomType.
      writer.writeCustom(RESPONSE_FIELDS[7] as ResponseField.CustomTypeField, dynamicSettings)
    }

    companion  object {
      /**
       * Index 3 is an object field handled by NotificationSettings, and index 7 is a JSON custom
       * scalar held as a Gson JsonObject.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forEnum("minimumLogLevel", "minimumLogLevel", null, false, null),
          ResponseField.forBoolean("userImpersonationEnabled", "userImpersonationEnabled", null, false, null),
          ResponseField.forObject("notificationSettings", "notificationSettings", null, false, null),
          ResponseField.forBoolean("rescueOrganizationAccess", "rescueOrganizationAccess", null, false, null),
          ResponseField.forBoolean("shouldPromptAppReview", "shouldPromptAppReview", null, false, null),
          ResponseField.forBoolean("referralsEnabled", "referralsEnabled", null, false, null),
          ResponseField.forCustomType("dynamicSettings", "dynamicSettings", null, false, CustomType.JSON, null)
      )

      operator fun invoke(reader: ResponseReader): Settings = Settings(
          reader.readString(RESPONSE_FIELDS[0])!!,
          LogLevel.safeValueOf(reader.readString(RESPONSE_FIELDS[1])!!),
          reader.readBoolean(RESPONSE_FIELDS[2])!!,
          reader.readObject(RESPONSE_FIELDS[3]) { reader ->
            NotificationSettings.invoke(reader)
          }!!,
          reader.readBoolean(RESPONSE_FIELDS[4])!!,
          reader.readBoolean(RESPONSE_FIELDS[5])!!,
          reader.readBoolean(RESPONSE_FIELDS[6])!!,
          reader.readCustomType<JsonObject>(RESPONSE_FIELDS[7] as ResponseField.CustomTypeField)!!
      )

      fun Mapper(): ResponseFieldMapper<Settings> = ResponseFieldMapper { Settings.invoke(it) }
    }
  }

  data class CurrentUser(
    val __typename: String = "User",
    val id: String,
    val settings: Settings
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // id is the ID custom scalar but is held as a String, so reading and writing both go through
      // the custom-type path.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeObject(RESPONSE_FIELDS[2], settings.marshaller())
    }

    companion  object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
          ResponseField.forObject("settings", "settings", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): CurrentUser = CurrentUser(
          reader.readString(RESPONSE_FIELDS[0])!!,
          reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
          reader.readObject(RESPONSE_FIELDS[2]) { reader ->
            Settings.invoke(reader)
          }!!
      )

      fun Mapper(): ResponseFieldMapper<CurrentUser> = ResponseFieldMapper { CurrentUser.invoke(it) }
    }
  }

  data class Data(
    val currentUser: CurrentUser
  ) : Operation.Data {
    /**
     * Writing back chains the nested marshallers from Data to CurrentUser to Settings to
     * NotificationSettings, giving the same shape the parser reads.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], currentUser.marshaller())
    }

    companion  object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("currentUser", "currentUser", null, false, null)
      )

      /**
       * The single root field currentUser is required; if the server returns null, `!!` throws
       * instead of producing an empty Data.
       */
      operator fun invoke(reader: ResponseReader): Data = Data(
          reader.readObject(RESPONSE_FIELDS[0]) { reader ->
            CurrentUser.invoke(reader)
          }!!
      )

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { Data.invoke(it) }
    }
  }

  companion  object {
    /**
     * Returned by operationId() and kept unchanged as an opaque constant.
     */
    const val OPERATION_ID: String =
        "44b57a53430a2020797b80714d2a6cab7779c708f0c2af5526d62ce10aa4563e"

    /**
     * Minified once when the companion is initialised; the text must request every field that the
     * invoke methods read, or their `!!` reads will fail.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        """
        query GetFeatureFlags {
          currentUser {
            __typename
            id
            settings {
              __typename
              minimumLogLevel
              userImpersonationEnabled
              notificationSettings {
              __typename
              minNumMinutesForOfflineNotification
              maxNumMinutesForOfflineNotification
              }
              rescueOrganizationAccess
              shouldPromptAppReview
              referralsEnabled
              dynamicSettings
            }
      }
      }
        """)

    /**
     * Returns the same operation name that the query document declares.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "GetFeatureFlags"
    }
  }
}
