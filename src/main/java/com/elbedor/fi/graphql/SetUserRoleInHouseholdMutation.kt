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
import com.apollographql.apollo.api.internal.ResponseWriter
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.elbedor.fi.graphql.type.CustomType
import com.elbedor.fi.graphql.type.UserHouseholdRole
import kotlin.jvm.Transient
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

data class SetUserRoleInHouseholdMutation(
  val userId: String,
  val householdId: String,
  val role: UserHouseholdRole
) : Mutation<SetUserRoleInHouseholdMutation.Data, SetUserRoleInHouseholdMutation.Data, Operation.Variables> {
	/**
	 * Excluded from Java serialization; its content comes entirely from the three constructor
	 * values.
	 */
	@Transient
	private val variables = object : Operation.Variables() {
		// This map holds the role enum itself, while marshaller writes its raw string.
		override fun valueMap(): Map<String, Any?> {
			 val map = mutableMapOf<String, Any?>()
			 map["userId"] = userId
			 map["householdId"] = householdId
			 map["role"] = role
			 return map
		}

		override fun marshaller() = InputFieldMarshaller.invoke {
			writer ->
			writer.writeCustom("userId", CustomType.ID, userId)
			writer.writeCustom("householdId", CustomType.ID, householdId)
			// The server receives the enum's raw schema value, not the Kotlin constant name.
			writer.writeString("role", role.rawValue)
		}

	}

	override fun queryDocument(): String = QUERY_DOCUMENT

	override fun variables(): Operation.Variables = variables

	override fun name(): OperationName = OPERATION_NAME

	override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
		responseReader ->
		Data(responseReader)
	}

	override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = SimpleOperationResponseParser.parse(source,
			this, scalarTypeAdapters)

	/**
	 * The bytes are written into a fresh Buffer and parsed like any other source.
	 */
	override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
			parse(Buffer().write(byteString), scalarTypeAdapters)

	override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

	override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

	/**
	 * These overloads always send the full document and never use automatic persisted queries.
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
	): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

	override fun operationId(): String = OPERATION_ID

	/**
	 * Data is also the wrapped type, so it passes through unchanged.
	 */
	override fun wrapData(data: Data?): Data? = data

	/**
	 * The default __typename applies only when built by hand; invoke passes the value the server
	 * returned.
	 */
	data class UserHousehold(
		val __typename: String = "UserHousehold",
		val householdRole: UserHouseholdRole
	) {
		fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke {
			writer ->
			writer.writeString(RESPONSE_FIELDS[0], __typename)
			writer.writeString(RESPONSE_FIELDS[1], householdRole.rawValue)
		}

		companion object {
			/**
			 * marshaller and invoke read these entries by index: 0 is __typename and 1 is
			 * householdRole.
			 */
			private val RESPONSE_FIELDS = arrayOf<ResponseField>(
				ResponseField.forString("__typename", "__typename", null, false, null),
				ResponseField.forEnum("householdRole", "householdRole", null, false, null)
			)

			/**
			 * Both fields are declared non-null, so a missing value throws here rather than
			 * producing a partial object. The role string goes through safeValueOf instead of
			 * valueOf.
			 */
			operator fun invoke(reader: ResponseReader) = UserHousehold(reader.readString(RESPONSE_FIELDS[0])!!,
					UserHouseholdRole.safeValueOf(reader.readString(RESPONSE_FIELDS[1])!!))

			fun Mapper(): ResponseFieldMapper<UserHousehold> = ResponseFieldMapper { invoke(it) }
		}
	}

	data class SetUserRoleInHousehold(
		val __typename: String = "SetUserRoleInHouseholdResult",
		val userHousehold: UserHousehold
	) {
		fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke {
			writer ->
			writer.writeString(RESPONSE_FIELDS[0], __typename)
			writer.writeObject(RESPONSE_FIELDS[1], userHousehold.marshaller())
		}

		companion object {
			private val RESPONSE_FIELDS = arrayOf<ResponseField>(
				ResponseField.forString("__typename", "__typename", null, false, null),
				ResponseField.forObject("userHousehold", "userHousehold", null, false, null)
			)

			operator fun invoke(reader: ResponseReader) = SetUserRoleInHousehold(reader.readString(RESPONSE_FIELDS[0])!!,
					reader.readObject<UserHousehold>(RESPONSE_FIELDS[1])
					{
						responseReader ->
						UserHousehold.invoke(responseReader)}!!)

			fun Mapper(): ResponseFieldMapper<SetUserRoleInHousehold> = ResponseFieldMapper { invoke(it) }
		}
	}

	data class Data(
		val setUserRoleInHousehold: SetUserRoleInHousehold
	) : Operation.Data {
		override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke {
			writer ->
			writer.writeObject(RESPONSE_FIELDS[0], setUserRoleInHousehold.marshaller())
		}

		companion object {
			/**
			 * These arguments mirror the input object in QUERY_DOCUMENT. Each "Variable" entry
			 * names the variable that supplies its value, so renaming a key in valueMap means
			 * renaming it here and in the document too.
			 */
			private val RESPONSE_FIELDS = arrayOf<ResponseField>(
				ResponseField.forObject("setUserRoleInHousehold", "setUserRoleInHousehold", mapOf<String,
						Any>("input" to
	mapOf<String, Any>(
							"userId" to
	mapOf<String, Any>(
							"kind" to "Variable", "variableName" to "userId"),
							"householdId" to
	mapOf<String, Any>(
							"kind" to "Variable", "variableName" to "householdId"),
							"role" to
	mapOf<String, Any>(
							"kind" to "Variable", "variableName" to "role")
						)), false, null)
			)

			/**
			 * The mutation result is non-null in the document, so a null here throws.
			 */
			operator fun invoke(reader: ResponseReader) = Data(reader.readObject<SetUserRoleInHousehold>(RESPONSE_FIELDS[0]) {
				responseReader ->
				SetUserRoleInHousehold.invoke(responseReader)}!!)

			fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { invoke(it) }
		}
	}

	companion object {
		/**
		 * Requests that use persisted queries send this id instead of the document, so it must
		 * stay paired with QUERY_DOCUMENT.
		 */
		const val OPERATION_ID: String = "5d7b819dc076f575120f26f4a86d2ed370772c3260f0a435dee6f0d127a756c4"

		/**
		 * Minifying collapses whitespace, so the text sent differs in layout from the literal
		 * below.
		 */
		val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
				"""
          |mutation SetUserRoleInHousehold(${'$'}userId: ID!, ${'$'}householdId: ID!, ${'$'}role: UserHouseholdRole!) {
          |  setUserRoleInHousehold(input: {userId: ${'$'}userId, householdId: ${'$'}householdId, role: ${'$'}role}) {
          |    __typename
          |    userHousehold {
          |      __typename
          |      householdRole
          |    }
          |  }
          |}
        """.trimMargin()
		)

		val OPERATION_NAME: OperationName = object : OperationName {
			override fun name(): String = "SetUserRoleInHousehold"
		}
	}
}
