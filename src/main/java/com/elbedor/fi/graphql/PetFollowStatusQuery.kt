/*
 * Builds and parses a GraphQL query that looks up one pet by id and returns its id, name, gender
 * and follow status, or null when the server sends none. The instance carries petId as the only
 * operation variable; composeRequestBody sends it with the minified document, and the parse
 * overloads map the response through Data into StrangerPet. Each level reads and writes its fields
 * by index from its own RESPONSE_FIELDS table, so marshaller and invoke must keep the same order.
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
import com.elbedor.fi.graphql.type.FollowStatus
import com.elbedor.fi.graphql.type.Gender
import java.io.IOException
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

data class PetFollowStatusQuery(
  val petId: String
) : Query<PetFollowStatusQuery.Data, PetFollowStatusQuery.Data, Operation.Variables> {
  /**
   * Marked transient, so Java serialization skips it; valueMap and marshaller read petId from the
   * enclosing query on each call.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["petId"] = this@PetFollowStatusQuery.petId
    }

    // petId goes out as the ID custom scalar, so its encoding comes from the ID adapter in the
    // ScalarTypeAdapters passed to composeRequestBody.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("petId", CustomType.ID, this@PetFollowStatusQuery.petId)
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

  /**
   * All parse overloads end here, the ByteString ones after copying their bytes into a new Buffer.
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
   * Uses no automatic persisted query and includes the query document, the same as the no-argument
   * overload but with the caller's adapters.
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

  /**
   * strangerPet is nullable, matching the optional flag true in its field definition below.
   */
  data class Data(
    val strangerPet: StrangerPet?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], strangerPet?.marshaller())
    }

    companion object {
      /**
       * The argument is named id in the schema but takes its value from the variable named petId;
       * renaming either side means changing this map, valueMap and the document together.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("strangerPet", "strangerPet", mapOf<String, Any?>(
            "id" to mapOf<String, Any?>("kind" to "Variable", "variableName" to "petId")), true, null)
      )

      /**
       * No !! here: a null strangerPet is kept as null, so callers must handle a pet the server
       * did not return.
       */
      operator fun invoke(reader: ResponseReader): Data = Data(
        strangerPet = reader.readObject<StrangerPet>(RESPONSE_FIELDS[0]) { reader ->
          StrangerPet.invoke(reader)
        }
      )

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
        Data.invoke(reader)
      }
    }
  }

  data class StrangerPet(
    val __typename: String = "StrangerPet",
    val id: String,
    val name: String,
    val gender: Gender,
    val followStatus: FollowStatus
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeString(RESPONSE_FIELDS[2], name)
      // Enums are written back as their rawValue strings, the same form invoke reads before
      // converting them with safeValueOf.
      writer.writeString(RESPONSE_FIELDS[3], gender.rawValue)
      writer.writeString(RESPONSE_FIELDS[4], followStatus.rawValue)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forString("name", "name", null, false, null),
        ResponseField.forEnum("gender", "gender", null, false, null),
        ResponseField.forEnum("followStatus", "followStatus", null, false, null)
      )

      /**
       * Every field is non-optional and forced with !!; gender and followStatus are read as plain
       * strings and passed to each enum type's safeValueOf, so the string-to-enum mapping lives in
       * those types.
       */
      operator fun invoke(reader: ResponseReader): StrangerPet = StrangerPet(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
        name = reader.readString(RESPONSE_FIELDS[2])!!,
        gender = Gender.safeValueOf(reader.readString(RESPONSE_FIELDS[3])!!),
        followStatus = FollowStatus.safeValueOf(reader.readString(RESPONSE_FIELDS[4])!!)
      )

      fun Mapper(): ResponseFieldMapper<StrangerPet> = ResponseFieldMapper.invoke { reader ->
        StrangerPet.invoke(reader)
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "bde0ee5777bd255fb9dafdf2f3e9af169d01b3f6cece4e69aad813261c15399c"

    /**
     * The \$ escapes keep Kotlin from interpolating \$petId; the field names here must match the
     * StrangerPet table.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          "query PetFollowStatus(\$petId: ID!) {\n" +
          "  strangerPet(id: \$petId) {\n" +
          "    __typename\n" +
          "    id\n" +
          "    name\n" +
          "    gender\n" +
          "    followStatus\n" +
          "  }\n" +
          "}"
        )

    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "PetFollowStatus"
    }
  }
}
