/*
 * Defines the Apollo GraphQL mutation that sends a LocationReportInput as the $input variable to
 * setUserLocation and reads back the updated user through the UserDetails fragment. Outgoing
 * requests go through composeRequestBody, which combines QUERY_DOCUMENT with operationVariables.
 * Every parse overload ends in SimpleOperationResponseParser, which uses responseFieldMapper to
 * build Data, then SetUserLocation, then Fragments, then UserDetails. The marshaller methods walk
 * the same nesting in reverse to write a response back out.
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
import com.elbedor.fi.graphql.type.LocationReportInput
import kotlin.jvm.Transient
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Only input takes part in the generated equals, hashCode and copy, because it is the sole
 * primary-constructor property; Data is used both as the parsed type and the wrapped type.
 */
data class UpdateUserLocationMutation(
  val input: LocationReportInput
) : Mutation<UpdateUserLocationMutation.Data, UpdateUserLocationMutation.Data, Operation.Variables> {
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun variables(): Operation.Variables = operationVariables

  override fun name(): OperationName = OPERATION_NAME

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper {
    Data.invoke(it)
  }

  /**
   * The raw and wrapped data types are both Data, so no wrapping is needed and null passes through
   * unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * The bytes are written into a fresh okio Buffer, and the call is delegated to the
   * BufferedSource overload, so every parse path shares one parser.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * The overloads without adapters fall back to ScalarTypeAdapters.DEFAULT.
   */
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * With autoPersistQueries false and withQueryDocument true, each request carries the full query
   * text and not just the operation id.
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

  data class Data(
    val setUserLocation: SetUserLocation
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeObject(RESPONSE_FIELDS[0], setUserLocation.marshaller())
    }

    companion object {
      /**
       * The field takes an argument named input that is bound to the variable "input". That name
       * must match the key in operationVariables and $input in QUERY_DOCUMENT, and the false makes
       * the field non-nullable.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forObject("setUserLocation",
          "setUserLocation", mapOf<String, Any>(
          "input" to mapOf<String, Any>(
              "kind" to "Variable",
              "variableName" to "input"
          )
      ), false, null))

      /**
       * The !! throws if the reader returns null for setUserLocation, so a response with a null
       * payload fails to parse instead of producing Data.
       */
      operator fun invoke(reader: ResponseReader): Data = Data(
          setUserLocation = reader.readObject<SetUserLocation>(RESPONSE_FIELDS[0]) { reader ->
            SetUserLocation(reader)
          }!!
      )

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper {
        Data.invoke(it)
      }
    }
  }

  data class SetUserLocation(
    val __typename: String = "User",
    val fragments: Fragments
  ) {
    data class Fragments(
      val userDetails: UserDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
        it.writeFragment(userDetails.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forFragment("__typename",
            "__typename", null))

        /**
         * UserDetails is read from the same reader as its parent object, and !! turns a missing
         * fragment into an exception.
         */
        operator fun invoke(reader: ResponseReader): Fragments = Fragments(
            userDetails = reader.readFragment<UserDetails>(RESPONSE_FIELDS[0]) { reader ->
              UserDetails(reader)
            }!!
        )

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper {
          Fragments.invoke(it)
        }
      }
    }

    /**
     * After __typename, the fragment marshaller writes to the same writer, so the UserDetails
     * fields land flat in this object rather than in a nested one.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(it)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forString("__typename",
          "__typename", null, false, null), ResponseField.forString("__typename", "__typename", null, false,
          null))

      /**
       * The fragments value is built from the same reader without a field lookup, because the
       * fragment's fields sit directly on the setUserLocation object.
       */
      operator fun invoke(reader: ResponseReader): SetUserLocation = SetUserLocation(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          fragments = reader.run {
            val result = Fragments(reader)
            result
          }
      )

      fun Mapper(): ResponseFieldMapper<SetUserLocation> = ResponseFieldMapper {
        SetUserLocation.invoke(it)
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "f223675d099de3466ad2dcdeaf13cbccc5c59cb1621a70e30bc08bd18ed7b5d9"

    /**
     * ${'$'} puts a literal dollar sign into the raw string, and trimMargin strips everything up
     * to each leading bar before minify compacts the text.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |mutation UpdateUserLocation(${'$'}input: LocationReportInput!) {
          |  setUserLocation(input: ${'$'}input) {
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
          """.trimMargin()
        )

    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "UpdateUserLocation"
    }
  }

  /**
   * kotlin.jvm.Transient marks the backing field transient, which keeps it out of Java
   * serialization. The object reads input from the enclosing instance, so it always reflects the
   * constructor value.
   */
  @Transient
  private val operationVariables: Operation.Variables = object : Operation.Variables() {
    // The map holds the raw LocationReportInput object, while the marshaller below serializes it
    // field by field; both use the key "input".
    override fun valueMap(): Map<String, Any> = mutableMapOf<String, Any>().apply {
      put("input", input)
    }

    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller {
      it.writeObject("input", input.marshaller())
    }
  }
}
