/*
 * Defines a GraphQL mutation that sends a base id and an UpdateChargingBaseInput, then reads back
 * the updated charging base through the BaseDetails fragment. Outgoing, composeRequestBody hands
 * the operation to OperationRequestBodyComposer, which takes the query document, name and the
 * variables object. Incoming, parse runs SimpleOperationResponseParser, whose mapper builds Data,
 * which reads UpdateChargingBase, which reads __typename and then Fragments from the same reader.
 * Each marshaller mirrors its reader and writes the same fields back out in the same order.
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
import com.apollographql.apollo.api.internal.ResponseWriter
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.elbedor.fi.graphql.fragment.BaseDetails
import com.elbedor.fi.graphql.type.UpdateChargingBaseInput
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

data class UpdateBaseMutation(val baseId: String, val input: UpdateChargingBaseInput) : Mutation<UpdateBaseMutation.Data, UpdateBaseMutation.Data, Operation.Variables> {

  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> {
      val result = mutableMapOf<String, Any?>()
      result["baseId"] = baseId
      result["input"] = input
      return result
    }

    // The keys written here must match the $baseId and $input declared in QUERY_DOCUMENT, and the
    // input object serializes itself through its own marshaller.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
          writer.writeString("baseId", baseId)
          writer.writeObject("input", input.marshaller())
        }
  }

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { Data(it) }

  /**
   * Every other parse overload ends here; for example, parse(bytes) becomes parse(bytes, DEFAULT),
   * then a Buffer wrapping those bytes, then this call.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)

  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * This overload and the no-argument one fix autoPersistQueries to false and withQueryDocument to
   * true, so the full query text is always sent; only the three-argument overload lets callers
   * change that.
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
   * Data is already the wrapped type named in the Mutation type parameters, so the value passes
   * through as is.
   */
  override fun wrapData(data: Data?): Data? = data

  /**
   * The default is the GraphQL type that the BaseDetails fragment is declared on.
   */
  data class UpdateChargingBase(val __typename: String = "ChargingBase", val fragments: Fragments) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        // Fragment fields go into the same writer as __typename rather than into a nested object,
        // matching how Fragments.invoke reads from the parent's reader.
        fragments.marshaller().marshal(writer)
      }

    data class Fragments(val baseDetails: BaseDetails) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeFragment(baseDetails.marshaller())
          }

      companion object {
        /**
         * No type conditions are given, so the fragment is read whatever __typename the response
         * reports.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          // A null fragment result makes the non-null assertion throw, which aborts parsing of the
          // whole response.
          val baseDetails = reader.readFragment<BaseDetails>(RESPONSE_FIELDS[0]) { reader ->
            BaseDetails(reader)
          }!!

          return Fragments(
              baseDetails = baseDetails
            )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { invoke(it) }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): UpdateChargingBase {
        // The __typename field is declared non-optional, so a missing value throws here instead of
        // falling back to the constructor default.
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // The reader is passed on unchanged, so the fragment fields come from the same JSON object
        // as __typename.
        val fragments = Fragments.invoke(reader)

        return UpdateChargingBase(
          __typename = __typename,
            fragments = fragments
          )
      }

      fun Mapper(): ResponseFieldMapper<UpdateChargingBase> = ResponseFieldMapper { invoke(it) }
    }
  }

  data class Data(val updateChargingBase: UpdateChargingBase) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
          writer.writeObject(RESPONSE_FIELDS[0], updateChargingBase.marshaller())
        }

    companion object {
      /**
       * The arguments are stored as references of kind Variable and are resolved by name against
       * the operation variables, so these names must stay in step with valueMap.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject(
              "updateChargingBase", "updateChargingBase", mapOf(
                  "baseId" to
                      mapOf(
                              "kind" to "Variable", 
                              "variableName" to "baseId"
                          ),
                  "input" to
                      mapOf(
                              "kind" to "Variable", 
                              "variableName" to "input"
                          )
              ), false, null
          )
      )

      operator fun invoke(reader: ResponseReader): Data {
        // The field is declared non-optional, so a null updateChargingBase in the response throws.
        val updateChargingBase = reader.readObject<UpdateChargingBase>(RESPONSE_FIELDS[0]) { reader ->
          UpdateChargingBase(reader)
        }!!

        return Data(
          updateChargingBase = updateChargingBase
        )
      }

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { invoke(it) }
    }
  }

  companion object {
    const val OPERATION_ID: String = "4acb77e26d846fee79183e5a924908009bca1ad7d1e4b520f83a7586158837da"

    /**
     * Minified once, when the companion is initialized. In a raw string, ${'$'} yields a literal
     * dollar sign, and both fragment definitions must stay here because the selection spreads
     * BaseDetails, which in turn spreads PositionCoordinates.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          mutation UpdateBase(${'$'}baseId: String!, ${'$'}input: UpdateChargingBaseInput!) {
            updateChargingBase(baseId: ${'$'}baseId, input: ${'$'}input) {
              __typename
              ...BaseDetails
            }
          }
          fragment BaseDetails on ChargingBase {
            __typename
            id
            baseId
            name
            position {
              __typename
              ...PositionCoordinates
            }
            infoLastUpdated
            networkName
            online
            onlineQuality
            hasAccuratePosition
          }
          fragment PositionCoordinates on Position {
            __typename
            latitude
            longitude
          }
          """.trimIndent()
        )

    /**
     * The value returned must match the operation name after the mutation keyword in
     * QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "UpdateBase"
    }
  }
}
