/*
 * Builds and parses an Apollo GraphQL query that fetches one pet's notification settings by pet
 * id, optionally filtered by a category. The variables object puts `petId`, and `category` only
 * when it is defined, into the request. Parsing runs top-down: `Data` reads a nullable `pet`,
 * `Pet` reads its typename, id and settings list, and each `NotificationSetting` hands its fields
 * to the `PetNotificationSettingDetails` fragment. The marshallers write the same tree back in the
 * same field order, and every `parse` overload ends in `SimpleOperationResponseParser`.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.Input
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
import com.elbedor.fi.graphql.fragment.PetNotificationSettingDetails
import com.elbedor.fi.graphql.type.CustomType
import com.elbedor.fi.graphql.type.PetNotificationSettingCategory
import java.io.IOException

/**
 * `category` defaults to `Input.absent()`, so unless a caller passes an `Input`, the category
 * variable is left out of the request rather than sent as null.
 */
data class NotificationSettingsQuery(
    val petId: String,
    val category: Input<PetNotificationSettingCategory?> = Input.absent()
) : Query<NotificationSettingsQuery.Data, NotificationSettingsQuery.Data, Operation.Variables> {
    @Transient
    private val variables = object : Operation.Variables() {
        override fun valueMap() = mutableMapOf<String, Any?>().apply {
            this["petId"] = petId
            // The `defined` check tells an absent input from a defined null: a defined null still
            // puts the key with a null value, while an absent one adds no key.
            if (category.defined) this["category"] = category.value
        }
        override fun marshaller() = InputFieldMarshaller { writer ->
            writer.writeCustom("petId", CustomType.ID, petId)
            // The enum is sent as its `rawValue` string, and a defined null writes null.
            if (category.defined) writer.writeString("category", category.value?.rawValue)
        }
    }

    override fun operationId() = OPERATION_ID
    override fun queryDocument() = QUERY_DOCUMENT
    override fun variables() = variables
    override fun name() = OPERATION_NAME
    /**
     * Response mapping starts at the `Data` root, which then descends into `Pet` and its settings.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { Data.invoke(it) }
    @Throws(IOException::class)
    override fun parse(source: okio.BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
    @Throws(IOException::class)
    override fun parse(byteString: okio.ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = parse(okio.Buffer().write(byteString), scalarTypeAdapters)
    @Throws(IOException::class)
    override fun parse(source: okio.BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)
    @Throws(IOException::class)
    override fun parse(byteString: okio.ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)
    /**
     * These calls pass `false, true`: no automatic persisted queries, and the full query document
     * is included in the body.
     */
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters) = OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)
    override fun composeRequestBody() = OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)
    override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: ScalarTypeAdapters) = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)
    /**
     * The parsed and wrapped data types are both `Data`, so no wrapping is needed.
     */
    override fun wrapData(data: Data?) = data

    data class NotificationSetting(val __typename: String = "PetNotificationSetting", val fragments: Fragments) {
        /**
         * Typename and fragment fields are written into the same JSON object, matching the flat
         * shape the server returns.
         */
        fun marshaller() = ResponseFieldMarshaller { writer -> writer.writeString(RESPONSE_FIELDS[0], __typename); fragments.marshaller().marshal(writer) }
        /**
         * `invoke` reads only index 0, and `!!` throws if `__typename` is missing.
         */
        companion object { private val RESPONSE_FIELDS = arrayOf(ResponseField.forString("__typename", "__typename", null, false, null), ResponseField.forString("__typename", "__typename", null, false, null)); operator fun invoke(reader: ResponseReader): NotificationSetting { return NotificationSetting(reader.readString(RESPONSE_FIELDS[0])!!, Fragments.invoke(reader)) }; fun Mapper() = ResponseFieldMapper<NotificationSetting> { invoke(it) } }
        /**
         * The fragment is read from the same object as its parent, and `!!` makes a null fragment
         * result an exception.
         */
        data class Fragments(val petNotificationSettingDetails: PetNotificationSettingDetails) { fun marshaller() = ResponseFieldMarshaller { writer -> writer.writeFragment(petNotificationSettingDetails.marshaller()) }; companion object { private val RESPONSE_FIELDS = arrayOf(ResponseField.forFragment("__typename", "__typename", null)); operator fun invoke(reader: ResponseReader): Fragments { return Fragments(reader.readFragment(RESPONSE_FIELDS[0]) { r -> PetNotificationSettingDetails.invoke(r) }!!) }; fun Mapper() = ResponseFieldMapper<Fragments> { invoke(it) } } }
    }

    data class Pet(val __typename: String = "Pet", val id: String, val notificationSettings: List<NotificationSetting>) {
        fun marshaller() = ResponseFieldMarshaller { writer -> writer.writeString(RESPONSE_FIELDS[0], __typename); writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id); writer.writeList(RESPONSE_FIELDS[2], notificationSettings) { list, item -> list?.forEach { item.writeObject(it.marshaller()) } } }
        companion object {
            /**
             * Both `marshaller` and `invoke` pick fields by position, so this order (typename, id,
             * list) must stay in step with them, including the cast of index 1.
             */
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
                ResponseField.forList("notificationSettings", "notificationSettings", mapOf("category" to mapOf("kind" to "Variable","variableName" to "category")), false, null)
            )
            operator fun invoke(reader: ResponseReader): Pet {
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                val id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
                // `map { it!! }` turns the reader's nullable-element list into a non-null list,
                // and it throws if the list or any element is null.
                val notificationSettings = reader.readList<NotificationSetting>(RESPONSE_FIELDS[2]) { it.readObject<NotificationSetting> { r -> NotificationSetting.invoke(r) } }!!.map { it!! }
                return Pet(__typename, id, notificationSettings)
            }
            fun Mapper() = ResponseFieldMapper<Pet> { invoke(it) }
        }
    }

    data class Data(val pet: Pet?) : Operation.Data {
        override fun marshaller() = ResponseFieldMarshaller { writer -> writer.writeObject(RESPONSE_FIELDS[0], pet?.marshaller()) }
        companion object {
            /**
             * The `pet` field is nullable, so an unknown id gives `Data(null)` rather than a parse
             * error.
             */
            private val RESPONSE_FIELDS = arrayOf(ResponseField.forObject("pet", "pet", mapOf("id" to mapOf("kind" to "Variable","variableName" to "petId")), true, null))
            operator fun invoke(reader: ResponseReader): Data { val pet: Pet? = reader.readObject(RESPONSE_FIELDS[0]) { r -> Pet.invoke(r) }; return Data(pet) }
            fun Mapper() = ResponseFieldMapper<Data> { invoke(it) }
        }
    }

    companion object {
        /**
         * Identifies this operation to the server when persisted queries are used.
         */
        const val OPERATION_ID = "2b8d27b6871bdd58ef7690599ffc497768a01dd4eb97ffaa1d45d01d5f5b03b8"
        /**
         * The fragment definition is appended because the selection spreads
         * `...PetNotificationSettingDetails`, and minifying strips the layout whitespace.
         */
        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify("query NotificationSettings(${'$'}petId: ID!, ${'$'}category: PetNotificationSettingCategory) {\n  pet(id: ${'$'}petId) {\n    __typename\n    id\n    notificationSettings(category: ${'$'}category) {\n      __typename\n      ...PetNotificationSettingDetails\n    }\n  }\n}\nfragment PetNotificationSettingDetails on PetNotificationSetting {\n  __typename\n  settingType\n  title\n  description\n  pushEligible\n  smsEligible\n  pushEnabled\n  smsEnabled\n}")
        val OPERATION_NAME: OperationName = object : OperationName { override fun name() = "NotificationSettings" }
    }
}
