/*
 * Defines the CheckModuleFirmwareUpdate GraphQL query. It looks up a device by moduleId and asks
 * for a firmware update for firmwareRevision, which yields a download URL when one is returned.
 * Both device and firmwareUpdate are optional, so a null value for either parses normally instead
 * of failing. Parsing runs Data.invoke, then Device.invoke, then FirmwareUpdate.invoke, and each
 * marshaller writes the same tree back out.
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
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Equality and hashing in this data class use only moduleId and firmwareRevision.
 */
data class CheckModuleFirmwareUpdateQuery(
  val moduleId: String,
  val firmwareRevision: String
) : Query<CheckModuleFirmwareUpdateQuery.Data, CheckModuleFirmwareUpdateQuery.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["moduleId"] = this@CheckModuleFirmwareUpdateQuery.moduleId
      this["firmwareRevision"] = this@CheckModuleFirmwareUpdateQuery.firmwareRevision
    }

    // Both variables are written as plain strings, matching the String! declarations in
    // QUERY_DOCUMENT.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeString("moduleId", this@CheckModuleFirmwareUpdateQuery.moduleId)
      writer.writeString("firmwareRevision", this@CheckModuleFirmwareUpdateQuery.firmwareRevision)
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  override fun variables(): Operation.Variables = variables

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
    Data.invoke(reader)
  }

  override fun wrapData(data: Data?): Data? = data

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

  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  override fun composeRequestBody(): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

  /**
   * The other overloads fix autoPersistQueries to false and withQueryDocument to true; this
   * overload lets the caller choose both.
   */
  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument,
      scalarTypeAdapters)

  data class Data(
    val device: Device?
  ) : Operation.Data {
    // device?.marshaller() writes null for an absent device instead of throwing.
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], device?.marshaller())
    }

    companion object {
      /**
       * device takes only moduleId; firmwareRevision belongs to the nested firmwareUpdate field,
       * as in the document.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("device", "device", mapOf<String, Any?>(
            "moduleId" to mapOf<String, Any?>("kind" to "Variable", "variableName" to "moduleId")), true, null)
      )

      /**
       * There is no !! here, so a null device is accepted and yields Data(device = null).
       */
      operator fun invoke(reader: ResponseReader): Data = Data(
        device = reader.readObject<Device>(RESPONSE_FIELDS[0]) { reader ->
          Device.invoke(reader)
        }
      )

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
        Data.invoke(reader)
      }
    }
  }

  data class Device(
    val __typename: String = "Device",
    val id: String,
    val firmwareUpdate: FirmwareUpdate?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // id is an ID custom scalar, so the field is cast to CustomTypeField to reach the
      // custom-type writer.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeObject(RESPONSE_FIELDS[2], firmwareUpdate?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forObject("firmwareUpdate", "firmwareUpdate", mapOf<String, Any?>(
            "firmwareRevision" to mapOf<String, Any?>("kind" to "Variable", "variableName" to "firmwareRevision")), true, null)
      )

      /**
       * __typename and id are required, and !! throws NullPointerException if either is missing.
       * firmwareUpdate stays null when the response has none.
       */
      operator fun invoke(reader: ResponseReader): Device = Device(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
        firmwareUpdate = reader.readObject<FirmwareUpdate>(RESPONSE_FIELDS[2]) { reader ->
          FirmwareUpdate.invoke(reader)
        }
      )

      fun Mapper(): ResponseFieldMapper<Device> = ResponseFieldMapper.invoke { reader ->
        Device.invoke(reader)
      }
    }
  }

  /**
   * downloadUrl is non-optional whenever an update object is present.
   */
  data class FirmwareUpdate(
    val __typename: String = "FirmwareUpdate",
    val downloadUrl: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeString(RESPONSE_FIELDS[1], downloadUrl)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("downloadUrl", "downloadUrl", null, false, null)
      )

      /**
       * A FirmwareUpdate object without downloadUrl fails with NullPointerException instead of
       * producing an empty URL.
       */
      operator fun invoke(reader: ResponseReader): FirmwareUpdate = FirmwareUpdate(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        downloadUrl = reader.readString(RESPONSE_FIELDS[1])!!
      )

      fun Mapper(): ResponseFieldMapper<FirmwareUpdate> = ResponseFieldMapper.invoke { reader ->
        FirmwareUpdate.invoke(reader)
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "a5044dda68db88e3ef3a13ec92dbc6a876863b29028e9c4e82c4b5a9da18548a"

    /**
     * The text is minified before use. The \$ escapes keep dollar signs for the GraphQL variables
     * instead of Kotlin string templates.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          "query CheckModuleFirmwareUpdate(\$moduleId: String!, \$firmwareRevision: String!) {\n" +
          "  device(moduleId: \$moduleId) {\n" +
          "    __typename\n" +
          "    id\n" +
          "    firmwareUpdate(firmwareRevision: \$firmwareRevision) {\n" +
          "      __typename\n" +
          "      downloadUrl\n" +
          "    }\n" +
          "  }\n" +
          "}"
        )

    /**
     * Returned by name(); it matches the query name in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "CheckModuleFirmwareUpdate"
    }
  }
}
