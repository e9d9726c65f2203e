/*
 * Defines the AssignChargingBase GraphQL mutation. The two constructor values become the $baseId
 * and $householdId variables. The response is parsed into Data, which holds one ChargingBase with
 * BaseDetails fields. Variables are exposed both as a map and through a marshaller, which writes
 * householdId with the ID custom type to match its ID! declaration. Parsing runs Data.invoke, then
 * AssignChargingBase.invoke, then Fragments.invoke on one reader, and the marshallers walk the
 * same tree back.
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
import com.elbedor.fi.graphql.fragment.BaseDetails
import com.elbedor.fi.graphql.type.CustomType
import java.io.IOException
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * As a data class, equality and hashing use only baseId and householdId; the variables object is a
 * body property and is left out.
 */
data class AssignChargingBaseMutation(
  val baseId: String,
  val householdId: String
) : Mutation<AssignChargingBaseMutation.Data, AssignChargingBaseMutation.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // Builds a new map on each call, keyed by the variable names used in QUERY_DOCUMENT.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["baseId"] = this@AssignChargingBaseMutation.baseId
      this["householdId"] = this@AssignChargingBaseMutation.householdId
    }

    // baseId is written as a plain String and householdId as CustomType.ID, matching the String!
    // and ID! declarations in the document.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeString("baseId", this@AssignChargingBaseMutation.baseId)
      writer.writeCustom("householdId", CustomType.ID, this@AssignChargingBaseMutation.householdId)
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Returns the single Variables object created with this mutation.
   */
  override fun variables(): Operation.Variables = variables

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
    Data.invoke(reader)
  }

  override fun wrapData(data: Data?): Data? = data

  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  override fun composeRequestBody(): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

  /**
   * Lets the caller choose the persisted-query mode and whether the document text is sent; the
   * other overloads fix these to false and true.
   */
  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument,
      scalarTypeAdapters)

  data class Data(
    val assignChargingBase: AssignChargingBase
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], assignChargingBase.marshaller())
    }

    companion object {
      /**
       * The arguments are stored as references to the operation's variables, not as fixed values,
       * so they resolve against variables().
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("assignChargingBase", "assignChargingBase", mapOf<String, Any?>(
            "baseId" to mapOf<String, Any?>("kind" to "Variable", "variableName" to "baseId"),
            "householdId" to mapOf<String, Any?>("kind" to "Variable", "variableName" to "householdId")), false, null)
      )

      /**
       * The field is declared non-optional, so a null assignChargingBase in the response makes !!
       * throw NullPointerException.
       */
      operator fun invoke(reader: ResponseReader): Data = Data(
        assignChargingBase = reader.readObject<AssignChargingBase>(RESPONSE_FIELDS[0]) { reader ->
          AssignChargingBase.invoke(reader)
        }!!
      )

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
        Data.invoke(reader)
      }
    }
  }

  /**
   * __typename defaults to "ChargingBase" when the object is built in code; a parsed object takes
   * the value from the response.
   */
  data class AssignChargingBase(
    val __typename: String = "ChargingBase",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // Writes the fragment fields alongside __typename in the same object, mirroring the read
      // side.
      fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val baseDetails: BaseDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(baseDetails.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * The fragment is read from the same object as __typename; !! throws NullPointerException
         * if no fragment is produced.
         */
        operator fun invoke(reader: ResponseReader): Fragments = Fragments(
          baseDetails = reader.readFragment<BaseDetails>(RESPONSE_FIELDS[0]) { reader ->
            BaseDetails.invoke(reader)
          }!!
        )

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper.invoke { reader ->
          Fragments.invoke(reader)
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): AssignChargingBase = AssignChargingBase(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        fragments = Fragments.invoke(reader)
      )

      fun Mapper(): ResponseFieldMapper<AssignChargingBase> = ResponseFieldMapper.invoke { reader ->
        AssignChargingBase.invoke(reader)
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "20587f7c56461f63a6aa7b69c99f7c70c8d2341b67201a0d959eda04667721f1"

    /**
     * The document must include both BaseDetails and PositionCoordinates, because BaseDetails
     * spreads PositionCoordinates inside position. The \$ escapes keep literal dollar signs for
     * the GraphQL variables instead of Kotlin string templates.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          "mutation AssignChargingBase(\$baseId: String!, \$householdId: ID!) {\n" +
          "  assignChargingBase(baseId: \$baseId, householdId: \$householdId) {\n" +
          "    __typename\n" +
          "    ...BaseDetails\n" +
          "  }\n" +
          "}\n" +
          "fragment BaseDetails on ChargingBase {\n" +
          "  __typename\n" +
          "  id\n" +
          "  baseId\n" +
          "  name\n" +
          "  position {\n" +
          "    __typename\n" +
          "    ...PositionCoordinates\n" +
          "  }\n" +
          "  infoLastUpdated\n" +
          "  networkName\n" +
          "  online\n" +
          "  onlineQuality\n" +
          "  hasAccuratePosition\n" +
          "}\n" +
          "fragment PositionCoordinates on Position {\n" +
          "  __typename\n" +
          "  latitude\n" +
          "  longitude\n" +
          "}"
        )

    /**
     * Returned by name(); it matches the mutation name in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "AssignChargingBase"
    }
  }
}
