package com.elbedor.fi.graphql

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.Operation.Variables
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
import com.elbedor.fi.graphql.type.CustomType
import com.elbedor.fi.graphql.type.PositionInput

import java.io.IOException

import okio.Buffer
import okio.BufferedSource
import okio.ByteString

data class UpdateWifiNetworkMutation(
    val householdId: String,
    val ssid: String,
    val position: PositionInput
) : Mutation<UpdateWifiNetworkMutation.Data, UpdateWifiNetworkMutation.Data, Operation.Variables> {
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Data is already the result type, so no wrapping is needed.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun responseFieldMapper(): ResponseFieldMapper<Data> =
      ResponseFieldMapper { Data(it) }

  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> =
      parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> =
      parse(byteString, ScalarTypeAdapters.DEFAULT)

  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  override fun composeRequestBody(): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString =
      OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

  /**
   * Transient keeps Java serialization from writing this anonymous object; its values all come
   * from the constructor properties.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any> = mutableMapOf<String,
        Any>().apply {
      put("householdId", householdId)
      put("ssid", ssid)
      put("position", position)
    }

    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller {
      // householdId is written through the ID custom scalar adapter rather than as a plain string,
      // so a custom ScalarTypeAdapters can change how it is encoded.
      it.writeCustom("householdId", CustomType.ID, householdId)
      it.writeString("ssid", ssid)
      it.writeObject("position", position.marshaller())
    }
  }

  override fun variables(): Variables = variables

  data class Data(
    val updateWifiNetwork: UpdateWifiNetwork
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeObject(RESPONSE_FIELDS[0], updateWifiNetwork.marshaller())
    }

    companion object {
      /**
       * The argument map mirrors the input object in QUERY_DOCUMENT: each entry points at a
       * variable by name, so renaming a variable means changing both places.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("updateWifiNetwork", "updateWifiNetwork", mapOf("input" to
              mapOf("householdId" to mapOf("kind" to "Variable", "variableName" to "householdId"),
              "ssid" to mapOf("kind" to "Variable", "variableName" to "ssid"),
              "position" to mapOf("kind" to "Variable", "variableName" to "position"))),
          false, null))

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        // The field is declared non-optional above, so a null updateWifiNetwork from the server
        // throws here instead of yielding a Data with a missing value.
        val updateWifiNetwork = readObject<UpdateWifiNetwork>(RESPONSE_FIELDS[0]) { reader ->
          UpdateWifiNetwork(reader)
        }!!
        Data(updateWifiNetwork)
      }

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { invoke(it) }
    }
  }

  data class UpdateWifiNetwork(
    val __typename: String = "WifiNetwork",
    val ssid: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(RESPONSE_FIELDS[0], __typename)
      it.writeString(RESPONSE_FIELDS[1], ssid)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("ssid", "ssid", null, false, null))

      operator fun invoke(reader: ResponseReader): UpdateWifiNetwork = reader.run {
        // Both strings are non-optional fields; a null in the response throws a
        // NullPointerException.
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val ssid = readString(RESPONSE_FIELDS[1])!!
        UpdateWifiNetwork(__typename, ssid)
      }

      fun Mapper(): ResponseFieldMapper<UpdateWifiNetwork> = ResponseFieldMapper { invoke(it) }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "498c5e4c4dc4bfe200e4198e7eee6bd50c08db93a0161d587e2b18bf2cc2a6b7"

    /**
     * ${'$'} puts a literal dollar sign into the raw string for GraphQL variables; minify strips
     * the indentation before the document is sent.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          mutation UpdateWifiNetwork(${'$'}householdId: ID!, ${'$'}ssid: String!, ${'$'}position: PositionInput!) {
            updateWifiNetwork(input: {householdId: ${'$'}householdId, ssid: ${'$'}ssid, position: ${'$'}position}) {
              __typename
              ssid
            }
          }
          """.trimIndent())

    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "UpdateWifiNetwork"
    }
  }
}
