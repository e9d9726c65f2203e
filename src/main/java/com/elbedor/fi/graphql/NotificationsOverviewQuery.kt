/*
 * Builds the request for one GraphQL query with no arguments and turns its JSON answer into
 * immutable Kotlin objects. The query takes the signed-in user's news notification flag and
 * households, each household's pets, and each pet's optional device. On the way in, the parse
 * overloads hand the bytes to SimpleOperationResponseParser, which calls responseFieldMapper().
 * That mapper starts a chain of companion invoke functions: Data, then CurrentUser, UserHousehold,
 * Household, Pet and Device. Each marshaller() walks the same tree back out, field by field, in
 * the order of its class's RESPONSE_FIELDS. The companion values are built once per class and are
 * only read after that.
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
import com.elbedor.fi.graphql.type.UserHouseholdRole
import java.io.IOException
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Data serves as both the parsed type and the wrapped type, so parsing needs no conversion step.
 */
public class NotificationsOverviewQuery : Query<
    NotificationsOverviewQuery.Data,
    NotificationsOverviewQuery.Data,
    Operation.Variables> {

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Returns the parsed Data unchanged, because the parsed type and the wrapped type are the same.
   */
  override fun wrapData(`data`: Data?): Data? = data

  /**
   * The query declares no arguments, so the request body carries empty variables.
   */
  override fun variables(): Operation.Variables = Operation.EMPTY_VARIABLES

  /**
   * `Data(it)` takes a ResponseReader, so it resolves to the companion's invoke operator and not
   * to the constructor.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper {
    Data(it)
  }

  /**
   * Every other parse overload ends here; an IOException comes from reading the source.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Wraps the ByteString in an okio Buffer so the BufferedSource overload can read it.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * Uses ScalarTypeAdapters.DEFAULT, so no caller-supplied scalar mapping applies to the id
   * fields.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> =
      parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> =
      parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * Calls with autoPersistQueries false and withQueryDocument true, so the body carries the full
   * QUERY_DOCUMENT text.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  override fun composeRequestBody(): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

  /**
   * Lets the caller choose whether to send the document text or rely on OPERATION_ID alone.
   */
  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries,
      withQueryDocument, scalarTypeAdapters)

  public data class Data(
    public val currentUser: CurrentUser
  ) : Operation.Data {
    public override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeObject(RESPONSE_FIELDS[0]!!, currentUser.marshaller())
    }

    public companion object {
      /**
       * Holds one entry whose index 0 is shared by invoke and marshaller; the false flag marks
       * currentUser as non-null.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("currentUser", "currentUser", null, false, null)
      )

      /**
       * The trailing `!!` throws NullPointerException when currentUser is missing or null in the
       * response.
       */
      public operator fun invoke(reader: ResponseReader): Data = Data(
        currentUser = reader.readObject<CurrentUser>(RESPONSE_FIELDS[0]!!) { reader2 ->
          CurrentUser.invoke(reader2)
        }!!
      )

      public fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { reader ->
        Data.invoke(reader)
      }
    }
  }

  public data class CurrentUser(
    public val __typename: String = "User",
    public val id: String,
    public val fiNewsNotificationsEnabled: Boolean,
    public val userHouseholds: List<UserHousehold>
  ) {
    public fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0]!!, __typename)
      // The cast is needed because writeCustom takes a CustomTypeField. Index 1 is built with
      // forCustomType, so moving it would make the cast fail.
      writer.writeCustom(RESPONSE_FIELDS[1]!! as ResponseField.CustomTypeField, id)
      writer.writeBoolean(RESPONSE_FIELDS[2]!!, fiNewsNotificationsEnabled)
      // The lambda gets a nullable list, hence `value?.`; each household writes itself through its
      // own marshaller.
      writer.writeList(RESPONSE_FIELDS[3]!!, userHouseholds) { value, listItemWriter ->
        value?.forEach { value ->
          listItemWriter.writeObject(value.marshaller())
        }
      }
    }

    public companion object {
      /**
       * The index order here must match the reads in invoke and the writes in marshaller, because
       * both address fields only by position.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forBoolean("fiNewsNotificationsEnabled", "fiNewsNotificationsEnabled", null,
            false, null),
        ResponseField.forList("userHouseholds", "userHouseholds", null, false, null)
      )

      /**
       * For userHouseholds, `!!` rejects a null list and `map { it!! }` rejects null elements. An
       * empty JSON array gives an empty list.
       */
      public operator fun invoke(reader: ResponseReader): CurrentUser = CurrentUser(
        __typename = reader.readString(RESPONSE_FIELDS[0]!!)!!,
        id = reader.readCustomType<String>(RESPONSE_FIELDS[1]!! as ResponseField.CustomTypeField)!!,
        fiNewsNotificationsEnabled = reader.readBoolean(RESPONSE_FIELDS[2]!!)!!,
        userHouseholds = reader.readList<UserHousehold>(RESPONSE_FIELDS[3]!!) { reader2 ->
          reader2.readObject<UserHousehold> { reader3 ->
            UserHousehold.invoke(reader3)
          }
        }!!.map { it!! }
      )

      public fun Mapper(): ResponseFieldMapper<CurrentUser> = ResponseFieldMapper { reader ->
        CurrentUser.invoke(reader)
      }
    }
  }

  public data class UserHousehold(
    public val __typename: String = "UserHousehold",
    public val householdRole: UserHouseholdRole,
    public val household: Household
  ) {
    public fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0]!!, __typename)
      // The enum goes out as its rawValue string. Reading back passes that string through
      // UserHouseholdRole.safeValueOf.
      writer.writeString(RESPONSE_FIELDS[1]!!, householdRole.rawValue)
      writer.writeObject(RESPONSE_FIELDS[2]!!, household.marshaller())
    }

    public companion object {
      /**
       * householdRole is declared with forEnum but is read and written as a plain string.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forEnum("householdRole", "householdRole", null, false, null),
        ResponseField.forObject("household", "household", null, false, null)
      )

      /**
       * All three fields are forced non-null, so a missing household throws NullPointerException
       * while parsing.
       */
      public operator fun invoke(reader: ResponseReader): UserHousehold = UserHousehold(
        __typename = reader.readString(RESPONSE_FIELDS[0]!!)!!,
        householdRole =
            UserHouseholdRole.safeValueOf(reader.readString(RESPONSE_FIELDS[1]!!)!!),
        household = reader.readObject<Household>(RESPONSE_FIELDS[2]!!) { reader2 ->
          Household.invoke(reader2)
        }!!
      )

      public fun Mapper(): ResponseFieldMapper<UserHousehold> = ResponseFieldMapper { reader ->
        UserHousehold.invoke(reader)
      }
    }
  }

  public data class Household(
    public val __typename: String = "Household",
    public val id: String,
    public val pets: List<Pet>,
    public val socialOptedOut: Boolean
  ) {
    public fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0]!!, __typename)
      // The id is written as the ID custom scalar, the same way the other classes write their id
      // fields.
      writer.writeCustom(RESPONSE_FIELDS[1]!! as ResponseField.CustomTypeField, id)
      // Pets are written in list order through each Pet's marshaller; an empty list writes an
      // empty array.
      writer.writeList(RESPONSE_FIELDS[2]!!, pets) { value, listItemWriter ->
        value?.forEach { value ->
          listItemWriter.writeObject(value.marshaller())
        }
      }
      writer.writeBoolean(RESPONSE_FIELDS[3]!!, socialOptedOut)
    }

    public companion object {
      /**
       * This order puts pets at index 2 and socialOptedOut at index 3, the same order as in
       * QUERY_DOCUMENT.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forList("pets", "pets", null, false, null),
        ResponseField.forBoolean("socialOptedOut", "socialOptedOut", null, false, null)
      )

      /**
       * Reads pets with the same null checks as userHouseholds: a null list or a null pet entry
       * throws.
       */
      public operator fun invoke(reader: ResponseReader): Household = Household(
        __typename = reader.readString(RESPONSE_FIELDS[0]!!)!!,
        id = reader.readCustomType<String>(RESPONSE_FIELDS[1]!! as ResponseField.CustomTypeField)!!,
        pets = reader.readList<Pet>(RESPONSE_FIELDS[2]!!) { reader2 ->
          reader2.readObject<Pet> { reader3 ->
            Pet.invoke(reader3)
          }
        }!!.map { it!! },
        socialOptedOut = reader.readBoolean(RESPONSE_FIELDS[3]!!)!!
      )

      public fun Mapper(): ResponseFieldMapper<Household> = ResponseFieldMapper { reader ->
        Household.invoke(reader)
      }
    }
  }

  /**
   * device is the only nullable field in this tree, matching the true flag in its ResponseField.
   */
  public data class Pet(
    public val __typename: String = "Pet",
    public val id: String,
    public val name: String,
    public val device: Device?
  ) {
    public fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0]!!, __typename)
      writer.writeCustom(RESPONSE_FIELDS[1]!! as ResponseField.CustomTypeField, id)
      writer.writeString(RESPONSE_FIELDS[2]!!, name)
      // Passes a null marshaller when device is absent, so the writer records a null object.
      writer.writeObject(RESPONSE_FIELDS[3]!!, device?.marshaller())
    }

    public companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forString("name", "name", null, false, null),
        ResponseField.forObject("device", "device", null, true, null)
      )

      /**
       * Unlike the other object reads, device has no `!!`. A null or missing device becomes
       * Pet.device == null instead of an exception.
       */
      public operator fun invoke(reader: ResponseReader): Pet = Pet(
        __typename = reader.readString(RESPONSE_FIELDS[0]!!)!!,
        id = reader.readCustomType<String>(RESPONSE_FIELDS[1]!! as ResponseField.CustomTypeField)!!,
        name = reader.readString(RESPONSE_FIELDS[2]!!)!!,
        device = reader.readObject<Device>(RESPONSE_FIELDS[3]!!) { reader2 ->
          Device.invoke(reader2)
        }
      )

      public fun Mapper(): ResponseFieldMapper<Pet> = ResponseFieldMapper { reader ->
        Pet.invoke(reader)
      }
    }
  }

  public data class Device(
    public val __typename: String = "Device",
    public val id: String,
    public val moduleId: String
  ) {
    public fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0]!!, __typename)
      writer.writeCustom(RESPONSE_FIELDS[1]!! as ResponseField.CustomTypeField, id)
      writer.writeString(RESPONSE_FIELDS[2]!!, moduleId)
    }

    public companion object {
      /**
       * Three fields are read in index order, and moduleId is a plain string, unlike id.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forString("moduleId", "moduleId", null, false, null)
      )

      /**
       * Every Device field is required, so a device object without moduleId throws during parsing.
       */
      public operator fun invoke(reader: ResponseReader): Device = Device(
        __typename = reader.readString(RESPONSE_FIELDS[0]!!)!!,
        id = reader.readCustomType<String>(RESPONSE_FIELDS[1]!! as ResponseField.CustomTypeField)!!,
        moduleId = reader.readString(RESPONSE_FIELDS[2]!!)!!
      )

      public fun Mapper(): ResponseFieldMapper<Device> = ResponseFieldMapper { reader ->
        Device.invoke(reader)
      }
    }
  }

  public companion object {
    /**
     * operationId() returns this value, and the request composer uses it when a body is built with
     * autoPersistQueries set.
     */
    public const val OPERATION_ID: String =
        "2b0cb8dcc94c88a1a0a406ea2bb5e5b520ffd924640f7e2c7585160fdcb6f623"

    /**
     * trimMargin removes the indentation up to each '|', and minify then compacts the text once,
     * when the class is loaded. Each selected field must have a matching RESPONSE_FIELDS entry, or
     * the reader finds no data under that name.
     */
    public val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |query NotificationsOverview {
          |  currentUser {
          |    __typename
          |    id
          |    fiNewsNotificationsEnabled
          |    userHouseholds {
          |      __typename
          |      householdRole
          |      household {
          |        __typename
          |        id
          |        pets {
          |          __typename
          |          id
          |          name
          |          device {
          |            __typename
          |            id
          |            moduleId
          |          }
          |        }
          |        socialOptedOut
          |      }
          |    }
          |  }
          |}
          """.trimMargin()
        )

    /**
     * The name returned here matches the operation name inside QUERY_DOCUMENT.
     */
    public val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "NotificationsOverview"
    }
  }
}
