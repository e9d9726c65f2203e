/*
 * Defines one GraphQL mutation for the Apollo client. The mutation sends a followed flag and a pet
 * id, builds a request body from them, and turns the server's JSON reply into typed objects. The
 * constructor values go into the variables object, which composeRequestBody writes into the body
 * next to the minified query document. On the way back, parse hands the bytes to Apollo's response
 * parser, which uses responseFieldMapper. Data then reads the setPetFollowed object, and
 * SetPetFollowed reads its three fields in the order fixed by its RESPONSE_FIELDS array. The
 * marshallers walk the same path in reverse, writing the typed objects back out field by field.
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
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

data class SetPetFollowedMutation(val followed: Boolean, val petId: String) :
    Mutation<SetPetFollowedMutation.Data, SetPetFollowedMutation.Data, Operation.Variables> {
    /**
     * Marked transient so Java serialization skips this anonymous object. It is a body property,
     * not a constructor parameter, so it also takes no part in the data class's equals, hashCode
     * or toString.
     */
    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        override fun marshaller(): InputFieldMarshaller {
            return InputFieldMarshaller.invoke {
                // The keys must match the variable names $followed and $petId declared in
                // QUERY_DOCUMENT.
                it.writeBoolean("followed", followed)
                // Written through CustomType.ID, so petId goes through whatever scalar adapter is
                // registered for ID instead of as a plain string.
                it.writeCustom("petId", CustomType.ID, petId)
            }
        }

        // Gives the same two values as a plain map keyed by variable name, without any scalar
        // adapter applied.
        override fun valueMap(): Map<String, Any?> {
            val map = mutableMapOf<String, Any>()

            map["followed"] = followed
            map["petId"] = petId
            return map
        }
    }

    override fun queryDocument(): String {
        return QUERY_DOCUMENT
    }

    override fun variables(): Operation.Variables {
        return variables
    }

    override fun name(): OperationName {
        return OPERATION_NAME
    }

    /**
     * The wrapped type and the data type are both Data here, so the value is returned as it is.
     */
    override fun wrapData(data: SetPetFollowedMutation.Data?): SetPetFollowedMutation.Data? {
        return data
    }

    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> {
        return SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
    }

    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> {
        // A new okio Buffer holding the bytes serves as the BufferedSource, so every parse
        // overload ends in the first one.
        return parse(Buffer().write(byteString), scalarTypeAdapters)
    }

    override fun parse(source: BufferedSource): Response<Data> {
        return parse(source, ScalarTypeAdapters.DEFAULT)
    }

    override fun parse(byteString: ByteString): Response<Data> {
        return parse(byteString, ScalarTypeAdapters.DEFAULT)
    }

    /**
     * Persisted queries are off and the full document text is always included, so each request
     * carries the query itself.
     */
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString {
        return OperationRequestBodyComposer.compose(
                operation = this,
                autoPersistQueries = false,
                withQueryDocument = true,
                scalarTypeAdapters = scalarTypeAdapters
        )
    }

    override fun composeRequestBody(): ByteString {
        return OperationRequestBodyComposer.compose(
                operation = this,
                autoPersistQueries = false,
                withQueryDocument = true,
                scalarTypeAdapters = ScalarTypeAdapters.DEFAULT
        )
    }

    /**
     * Only this overload lets the caller choose whether to persist queries and whether to send the
     * document text.
     */
    override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean,
            scalarTypeAdapters: ScalarTypeAdapters): ByteString {
        return OperationRequestBodyComposer.compose(
                operation = this,
                autoPersistQueries = autoPersistQueries,
                withQueryDocument = withQueryDocument,
                scalarTypeAdapters = scalarTypeAdapters
        )
    }

    override fun operationId(): String {
        return OPERATION_ID
    }

    override fun responseFieldMapper(): ResponseFieldMapper<Data> {
        return Data.Mapper()
    }

    /**
     * The "StrangerPet" default applies only when the object is built in code; invoke always takes
     * __typename from the response.
     */
    data class SetPetFollowed(val __typename: String = "StrangerPet", val id: String, val followStatus: FollowStatus) {
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller.invoke {
                it.writeString(RESPONSE_FIELDS[0], __typename)

                // The cast holds because index 1 is built with forCustomType, and writeCustom
                // needs a CustomTypeField.
                it.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
                // The enum goes out as its raw string, the same form invoke reads back.
                it.writeString(RESPONSE_FIELDS[2], followStatus.rawValue)
            }
        }

        companion object {
            fun Mapper(): ResponseFieldMapper<SetPetFollowed> = ResponseFieldMapper.invoke {
                invoke(it)
            }

            /**
             * Each field is read by its index, and each !! throws if the server sends null for a
             * field declared non-optional.
             */
            operator fun invoke(reader: ResponseReader): SetPetFollowed {
                return SetPetFollowed(reader.readString(
                        RESPONSE_FIELDS[0])!!,
                        reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
                        FollowStatus.safeValueOf(reader.readString(RESPONSE_FIELDS[2])!!))
            }

            /**
             * The order is part of the contract, because both the marshaller and invoke address
             * these entries as 0, 1 and 2.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forString("__typename", "__typename", null, false, null),
            ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null), ResponseField.forEnum("followStatus", "followStatus", null, false, null))
        }
    }

    data class Data(val setPetFollowed: SetPetFollowed) : Operation.Data {
        override fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller.invoke {
                it.writeObject(RESPONSE_FIELDS[0], setPetFollowed.marshaller())
            }
        }

        companion object {
            operator fun invoke(reader: ResponseReader): Data {
                // The !! fails the parse if setPetFollowed is null, since Data cannot exist
                // without it.
                return Data(reader.readObject(
                        RESPONSE_FIELDS[0]
                ) {
                    SetPetFollowed.invoke(it)
                }!!)
            }

            fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
                invoke(it)
            }

            /**
             * The arguments point to the operation variables petId and followed by name, matching
             * the arguments in QUERY_DOCUMENT.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forObject("setPetFollowed", "setPetFollowed",
                    mapOf<String, Any>(Pair("petId", mapOf<String, Any>(Pair("kind", "Variable"), Pair("variableName",
                            "petId"))), Pair("followed", mapOf<String, Any>(Pair("kind", "Variable"), Pair(
                            "variableName", "followed")))), false,
                    null))
        }
    }

    companion object {
        /**
         * A fixed identifier returned unchanged by operationId().
         */
        const val OPERATION_ID =
                "feffbca2351805fb19d9948eb9b2d9f3571296b1e9e19efe08cb4983a9439b6a"

        /**
         * Inside the raw string, ${'$'} gives a literal dollar sign, because a bare $ would start
         * a Kotlin template. trimMargin strips the bars, and minify then compacts the whitespace.
         */
        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
                """
              |mutation SetPetFollowed(${'$'}followed: Boolean!, ${'$'}petId: ID!) {
              |  setPetFollowed(petId: ${'$'}petId, followed: ${'$'}followed) {
              |    __typename
              |    id
              |    followStatus
              |  }
              |}
            """.trimMargin()
        )

        val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String {
                // This must match the operation name written after the mutation keyword in
                // QUERY_DOCUMENT.
                return "SetPetFollowed"
            }
        }
    }
}
