/*
 * Builds an Apollo GraphQL mutation that sends a Boolean and an ID to the server field
 * setFiNewsNotificationsEnabled and turns the reply into typed objects. An instance holds both
 * values, its variables object writes them as request input, and composeRequestBody passes the
 * operation to OperationRequestBodyComposer. The parse overloads run the reply through
 * SimpleOperationResponseParser, which uses responseFieldMapper to build Data. Data reads one
 * required object, which reads __typename and then hands the User fields to the UserDetails
 * fragment. Each nested type also has a marshaller that writes its fields back in the order they
 * were read.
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
import com.elbedor.fi.graphql.fragment.UserDetails
import com.elbedor.fi.graphql.type.CustomType

import okio.Buffer
import okio.BufferedSource
import okio.ByteString

data class SetFiNewsNotificationsEnabledMutation(val enabled: Boolean, val userId: String) : Mutation<SetFiNewsNotificationsEnabledMutation.Data, SetFiNewsNotificationsEnabledMutation.Data, Operation.Variables> {
    /**
     * Kept out of JVM serialization; equals and hashCode of the data class still depend only on
     * enabled and userId.
     */
    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        // The keys must match the $enabled and $userId names declared in QUERY_DOCUMENT, or the
        // server sees unbound variables.
        override fun valueMap(): Map<String, Any> = mapOf("enabled" to enabled,
                "userId" to userId)

        override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke {
            it.writeBoolean("enabled", enabled)
            // The value is written as the ID custom scalar, so the ScalarTypeAdapters given at
            // compose time decide how it is encoded.
            it.writeCustom("userId", CustomType.ID, userId)
        }
    }

    override fun queryDocument(): String = QUERY_DOCUMENT

    override fun variables(): Operation.Variables = variables

    override fun name(): OperationName = OPERATION_NAME

    override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { Data(it) }

    /**
     * Every parse overload ends here: ByteString input is first wrapped in a Buffer, and the
     * overloads without adapters use ScalarTypeAdapters.DEFAULT.
     */
    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
            SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
            parse(Buffer().write(byteString), scalarTypeAdapters)

    override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

    override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

    /**
     * Both this overload and the next one send the full query text and never ask for persisted
     * queries.
     */
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
            OperationRequestBodyComposer.compose(
                    operation = this,
                    autoPersistQueries = false,
                    withQueryDocument = true,
                    scalarTypeAdapters = scalarTypeAdapters
            )

    override fun composeRequestBody(): ByteString =
            OperationRequestBodyComposer.compose(
                    operation = this,
                    autoPersistQueries = false,
                    withQueryDocument = true,
                    scalarTypeAdapters = ScalarTypeAdapters.DEFAULT
            )

    /**
     * Lets the caller choose, for example autoPersistQueries true with withQueryDocument false to
     * send only the operation id.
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
     * The returned data type is Data itself, so no wrapping is needed.
     */
    override fun wrapData(data: Data?): Data? = data

    data class SetFiNewsNotificationsEnabled(val __typename: String = "User", val fragments: Fragments) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke {
            it.writeString(RESPONSE_FIELDS[0], __typename)
            fragments.marshaller().marshal(it)
        }

        companion object {
            /**
             * This class reads only index 0; the fragment fields come from the array in Fragments.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forString("__typename", "__typename", null,
                    false, null), ResponseField.forString("__typename", "__typename", null, false, null))

            operator fun invoke(reader: ResponseReader): SetFiNewsNotificationsEnabled = reader.run {
                // The field is declared non-optional, and a missing __typename makes !! throw
                // NullPointerException.
                val __typename = readString(RESPONSE_FIELDS[0])!!
                // Fragments uses the same reader, so the UserDetails fields are read from the same
                // JSON object as __typename.
                val fragments = Fragments.invoke(reader)
                SetFiNewsNotificationsEnabled(__typename, fragments)
            }

            fun Mapper(): ResponseFieldMapper<SetFiNewsNotificationsEnabled> = ResponseFieldMapper.invoke { SetFiNewsNotificationsEnabled(it) }
        }

        data class Fragments(val userDetails: UserDetails) {
            fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke {
                // Lets UserDetails write its fields into this object instead of into a nested one.
                it.writeFragment(userDetails.marshaller())
            }

            companion object {
                private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forFragment("__typename", "__typename", null))

                operator fun invoke(reader: ResponseReader): Fragments = reader.run {
                    // A null fragment result makes !! throw, which fails the whole parse.
                    val userDetails = readFragment(RESPONSE_FIELDS[0], { reader: ResponseReader ->
                        UserDetails.invoke(reader)
                    })!!
                    Fragments(userDetails)
                }

                fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper.invoke { Fragments(it) }
            }
        }
    }

    data class Data(val setFiNewsNotificationsEnabled: SetFiNewsNotificationsEnabled) : Operation.Data {
        override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke {
            it.writeObject(RESPONSE_FIELDS[0], setFiNewsNotificationsEnabled.marshaller())
        }

        companion object {
            /**
             * The argument map uses Apollo's variable-reference form: the argument
             * fiNewsNotificationsEnabled points to the variable enabled, whose name differs, and
             * userId points to userId.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forObject("setFiNewsNotificationsEnabled",
                    "setFiNewsNotificationsEnabled", mapOf<String, Any>("fiNewsNotificationsEnabled" to mapOf<String, Any>("kind" to "Variable", "variableName" to "enabled"), "userId" to mapOf<String, Any>("kind" to "Variable", "variableName" to "userId")), false, null))

            operator fun invoke(reader: ResponseReader): SetFiNewsNotificationsEnabledMutation.Data = reader.run {
                // A null object in the reply makes !! throw, so Data always holds a parsed result.
                val setFiNewsNotificationsEnabled = readObject<SetFiNewsNotificationsEnabled>(RESPONSE_FIELDS[0]) { reader ->
                    SetFiNewsNotificationsEnabled.invoke(reader)
                }!!
                Data(setFiNewsNotificationsEnabled)
            }

            fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { Data(it) }
        }
    }

    companion object {
        /**
         * Returned by operationId() and used to identify this document when a request is sent
         * without the query text.
         */
        const val OPERATION_ID: String = "174674222fbcde2cabddcb96753721e90783a80a43b4f9f3b48d05ab7e1c3574"

        /**
         * Runs once, when the class is initialized. trimMargin removes everything up to each
         * leading |, and the UserDetails fragment must sit in the same document because the
         * mutation spreads it.
         */
        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
                """
          |mutation SetFiNewsNotificationsEnabled(${'$'}enabled: Boolean!, ${'$'}userId: ID!) {
          |  setFiNewsNotificationsEnabled(fiNewsNotificationsEnabled: ${'$'}enabled, userId: ${'$'}userId) {
          |    __typename
          |    ...UserDetails
          |  }
          |}
          |fragment UserDetails on User {
          |  __typename
          |  id
          |  email
          |  firstName
          |  lastName
          |  phoneNumber
          |  fiNewsNotificationsEnabled
          |}
        """.trimMargin())

        /**
         * Must equal the mutation name written in QUERY_DOCUMENT.
         */
        val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String = "SetFiNewsNotificationsEnabled"
        }
    }
}
