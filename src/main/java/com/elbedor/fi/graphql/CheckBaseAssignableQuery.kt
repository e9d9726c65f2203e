/*
 * Models one GraphQL query, built on the Apollo Android runtime, that asks whether a charging
 * base, given by a string id, can be assigned. The outer class supplies the minified query text,
 * the baseId variable and the operation name, and composes the request body. Each parse overload
 * hands the response bytes to SimpleOperationResponseParser, which uses the mapper to build Data.
 * Data reads one required object, CheckChargingBaseAssignable, which reads __typename and the
 * assignable flag. Each marshaller writes its fields back in the same order as its RESPONSE_FIELDS
 * array.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

data class CheckBaseAssignableQuery(
	val baseId: String
) : Query<CheckBaseAssignableQuery.Data, CheckBaseAssignableQuery.Data, Operation.Variables> {
	@Transient
	private val variables = object : Operation.Variables() {
		override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
			this["baseId"] = baseId
		}

		// Writes baseId as a string input under the same key valueMap uses, matching the non-null
		// String declared for $baseId in QUERY_DOCUMENT.
		override fun marshaller(): InputFieldMarshaller = object : InputFieldMarshaller{
			override fun marshal(writer: InputFieldWriter) {
				writer.writeString("baseId", baseId)
			}
		}
	}

	override fun queryDocument(): String = QUERY_DOCUMENT

	override fun variables(): Operation.Variables = variables

	override fun name(): OperationName = OPERATION_NAME

	override fun responseFieldMapper(): ResponseFieldMapper<Data> = object : ResponseFieldMapper<Data> {
		override fun map(responseReader: ResponseReader): Data = Data.invoke(responseReader)
	}

	/**
	 * The other three parse overloads end here: ByteString input is first written into a fresh
	 * okio Buffer, and calls without adapters pass ScalarTypeAdapters.DEFAULT.
	 */
	override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

	override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)

	override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

	override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

	/**
	 * This overload and the no-argument one always send the full query text with automatic
	 * persisted queries off; only the three-argument overload lets the caller change those flags.
	 */
	override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString = OperationRequestBodyComposer.compose(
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

	override fun operationId(): String = OPERATION_ID

	/**
	 * Data is also the wrapped type here, so the input comes back unchanged, null included.
	 */
	override fun wrapData(data: Data?): Data? = data

	data class Data(
		val checkChargingBaseAssignable: CheckChargingBaseAssignable
	) : Operation.Data {
		override fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
			override fun marshal(writer: ResponseWriter) {
				writer.writeObject(RESPONSE_FIELDS[0], checkChargingBaseAssignable.marshaller())
			}
		}

		companion object {
			/**
			 * The argument map tells the reader that checkChargingBaseAssignable takes its baseId
			 * from the operation variable of that name, not a literal; the false marks the field
			 * as non-optional.
			 */
			private val RESPONSE_FIELDS = arrayOf(
					ResponseField.forObject(
							"checkChargingBaseAssignable",
							"checkChargingBaseAssignable",
							mapOf("baseId" to mapOf("kind" to "Variable", "variableName" to "baseId")),
							false,
							null
					)
			)

			operator fun invoke(reader: ResponseReader): Data {
				// The !! throws NullPointerException when the response has no object for this
				// field, so a Data is never built without one.
				val checkChargingBaseAssignable = reader.readObject<CheckChargingBaseAssignable>(RESPONSE_FIELDS[0]) { reader ->
					CheckChargingBaseAssignable(reader)
				}!!
				return Data(checkChargingBaseAssignable)
			}

			/**
			 * Wraps invoke as a ResponseFieldMapper, giving the same parse result as the outer
			 * responseFieldMapper.
			 */
			fun Mapper() = object : ResponseFieldMapper<Data> {
				override fun map(responseReader: ResponseReader) = invoke(responseReader)
			}
		}
	}

	/**
	 * The __typename default only matters when building an instance by hand; parsing always passes
	 * the value read from the response.
	 */
	data class CheckChargingBaseAssignable(
		val __typename: String = "ChargingBaseAssignable",
		val assignable: Boolean
	) {
		fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
			override fun marshal(writer: ResponseWriter) {
				// Writes follow RESPONSE_FIELDS order, the same order invoke reads them.
				writer.writeString(RESPONSE_FIELDS[0], __typename)
				writer.writeBoolean(RESPONSE_FIELDS[1], assignable)
			}
		}

		companion object {
			private val RESPONSE_FIELDS = arrayOf(
					ResponseField.forString("__typename", "__typename", null, false, null),
					ResponseField.forBoolean("assignable", "assignable", null, false, null)
			)

			operator fun invoke(reader: ResponseReader): CheckChargingBaseAssignable {
				// Both reads use !!, so a missing __typename or assignable fails with
				// NullPointerException rather than yielding a partial object.
				val __typename = reader.readString(RESPONSE_FIELDS[0])!!
				val assignable = reader.readBoolean(RESPONSE_FIELDS[1])!!
				return CheckChargingBaseAssignable(__typename, assignable)
			}

			fun Mapper() = object : ResponseFieldMapper<CheckChargingBaseAssignable> {
				override fun map(responseReader: ResponseReader) = invoke(responseReader)
			}
		}
	}

	companion object {
		const val OPERATION_ID: String = "ba24d340011c4abf223cbb8f24c180e3c04d0a2745a66449e280130cb3b7fb8f"

		/**
		 * Minified once, when the companion is first initialized; ${'$'} puts a literal dollar
		 * sign into the Kotlin raw string, so $baseId reaches the query as a GraphQL variable.
		 */
		val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
				"""
	    query CheckBaseAssignable(${'$'}baseId: String!) {
	      checkChargingBaseAssignable(baseId: ${'$'}baseId) {
	        __typename
	        assignable
	      }
	    }
	    """.trimIndent()
		)

		/**
		 * Returns the same name that the query declares in QUERY_DOCUMENT.
		 */
		val OPERATION_NAME: OperationName = object : OperationName {
			override fun name(): String = "CheckBaseAssignable"
		}
	}
}
