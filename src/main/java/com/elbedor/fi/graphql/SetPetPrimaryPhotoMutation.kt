/*
 * Sends a GraphQL mutation that makes one photo the primary photo of a pet, and reads back the
 * pet's typename and id. The outer class gives Apollo the query text, the operation name and the
 * two ID variables when a request body is composed. Its parse overloads pass the response to
 * SimpleOperationResponseParser, which builds Data through responseFieldMapper. Data reads one
 * required object field, and that object reads two required fields into SetPetPrimaryPhoto. Each
 * marshaller writes the same fields back, in the same order, using the same RESPONSE_FIELDS arrays
 * that the readers use.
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
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

@Suppress("ClassName", "unused")
data class SetPetPrimaryPhotoMutation(
  val petId: String,
  val photoId: String
) : Mutation<SetPetPrimaryPhotoMutation.Data, SetPetPrimaryPhotoMutation.Data, Operation.Variables> {
  /**
   * Transient keeps this anonymous object out of JVM serialization. Because it is not a
   * constructor property, it also plays no part in the data class's equals, hashCode or copy.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any> = mapOf<String, Any>(
        "petId" to this@SetPetPrimaryPhotoMutation.petId,
        "photoId" to this@SetPetPrimaryPhotoMutation.photoId
        )

    // Both IDs are written with CustomType.ID, so the scalar adapters passed to composeRequestBody
    // decide their wire form. The keys must match $petId and $photoId in QUERY_DOCUMENT.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
      writer.writeCustom("petId", CustomType.ID, this@SetPetPrimaryPhotoMutation.petId)
      writer.writeCustom("photoId", CustomType.ID, this@SetPetPrimaryPhotoMutation.photoId)
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  override fun variables(): Operation.Variables = variables

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper {
      Data.invoke(it)
  }

  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Wraps the bytes in a Buffer and reuses the BufferedSource overload, so all parsing goes
   * through SimpleOperationResponseParser.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * Uses the default scalar adapters, which serve any custom scalars that have no registered
   * adapter.
   */
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString,
      ScalarTypeAdapters.DEFAULT)

  /**
   * Fixes the defaults at no automatic persisted queries and the full query document. The
   * three-argument overload below lets the caller choose both.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(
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
   * Data is both the operation's data type and its wrapped type, so it is returned unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  data class Data(
    val setPetPrimaryPhoto: SetPetPrimaryPhoto
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeObject(RESPONSE_FIELDS[0], this@Data.setPetPrimaryPhoto.marshaller())
    }

    companion object {
      /**
       * Ties the input fields to the operation variables by name. Each value is marked as a
       * Variable, not as a literal.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("setPetPrimaryPhoto", "setPetPrimaryPhoto", mapOf<String, Any>(
          "input" to mapOf<String, Any>(
          "petId" to mapOf<String, Any>(
          "kind" to "Variable",
          "variableName" to "petId"
          ),
          "photoId" to mapOf<String, Any>(
          "kind" to "Variable",
          "variableName" to "photoId"
          )
          )
          ), false, null)
          )

      /**
       * The !! throws a NullPointerException if setPetPrimaryPhoto is missing or null. This
       * matches the field being declared non-optional.
       */
      operator fun invoke(reader: ResponseReader): Data {
        return Data(
          setPetPrimaryPhoto = reader.readObject<SetPetPrimaryPhoto>(RESPONSE_FIELDS[0]) { reader ->
                SetPetPrimaryPhoto(reader)
              }!!
        )
      }

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper {
        invoke(it)
      }
    }
  }

  data class SetPetPrimaryPhoto(
    val __typename: String = "Pet",
    val id: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(RESPONSE_FIELDS[0], this@SetPetPrimaryPhoto.__typename)
      // The cast is needed because writeCustom takes a CustomTypeField and the array is typed as
      // ResponseField. It holds only while index 1 stays the forCustomType entry.
      it.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@SetPetPrimaryPhoto.id)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null)
          )

      /**
       * Reads fields by the same indices the marshaller writes. A null __typename or id throws a
       * NullPointerException through !!.
       */
      operator fun invoke(reader: ResponseReader): SetPetPrimaryPhoto {
        return SetPetPrimaryPhoto(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        )
      }

      fun Mapper(): ResponseFieldMapper<SetPetPrimaryPhoto> = ResponseFieldMapper {
        invoke(it)
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "4487c5a06de7f09e68ea69a46540c00447586f5addfc6ac5c860a11ccfbd6750"

    /**
     * ${'$'} puts a literal dollar sign into the raw string. trimMargin strips the | margins, and
     * the result is then passed to QueryDocumentMinifier.minify before it is stored.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
        |mutation SetPetPrimaryPhoto(${'$'}petId: ID!, ${'$'}photoId: ID!) {
        |  setPetPrimaryPhoto(input: {petId: ${'$'}petId, photoId: ${'$'}photoId}) {
        |    __typename
        |    id
        |  }
        |}
        """.trimMargin()
        )

    val OPERATION_NAME: OperationName = object : OperationName {
      // Returns the same name that the mutation declares in QUERY_DOCUMENT.
      override fun name(): String = "SetPetPrimaryPhoto"
    }
  }
}
