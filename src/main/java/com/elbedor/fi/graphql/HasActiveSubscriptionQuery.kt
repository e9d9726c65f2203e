/*
 * Sends a GraphQL query for one pet by id and turns the reply into nested Kotlin objects that end
 * at the pet's device and its hasActiveSubscription flag. A caller builds the query with a pet id.
 * The Apollo client reads variables() and queryDocument() to compose the request. It hands the
 * reply to parse, which walks Data, then Pet, then Device through their companion invoke
 * functions. Each nested type keeps a private RESPONSE_FIELDS array, and its reader and marshaller
 * address that array by the same indexes, so the order of entries is a contract between the two.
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
 * Equality and hashCode come only from petId, so two queries for the same pet compare equal.
 */
data class HasActiveSubscriptionQuery(
  val petId: String
) : Query<HasActiveSubscriptionQuery.Data, HasActiveSubscriptionQuery.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // Builds a new map on each call. The key "petId" must be spelled the same as the $petId
    // variable in QUERY_DOCUMENT and the variableName in Data's RESPONSE_FIELDS.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["petId"] = this@HasActiveSubscriptionQuery.petId
    }

    // Writes petId as the ID custom scalar, so its JSON form depends on the CustomType.ID adapter
    // in the ScalarTypeAdapters handed to composeRequestBody.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("petId", CustomType.ID, this@HasActiveSubscriptionQuery.petId)
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  override fun variables(): Operation.Variables = variables

  /**
   * The parser calls this mapper with a reader on the reply's data object, and Data.invoke
   * descends from there.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
    Data.invoke(reader)
  }

  /**
   * Data is both the raw and the wrapped type in the Query signature, so the value passes through
   * unchanged, null included.
   */
  override fun wrapData(data: Data?): Data? = data

  /**
   * Every parse overload ends here. The ByteString forms copy into a Buffer first, and the
   * one-argument forms add ScalarTypeAdapters.DEFAULT.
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
   * The short overloads fix autoPersistQueries to false and withQueryDocument to true, so the full
   * query text is sent. Only the three-argument form lets a caller change either flag.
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
    val pet: Pet?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], pet?.marshaller())
    }

    companion object {
      /**
       * Binds the server's id argument to the operation variable petId rather than to a literal.
       * The true marks pet as nullable, which is why Data.pet is optional.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("pet", "pet", mapOf<String, Any?>(
            "id" to mapOf<String, Any?>("kind" to "Variable", "variableName" to "petId")), true, null)
      )

      /**
       * When the reply has pet set to null, readObject yields null and Data.pet stays null instead
       * of throwing.
       */
      operator fun invoke(reader: ResponseReader): Data = Data(
        pet = reader.readObject<Pet>(RESPONSE_FIELDS[0]) { reader ->
          Pet.invoke(reader)
        }
      )

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
        Data.invoke(reader)
      }
    }
  }

  data class Pet(
    val __typename: String = "Pet",
    val id: String,
    val device: Device?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The cast works only because index 1 was built with forCustomType. Reordering
      // RESPONSE_FIELDS would turn it into a ClassCastException.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeObject(RESPONSE_FIELDS[2], device?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forObject("device", "device", null, true, null)
      )

      /**
       * The !! on __typename and id turn a null value into a NullPointerException during parsing.
       * Device has no !! because its field is nullable.
       */
      operator fun invoke(reader: ResponseReader): Pet = Pet(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
        device = reader.readObject<Device>(RESPONSE_FIELDS[2]) { reader ->
          Device.invoke(reader)
        }
      )

      fun Mapper(): ResponseFieldMapper<Pet> = ResponseFieldMapper.invoke { reader ->
        Pet.invoke(reader)
      }
    }
  }

  data class Device(
    val __typename: String = "Device",
    val id: String,
    val hasActiveSubscription: Boolean
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeBoolean(RESPONSE_FIELDS[2], hasActiveSubscription)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forBoolean("hasActiveSubscription", "hasActiveSubscription", null, false, null)
      )

      /**
       * hasActiveSubscription is forced with !!, so a null flag fails the parse instead of
       * becoming false.
       */
      operator fun invoke(reader: ResponseReader): Device = Device(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
        hasActiveSubscription = reader.readBoolean(RESPONSE_FIELDS[2])!!
      )

      fun Mapper(): ResponseFieldMapper<Device> = ResponseFieldMapper.invoke { reader ->
        Device.invoke(reader)
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "11bf606b70d3ff4f9eafdd4a870e995bd57eaa3c4fd8deaedbd87dc2c63f32f8"

    /**
     * Minified once when the companion is initialised. Every field it selects has a matching
     * RESPONSE_FIELDS entry, and the two must change together.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          "query HasActiveSubscription(\$petId: ID!) {\n" +
          "  pet(id: \$petId) {\n" +
          "    __typename\n" +
          "    id\n" +
          "    device {\n" +
          "      __typename\n" +
          "      id\n" +
          "      hasActiveSubscription\n" +
          "    }\n" +
          "  }\n" +
          "}"
        )

    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "HasActiveSubscription"
    }
  }
}
