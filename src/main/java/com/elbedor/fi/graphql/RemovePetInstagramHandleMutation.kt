/*
 * Sends the GraphQL mutation removePetInstagramHandle for one pet ID and turns the server's reply
 * into typed Kotlin objects. The outer class gives the runtime the query text, the operation ID,
 * the name and the variables, and the variables write petId as an ID scalar. Every
 * composeRequestBody overload hands this operation to OperationRequestBodyComposer. Every parse
 * overload ends in SimpleOperationResponseParser, which builds Data through responseFieldMapper.
 * Data in turn reads its nested RemovePetInstagramHandle, and the marshallers write the same
 * fields back out in the same order.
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

import java.io.IOException

import okio.Buffer
import okio.BufferedSource
import okio.ByteString

data class RemovePetInstagramHandleMutation(
		public val petId: String
) : Mutation<RemovePetInstagramHandleMutation.Data, RemovePetInstagramHandleMutation.Data, Operation.Variables> {
	@Transient
	private val variables_: Operation.Variables = object : Operation.Variables() {
			override fun valueMap(): Map<String, Any?> {
				val result: MutableMap<String, Any?> = mutableMapOf()
				// The key "petId" must match the $petId variable in QUERY_DOCUMENT and the
				// variableName in Data's field arguments.
				result["petId"] = this@RemovePetInstagramHandleMutation.petId
				return result
			}

			override fun marshaller(): InputFieldMarshaller {
				// writeCustom with CustomType.ID passes petId through whatever adapter is
				// registered for the ID scalar, rather than writing it as a plain string.
				return InputFieldMarshaller.invoke { writer ->
					writer.writeCustom("petId", CustomType.ID, this@RemovePetInstagramHandleMutation.petId)
				}
			}
		}

	/**
	 * __typename defaults to "Pet", so a caller can build one from id alone; objects read from a
	 * response carry the server's value instead.
	 */
	data class RemovePetInstagramHandle(
			public val __typename: String = "Pet",
			public val id: String
	) {
		public fun marshaller(): ResponseFieldMarshaller {
			return ResponseFieldMarshaller.invoke { writer ->
				writer.writeString(RESPONSE_FIELDS[0], this@RemovePetInstagramHandle.__typename)
				// The cast holds because index 1 was created with forCustomType.
				writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField,
						this@RemovePetInstagramHandle.id)
			}
		}

		companion object {
			/**
			 * The reader and the marshaller use these by position: index 0 is __typename and index
			 * 1 is id, and both are declared non-optional.
			 */
			private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forString("__typename",
					"__typename", null, false, null), ResponseField.forCustomType("id", "id", null, false,
					CustomType.ID, null))

			operator fun invoke(reader: ResponseReader): RemovePetInstagramHandle = reader.run {
				// If the reply omits either field or sends null for it, !! throws
				// NullPointerException, which keeps the non-null properties honest.
				RemovePetInstagramHandle(readString(RESPONSE_FIELDS[0])!!, readCustomType<String>(RESPONSE_FIELDS[1] as
						ResponseField.CustomTypeField)!!)
			}

			public fun Mapper(): ResponseFieldMapper<RemovePetInstagramHandle> = ResponseFieldMapper.invoke {
					reader ->
				RemovePetInstagramHandle.invoke(reader)
			}
		}
	}

	data class Data(
			public val removePetInstagramHandle: RemovePetInstagramHandle
	) : Operation.Data {
		override fun marshaller(): ResponseFieldMarshaller {
			return ResponseFieldMarshaller.invoke { writer ->
				writer.writeObject(RESPONSE_FIELDS[0], this@Data.removePetInstagramHandle.marshaller())
			}
		}

		companion object {
			/**
			 * The arguments map records that subjectId takes the variable petId, mirroring the
			 * query text.
			 */
			private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forObject("removePetInstagramHandle",
					"removePetInstagramHandle", mapOf<String, Any>("subjectId" to mapOf<String,
					Any>("kind" to "Variable", "variableName" to "petId")), false, null))

			operator fun invoke(reader: ResponseReader): Data = reader.run {
				// readObject gives the lambda a reader scoped to the nested object; !! fails when
				// removePetInstagramHandle comes back null.
				Data(readObject<RemovePetInstagramHandle>(RESPONSE_FIELDS[0]) { reader ->
					RemovePetInstagramHandle.invoke(reader)
				}!!)
			}

			public fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
				Data.invoke(reader)
			}
		}
	}

	override fun queryDocument(): String = QUERY_DOCUMENT

	override fun operationId(): String = OPERATION_ID

	override fun variables(): Operation.Variables = variables_

	override fun name(): OperationName = OPERATION_NAME

	/**
	 * A new mapper is built on each call, and the parser uses it to turn the response's data
	 * section into Data.
	 */
	override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
		Data.invoke(reader)
	}

	/**
	 * Data is returned unchanged, so the wrapped and raw data types are the same.
	 */
	override fun wrapData(data: Data?): Data? = data

	@Throws(IOException::class)
	override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
			SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

	/**
	 * The bytes are copied into an okio Buffer, which is itself a BufferedSource, so the
	 * ByteString overloads reuse the source parser.
	 */
	@Throws(IOException::class)
	override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
			parse(Buffer().write(byteString), scalarTypeAdapters)

	@Throws(IOException::class)
	override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

	@Throws(IOException::class)
	override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

	/**
	 * This overload and the next send the full query text with persisted queries off; only the
	 * three-argument overload lets callers change these.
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

	companion object {
		public const val OPERATION_ID: String =
				"6e15edd0bc7b831888ee6eb6881c6288e96ad8fc35465c197e267f8eba5a5b74"

		// ${'$'} emits a literal dollar sign, since a bare $petId would be Kotlin string
		// interpolation; minify then strips the indentation that the template adds.
		public val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
    """
    |mutation RemovePetInstagramHandle(${'$'}petId: ID!) {
    |  removePetInstagramHandle(subjectId: ${'$'}petId) {
    |    __typename
    |    id
    |  }
    |}
    """.trimMargin()
		)

		public val OPERATION_NAME: OperationName = object : OperationName {
			// This name must match the operation name declared in QUERY_DOCUMENT.
			override fun name(): String = "RemovePetInstagramHandle"
		}
	}
}
