/*
 * Defines a GraphQL query that fetches a device's credential update by module ID, with an optional
 * hash of the credentials the caller already holds. An instance carries the variables, the query
 * text and the operation name that go into the request body. The parse overloads pass the response
 * to Apollo's parser, which calls responseFieldMapper to build Data. Data reads Device, Device
 * reads CredentialUpdate, and CredentialUpdate reads the CredentialUpdateDetails fragment. Each
 * nested type has a marshaller that writes the same fields back out in the same order that its
 * invoke reads them.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.Input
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
import com.elbedor.fi.graphql.fragment.CredentialUpdateDetails
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * The hash parameter defaults to Input.absent(), so the hash variable is left out of the request
 * unless the caller supplies it.
 */
data class ModuleCredentialsQuery(
  val moduleId: String,
  val hash: Input<String?> = Input.absent()
) : Query<ModuleCredentialsQuery.Data, ModuleCredentialsQuery.Data, Operation.Variables> {
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  override fun variables(): Operation.Variables = variables

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper {
        responseReader -> Data(responseReader)
  }

  /**
   * Every other parse overload ends up here, and each one that takes no adapters uses
   * ScalarTypeAdapters.DEFAULT.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  /**
   * The bytes are copied into an okio Buffer so that the BufferedSource overload can read them.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)
  override fun parse(source: BufferedSource): Response<Data> = parse(source,
      ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString,
      ScalarTypeAdapters.DEFAULT)

  /**
   * This overload always includes the full query document and never uses automatic persisted
   * queries.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(
    operation = this,
    autoPersistQueries=false,
    withQueryDocument=true,
    scalarTypeAdapters=scalarTypeAdapters
  )

  override fun composeRequestBody(): ByteString = composeRequestBody(ScalarTypeAdapters.DEFAULT)

  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(
    operation = this,
    autoPersistQueries=autoPersistQueries,
    withQueryDocument=withQueryDocument,
    scalarTypeAdapters=scalarTypeAdapters
  )

  /**
   * Data is both the raw and the wrapped result type, so it is returned unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["moduleId"] = this@ModuleCredentialsQuery.moduleId
      // Only a defined Input is added to the map. Input.absent() leaves the hash key out entirely.
      // A defined Input whose value is null adds the key with a null value, and the server then
      // receives hash: null.
      if (this@ModuleCredentialsQuery.hash.defined) {
        this["hash"] = this@ModuleCredentialsQuery.hash.value
      }
    }

    // This follows the same rule as valueMap: moduleId is always written, and hash is written only
    // when it is defined, which may mean writing a null.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
      writer.writeString("moduleId", moduleId)
      if (hash.defined) {
        writer.writeString("hash", hash.value as String?)
      }
    }
  }

  data class Data(
    val device: Device?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], device?.marshaller())
    }

    companion object {
      /**
       * The device field passes the moduleId variable as its argument. The true flag marks the
       * field as nullable, so a missing device becomes Data(device = null).
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("device", "device", mapOf<String, Any?>(
        "moduleId" to mapOf<String, Any?>("kind" to "Variable",
        "variableName" to "moduleId")
              ), true, null)
                )

      operator fun invoke(reader: ResponseReader): Data = Data(
        device = reader.readObject<Device>(RESPONSE_FIELDS[0]) { reader ->
            Device(reader) 
        }
      )

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { reader -> invoke(reader) }
    }
  }

  data class Device(
    val __typename: String = "Device",
    val credentialUpdate: CredentialUpdate?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeObject(RESPONSE_FIELDS[1], credentialUpdate?.marshaller())
    }

    companion object {
      /**
       * The credentialUpdate field binds the server argument currentHash to the hash variable. It
       * is nullable, while __typename is declared non-null.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("credentialUpdate", "credentialUpdate", mapOf<String, Any?>(
          "currentHash" to mapOf<String, Any?>("kind" to "Variable", "variableName" to "hash")
        ), true, null)
      )

      operator fun invoke(reader: ResponseReader): Device = Device(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        credentialUpdate = reader.readObject<CredentialUpdate>(RESPONSE_FIELDS[1]) { reader ->
            CredentialUpdate(reader) 
        }
      )

      fun Mapper(): ResponseFieldMapper<Device> = ResponseFieldMapper { reader -> invoke(reader) }
    }
  }

  data class CredentialUpdate(
    val __typename: String = "CredentialUpdate",
    val fragments: Fragments
  ) {
    /**
     * The fragment's fields are written into the same writer after __typename, so they sit at the
     * same level as this object's fields and are not nested under a separate key.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val credentialUpdateDetails: CredentialUpdateDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(credentialUpdateDetails.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          // The fragment is keyed on __typename. The !! operator throws a NullPointerException if
          // the reader returns no fragment, which means a CredentialUpdate can never be built
          // without its details.
          val credentialUpdateDetails = reader.readFragment<CredentialUpdateDetails>(RESPONSE_FIELDS[0]){
              reader -> CredentialUpdateDetails(reader) 
          }!!

          return Fragments(
          	  credentialUpdateDetails = credentialUpdateDetails
          )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { reader -> invoke(reader) }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * Fragments are read from the same reader as __typename, because the fragment's fields sit
       * at the same level in the response.
       */
      operator fun invoke(reader: ResponseReader): CredentialUpdate = CredentialUpdate(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        fragments = Fragments(reader)
      )

      fun Mapper(): ResponseFieldMapper<CredentialUpdate> = ResponseFieldMapper { reader ->
          invoke(reader)
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "a4430dc30639f3d81c65fd10011f948f160680adf39cf2f68c4b34f22a07db13"

    /**
     * trimMargin strips everything up to each '|', and ${'$'} produces a literal '$' for the
     * GraphQL variables. The minifier then compacts the text before it is sent. The fragment
     * definition must stay in this string because the query spreads it.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
      """
      |query ModuleCredentials(${'$'}moduleId: String!, ${'$'}hash: String) {
      |  device(moduleId: ${'$'}moduleId) {
      |    __typename
      |    credentialUpdate(currentHash: ${'$'}hash) {
      |      __typename
      |      ...CredentialUpdateDetails
      |    }
      |  }
      |}
      |fragment CredentialUpdateDetails on CredentialUpdate {
      |  __typename
      |  hash
      |  encryptedCredentials
      |}
      """.trimMargin()
    )

    /**
     * The name returned here must match the query name in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "ModuleCredentials"
    }
  }
}
