/*
 * Defines a GraphQL mutation that adds Wi-Fi credentials to a household, sending a household id,
 * SSID, optional key, hidden flag and position, and reading back the result's type name and hash.
 * A caller builds the data class, and Apollo's request composer combines QUERY_DOCUMENT with the
 * variables object, whose marshaller writes each value into the request body. On reply,
 * SimpleOperationResponseParser drives responseFieldMapper, which calls Data.invoke, which in turn
 * calls AddWifiCredentials.invoke to read fields in RESPONSE_FIELDS order. All state is the
 * immutable constructor values, so each instance is one fixed request.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.Input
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
import com.elbedor.fi.graphql.type.CustomType
import com.elbedor.fi.graphql.type.PositionInput
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * psk defaults to Input.absent(), which leaves the key out of the request entirely. A defined
 * Input writes the key even when its value is null, so omitting the key and sending null are
 * distinct cases.
 */
data class AddWifiCredentialsMutation(
  val householdId: String,
  val ssid: String,
  val psk: Input<String> = Input.absent(),
  val isHidden: Boolean,
  val position: PositionInput
) : Mutation<AddWifiCredentialsMutation.Data, AddWifiCredentialsMutation.Data, Operation.Variables> {
  /**
   * Kept out of Java serialization because it only wraps the constructor fields.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // The map holds the raw Kotlin values, including the PositionInput object itself, unlike
    // marshaller(), which converts them field by field.
    override fun valueMap(): Map<String, Any?> {
      val result = mutableMapOf<String, Any?>()
      result["householdId"] = householdId
      result["ssid"] = ssid
      // Only a defined psk adds an entry, so an absent psk produces no "psk" key at all.
      if (psk.defined) {
        result["psk"] = psk.value
      }
      result["isHidden"] = isHidden
      result["position"] = position
      return result
    }

    override fun marshaller(): InputFieldMarshaller {
      // householdId goes through the custom ID scalar, so the supplied ScalarTypeAdapters decide
      // its wire form; the other values use built-in string and boolean writers.
      return InputFieldMarshaller { writer ->
        writer.writeCustom("householdId", CustomType.ID, householdId)
        writer.writeString("ssid", ssid)
        if (psk.defined) {
          writer.writeString("psk", psk.value)
        }
        writer.writeBoolean("isHidden", isHidden)
        // Delegates to PositionInput's own marshaller, producing a nested JSON object.
        writer.writeObject("position", position.marshaller())
      }
    }
  }

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { responseReader ->
      AddWifiCredentialsMutation.Data(responseReader)
  }

  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> {
    return SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  }

  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> {
    // Wraps the bytes in an okio Buffer so both byte and stream input share one parsing path.
    return parse(Buffer().write(byteString), scalarTypeAdapters)
  }

  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString {
    return OperationRequestBodyComposer.compose(
        operation = this,
        autoPersistQueries = false,
        withQueryDocument = true,
        scalarTypeAdapters = scalarTypeAdapters
    )
  }

  /**
   * Same as the one-argument overload but with default scalar adapters.
   */
  override fun composeRequestBody(): ByteString = OperationRequestBodyComposer.compose(
        operation = this,
        autoPersistQueries = false,
        withQueryDocument = true,
        scalarTypeAdapters = ScalarTypeAdapters.DEFAULT
    )

  /**
   * The only overload that lets the caller choose persisted-query mode and whether to include the
   * document text; the others fix them to false and true.
   */
  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString {
    return OperationRequestBodyComposer.compose(
        operation = this,
        autoPersistQueries = autoPersistQueries,
        withQueryDocument = withQueryDocument,
        scalarTypeAdapters = scalarTypeAdapters
        )
  }

  override fun operationId(): String = OPERATION_ID

  /**
   * Data is both the raw and the wrapped result type, so it passes through unchanged.
   */
  override fun wrapData(`data`: AddWifiCredentialsMutation.Data?): Data? = data

  data class Data(
    val addWifiCredentials: AddWifiCredentials
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], addWifiCredentials.marshaller())
    }

    companion object {
      /**
       * Describes the field's arguments as variable references nested the same way as in
       * QUERY_DOCUMENT: input holds householdId, credentials (ssid, psk, isHidden) and position.
       * The false marks the field as non-null.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
      ResponseField.forObject("addWifiCredentials", "addWifiCredentials", mapOf("input"
     to mapOf("householdId" to mapOf("kind" to "Variable", "variableName"
     to "householdId"), "credentials" to mapOf("ssid" to mapOf("kind"
      to "Variable", "variableName" to "ssid"), "psk" to mapOf("kind" to
     "Variable", "variableName" to "psk"), "isHidden" to mapOf("kind" to
     "Variable", "variableName" to "isHidden")), "position" to mapOf("kind" to
      "Variable", "variableName" to "position"))), false, null)
      )

      operator fun invoke(reader: ResponseReader): AddWifiCredentialsMutation.Data = reader.run {
        // The non-null assertion throws if the server returns null for this non-null field.
        val addWifiCredentials = readObject<AddWifiCredentials>(RESPONSE_FIELDS[0]) { reader ->
          AddWifiCredentials(reader)
        }!!

        AddWifiCredentialsMutation.Data(addWifiCredentials)
      }

      fun Mapper(): ResponseFieldMapper<AddWifiCredentialsMutation.Data> = ResponseFieldMapper { reader ->
        AddWifiCredentialsMutation.Data.invoke(reader)
      }
    }
  }

  data class AddWifiCredentials(
    val __typename: String = "ModifyWifiCredentialResult",
    val hash: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeString(RESPONSE_FIELDS[1], hash)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("hash", "hash", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): AddWifiCredentials = reader.run {
        // Indices must match the RESPONSE_FIELDS order, so 0 is __typename and 1 is hash;
        // reordering the array without updating these reads would swap fields.
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val hash = readString(RESPONSE_FIELDS[1])!!
        AddWifiCredentials(__typename, hash)
      }

      fun Mapper(): ResponseFieldMapper<AddWifiCredentials> = ResponseFieldMapper { reader ->
        AddWifiCredentials.invoke(reader)
      }
    }
  }

  companion object {
    const val OPERATION_ID: String = "ba86e527c9c59f1abb31740c65333ec13e38325260af67d9ab8ad84c645edf85"

    /**
     * ${'$'} inserts a literal dollar sign, since a bare $ would start a Kotlin string template.
     * trimMargin removes the | prefixes, and minify then compacts the whitespace.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |mutation AddWifiCredentials(${'$'}householdId: ID!, ${'$'}ssid: String!, ${'$'}psk: String, ${'$'}isHidden: Boolean!, ${'$'}position: PositionInput!) {
          |  addWifiCredentials(input: {householdId: ${'$'}householdId, credentials: {ssid: ${'$'}ssid, psk: ${'$'}psk, isHidden: ${'$'}isHidden}, position: ${'$'}position}) {
          |    __typename
          |    hash
          |  }
          |}
          """.trimMargin()
        )

    val OPERATION_NAME: OperationName = object : OperationName {
      // Matches the operation name declared in QUERY_DOCUMENT.
      override fun name(): String = "AddWifiCredentials"
    }
  }
}
