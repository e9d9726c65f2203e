/*
 * Defines a GraphQL mutation that sets whether one pet is blocked and reads back that pet's type
 * name, id and follow status. The variables object supplies both the value map and the marshaller
 * that writes the two inputs, and composeRequestBody hands the whole operation to
 * OperationRequestBodyComposer. Every parse overload ends in SimpleOperationResponseParser, which
 * calls responseFieldMapper to build Data, and Data.invoke in turn builds the nested
 * SetPetBlocked. The reading and writing code in each nested class uses the same RESPONSE_FIELDS
 * array by index, so both must keep the same order.
 */
package com.elbedor.fi.graphql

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
import com.elbedor.fi.graphql.type.FollowStatus
import java.io.IOException
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

data class SetPetBlockedMutation(
  val blocked: Boolean,
  val petId: String
) : Mutation<SetPetBlockedMutation.Data, SetPetBlockedMutation.Data, Operation.Variables> {
  /**
   * The JVM serializer skips this field. It is not a constructor parameter, so it also plays no
   * part in the data class's equals or hashCode.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // A new map is built on each call, and its keys match the $blocked and $petId names declared
    // in QUERY_DOCUMENT.
    override fun valueMap(): Map<String, Any?> {
      val result = mutableMapOf<String, Any?>()
      result["blocked"] = blocked
      result["petId"] = petId
      return result
    }

    override fun marshaller(): InputFieldMarshaller {
      return InputFieldMarshaller { writer ->
        writer.writeBoolean("blocked", blocked)
        // The id is written as the ID custom scalar, so the ScalarTypeAdapters given to the
        // composer decide how it is encoded.
        writer.writeCustom("petId", CustomType.ID, petId)
      }
    }

  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  /**
   * The wrapper type and the data type are both Data, so no conversion is needed.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun responseFieldMapper(): ResponseFieldMapper<Data> {
    return ResponseFieldMapper { responseReader ->
      Data(responseReader)
    }
  }

  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> {
    // The other three parse overloads all end here.
    return SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  }

  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> {
    // The bytes are copied into an okio Buffer so they can reach the BufferedSource overload.
    return parse(Buffer().write(byteString), scalarTypeAdapters)
  }

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> {
    return parse(source, ScalarTypeAdapters.DEFAULT)
  }

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> {
    return parse(byteString, ScalarTypeAdapters.DEFAULT)
  }

  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString {
    // Passing false and true means automatic persisted queries are off and the full query document
    // goes into the body.
    return OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)
  }

  override fun composeRequestBody(): ByteString {
    return OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)
  }

  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString {
    return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument,
        scalarTypeAdapters)
  }

  data class Data(
    val setPetBlocked: SetPetBlocked
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeObject(RESPONSE_FIELDS[0], setPetBlocked.marshaller())
      }
    }

    companion object {
      /**
       * The arguments map binds the field's petId and blocked arguments to the variables of the
       * same names, and false marks the field as non-null.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("setPetBlocked", "setPetBlocked", mapOf<String, Any>(
            "petId" to mapOf<String, Any>(
            "kind" to "Variable", 
            "variableName" to "petId"),
            "blocked" to mapOf<String, Any>(
            "kind" to "Variable", 
            "variableName" to "blocked")), false, null)
        )

      /**
       * The !! throws a NullPointerException if the response has a null setPetBlocked object.
       */
      operator fun invoke(reader: ResponseReader): Data = Data(
          setPetBlocked = reader.readObject<SetPetBlocked>(RESPONSE_FIELDS[0]) { reader ->
            SetPetBlocked(reader)
          }!!
        )

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { responseReader ->
        Data(responseReader)
      }
    }
  }

  /**
   * The "StrangerPet" default applies only when code builds this class directly, because invoke
   * always passes the type name it reads.
   */
  data class SetPetBlocked(
    val __typename: String = "StrangerPet",
    val id: String,
    val followStatus: FollowStatus
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        // The cast is needed because writeCustom takes a CustomTypeField, and index 1 is built
        // with forCustomType.
        writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
        writer.writeString(RESPONSE_FIELDS[2], followStatus.rawValue)
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
          ResponseField.forEnum("followStatus", "followStatus", null, false, null)
        )

      /**
       * The fields are read by index: 0 is __typename, 1 is id and 2 is followStatus. A null value
       * for any of them makes its !! throw.
       */
      operator fun invoke(reader: ResponseReader): SetPetBlocked = SetPetBlocked(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
          followStatus = FollowStatus.safeValueOf(reader.readString(RESPONSE_FIELDS[2])!!)
        )

      fun Mapper(): ResponseFieldMapper<SetPetBlocked> = ResponseFieldMapper { responseReader ->
        SetPetBlocked(responseReader)
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "965762fb609b07d9e0e4e032ac301087d4f9fb9c55a1f81649f54dbcad6275d1"

    /**
     * The document is minified once, when the class is set up. The \$ escapes stop Kotlin from
     * reading $blocked and $petId as string templates.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          "mutation SetPetBlocked(\$blocked: Boolean!, \$petId: ID!) {\n"
          + "  setPetBlocked(petId: \$petId, blocked: \$blocked) {\n"
          + "    __typename\n"
          + "    id\n"
          + "    followStatus\n"
          + "  }\n"
          + "}"
      )

    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "SetPetBlocked"
    }
  }
}
