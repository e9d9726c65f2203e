/*
 * Defines the UnassignDevice GraphQL mutation, which sends a pet id and a module id and reads back
 * a typename and id. The outer class supplies the query text, operation name, operation id and
 * variables, which the request composer turns into a request body. Replies go through the response
 * parser into Data, which reads the nested unassignDevice object through UnassignDevice's own
 * companion invoke. The parse and composeRequestBody overloads delegate to one full-argument form,
 * filling in ScalarTypeAdapters.DEFAULT and fixed flags.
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

data class UnassignDeviceMutation(
  val petId: String,
  val moduleId: String
) : Mutation<UnassignDeviceMutation.Data, UnassignDeviceMutation.Data, Operation.Variables>
{
	/**
	 * Left out of Java serialization; the object reads petId and moduleId from the enclosing
	 * instance each time it is called.
	 */
	@Transient
	private val variables: Operation.Variables = object : Operation.Variables() {
		// Keys match the $-variables in QUERY_DOCUMENT, so petId "p1" and moduleId "m2" give
		// {petId=p1, moduleId=m2}.
		override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
			this["petId"] = petId
			this["moduleId"] = moduleId
		}

		// petId goes through the custom ID scalar to match ID! in the query, while moduleId is
		// written as a plain string to match String!.
		override fun marshaller() = InputFieldMarshaller { writer ->
			writer.writeCustom("petId", CustomType.ID, petId)
			writer.writeString("moduleId", moduleId)
		}
	}

	override fun queryDocument() = QUERY_DOCUMENT

	override fun variables(): Operation.Variables = variables

	override fun name(): OperationName = OPERATION_NAME

	override fun responseFieldMapper() = ResponseFieldMapper { Data(it) }

	override fun parse(
		source: BufferedSource,
		scalarTypeAdapters: ScalarTypeAdapters
	): Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

	/**
	 * Copies the bytes into an okio Buffer so that the BufferedSource overload does the parsing.
	 */
	override fun parse(
		byteString: ByteString,
		scalarTypeAdapters: ScalarTypeAdapters
	): Response<Data> = parse(Buffer().apply { write(byteString) }, scalarTypeAdapters)

	override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

	override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

	/**
	 * Always sends the full query text and turns off automatic persisted queries; the no-argument
	 * overload below does the same with default adapters.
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

	/**
	 * The only overload that lets the caller choose both flags; the other two fix them to false
	 * and true.
	 */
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
	 * Data is both the operation data and the wrapped result, so it is returned as is, with null
	 * staying null.
	 */
	override fun wrapData(data: Data?) = data


	data class Data(
		val unassignDevice: UnassignDevice
	) : Operation.Data {

		override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
			writer.writeObject(RESPONSE_FIELDS[0], unassignDevice.marshaller())
		}

		companion object {
			/**
			 * Each argument points at an operation variable by name rather than holding a value,
			 * and false marks the field non-null.
			 */
			private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
				ResponseField.forObject(
					"unassignDevice",
					"unassignDevice",
					mapOf(
						"petId" to mapOf(
							"kind" to "Variable",
							"variableName" to "petId"
						),
						"moduleId" to mapOf(
							"kind" to "Variable",
							"variableName" to "moduleId"
						)
					),
					false,
					null
				)
			)

			/**
			 * The !! throws if the reply has no unassignDevice object, matching the non-null field
			 * above.
			 */
			operator fun invoke(reader: ResponseReader): Data = Data(

				unassignDevice = reader.readObject<UnassignDevice>(RESPONSE_FIELDS[0]) { UnassignDevice(it) }!!
			)

			fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { Data(it) }
		}
	}

	/**
	 * The "Pet" default applies only when the class is built directly; invoke always passes the
	 * typename read from the reply.
	 */
	data class UnassignDevice(
		val __typename: String = "Pet",
		val id: String
	) {

		fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
			writer.writeString(RESPONSE_FIELDS[0], __typename)
			// Index 1 is the id field, cast because writeCustom takes a CustomTypeField to find
			// the ID scalar adapter.
			writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
		}

		companion object {
			private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
				ResponseField.forString("__typename", "__typename", null, false, null),
				ResponseField.forCustomType(
					"id",
					"id",
					null,
					false,
					CustomType.ID,
					null
				)
			)

			operator fun invoke(reader: ResponseReader): UnassignDevice = UnassignDevice(
				__typename = reader.readString(RESPONSE_FIELDS[0])!!,
				id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
			)

			fun Mapper(): ResponseFieldMapper<UnassignDevice> = ResponseFieldMapper { UnassignDevice(it) }
		}
	}

	companion object {
		/**
		 * The GraphQL query text to run on the server.
		 */
		val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
			"mutation UnassignDevice(\$petId: ID!, \$moduleId: String!) {\n" +
					"  unassignDevice(petId: \$petId, moduleId: \$moduleId) {\n" +
					"    __typename\n" +
					"    id\n" +
					"  }\n" +
					"}"
		)

		/**
		 * The precomputed operation ID.
		 */
		const val OPERATION_ID: String = "82d2e6287c00704b7157e51dc072c77050b483622bd61c4301839533f3e4f033"

		/**
		 * The name of the operation.
		 */
		val OPERATION_NAME: OperationName = object : OperationName {
			// Must match the operation name in QUERY_DOCUMENT.
			override fun name(): String = "UnassignDevice"
		}
	}
}
