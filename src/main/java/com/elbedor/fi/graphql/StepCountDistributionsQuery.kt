/*
 * Defines an Apollo GraphQL query that fetches two step count distributions in one request: a
 * general one with no arguments, and one filtered by the optional breedId and ageRange variables.
 * The query supplies its minified document, operation id and variables to
 * OperationRequestBodyComposer. Its parse methods pass the response to
 * SimpleOperationResponseParser, which calls back into responseFieldMapper. Data reads both
 * aliased fields. Each reads __typename and then hands the remaining fields to the
 * StepCountDistributionResult fragment. The marshallers write the same shape back, in the same
 * order.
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
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.elbedor.fi.graphql.fragment.StepCountDistributionResult
import com.elbedor.fi.graphql.type.AgeRange
import com.elbedor.fi.graphql.type.CustomType
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Both inputs default to Input.absent(), so an omitted variable is left out of the request
 * entirely. An input that is defined with a null value is sent as an explicit null.
 */
data class StepCountDistributionsQuery(val breedId: Input<String> = Input.absent(), val ageRange: Input<AgeRange> =
    Input.absent()) : Query<StepCountDistributionsQuery.Data, StepCountDistributionsQuery.Data,
    Operation.Variables> {
  /**
   * The backing field is marked transient, so Java serialization skips this object; it is built
   * only from breedId and ageRange.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // Only defined inputs become keys. For example, breedId defined as "42" with ageRange absent
    // yields a map holding just breedId to "42".
    override fun valueMap(): Map<String, Any?> {
      val result =  mutableMapOf<String, Any?>()
      if(breedId.defined) {
        result["breedId"] = breedId.value
      }
      if(ageRange.defined) {
        result["ageRange"] = ageRange.value
      }

      return result;
    }

    override fun marshaller(): InputFieldMarshaller = object : InputFieldMarshaller {
      override fun marshal(writer: InputFieldWriter) {
        if(breedId.defined) {
          // Written as the ID custom scalar through the scalar type adapters, to match the
          // $breedId: ID declaration in the document.
          writer.writeCustom("breedId", CustomType.ID, breedId.value)
        }

        if(ageRange.defined) {
          // The enum goes over the wire as its rawValue string; a defined but null ageRange writes
          // null.
          writer.writeString("ageRange", ageRange.value?.rawValue)
        }
      }
    }
  }

  /**
   * The operation id is the constant identifier Apollo uses with persisted queries.
   */
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * SimpleOperationResponseParser uses this mapper to build Data from the root of the response.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper {
        Data.invoke(it)
      }

  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * The bytes are copied into an okio Buffer, so the ByteString overloads share the BufferedSource
   * parsing path.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = parse(Buffer()
      .write(byteString), scalarTypeAdapters)

  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * With false and true, the body carries the full query document and no automatic persisted query
   * extension.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(this, false, true,
      scalarTypeAdapters)

  override fun composeRequestBody(): ByteString = OperationRequestBodyComposer.compose(this, false, true,
      ScalarTypeAdapters.DEFAULT)

  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument,
      scalarTypeAdapters)

  /**
   * Data is returned unchanged because the query uses the same Data type for raw and wrapped
   * results.
   */
  override fun wrapData(data: Data?): Data? = data

  /**
   * Both properties are nullable, so a null object under either alias becomes null here instead of
   * failing the read.
   */
  data class Data(val generalDistribution: GeneralDistribution?, val breedDistribution: BreedDistribution?) :
      Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { p0: ResponseWriter ->
        p0.writeObject(RESPONSE_FIELDS[0], this@Data.generalDistribution?.marshaller())
        p0.writeObject(RESPONSE_FIELDS[1], this@Data.breedDistribution?.marshaller())
      }

    companion object {
      /**
       * The order of this array matters. Index 0 is the alias generalDistribution of the field
       * stepCountDistribution, with no arguments. Index 1 is the alias breedDistribution of the
       * same field, with breedId and ageRange bound by variable name. These "Variable" maps tell
       * Apollo to substitute the query's variable values, which keeps the two calls of one field
       * apart.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forObject("generalDistribution",
          "stepCountDistribution", null, true, null), ResponseField.forObject("breedDistribution",
          "stepCountDistribution", mapOf(
          Pair("breedId", mapOf(
          Pair("kind", "Variable"),
          Pair("variableName", "breedId"))),
          Pair("ageRange", mapOf(
          Pair("kind", "Variable"),
          Pair("variableName", "ageRange")))), true, null))

      /**
       * The fields are read in array order, and each nested object is built by its own invoke from
       * the nested reader.
       */
      operator fun invoke(reader: ResponseReader): Data {
        return Data(reader.readObject(RESPONSE_FIELDS[0]) { reader ->
          GeneralDistribution.invoke(reader)
        }, reader.readObject<BreedDistribution>(RESPONSE_FIELDS[1]) { reader ->
          BreedDistribution.invoke(reader)
        })
      }

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { p0: ResponseReader ->
            Data.invoke(p0)
          }
    }
  }

  /**
   * The __typename default matches the fragment's type condition, StepCountDistribution.
   */
  data class BreedDistribution(val __typename: String = "StepCountDistribution",
      val fragments: Fragments) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { p0: ResponseWriter ->
        p0.writeString(RESPONSE_FIELDS[0], this@BreedDistribution.__typename)
        this@BreedDistribution.fragments.marshaller().marshal(p0)
      }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forString("__typename",
          "__typename", null, false, null), ResponseField.forString("__typename", "__typename", null,
          false, null))

      operator fun invoke(reader: ResponseReader): BreedDistribution {
        // The !! makes a missing __typename throw a NullPointerException. The Fragments are then
        // read from the same reader, because the fragment's fields sit beside __typename in one
        // object.
        return BreedDistribution(reader.readString(RESPONSE_FIELDS[0])!!, Fragments.invoke(reader))
      }

      fun Mapper(): ResponseFieldMapper<BreedDistribution> = ResponseFieldMapper { p0: ResponseReader ->
            BreedDistribution.invoke(p0)
          }
    }

    data class Fragments(val stepCountDistributionResult: StepCountDistributionResult) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { p0: ResponseWriter ->
          p0.writeFragment(this@Fragments.stepCountDistributionResult.marshaller())
        }

      companion object {
        /**
         * No type conditions are given, so the fragment is read whatever __typename the response
         * holds.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forFragment("__typename",
            "__typename", null))

        operator fun invoke(reader: ResponseReader): Fragments {
          // The !! requires the fragment to be produced; a null result throws instead of leaving
          // the distribution without data.
          return Fragments(reader.readFragment(RESPONSE_FIELDS[0]) { reader ->
            StepCountDistributionResult.invoke(reader)
          }!!)
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { p0: ResponseReader ->
              Fragments.invoke(p0)
            }
      }
    }
  }

  /**
   * Has the same structure as BreedDistribution, but holds the result of the argumentless
   * generalDistribution alias.
   */
  data class GeneralDistribution(val __typename: String = "StepCountDistribution",
      val fragments: Fragments) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { p0: ResponseWriter ->
        p0.writeString(RESPONSE_FIELDS[0], this@GeneralDistribution.__typename)
        this@GeneralDistribution.fragments.marshaller().marshal(p0)
      }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forString("__typename",
          "__typename", null, false, null), ResponseField.forString("__typename", "__typename", null,
          false, null))

      operator fun invoke(reader: ResponseReader): GeneralDistribution {
        // As in BreedDistribution, __typename must be present, and the fragment is read from the
        // same object level.
        return GeneralDistribution(reader.readString(RESPONSE_FIELDS[0])!!, Fragments.invoke(reader))
      }

      fun Mapper(): ResponseFieldMapper<GeneralDistribution> = ResponseFieldMapper { p0: ResponseReader ->
            GeneralDistribution.invoke(p0)
          }
    }

    data class Fragments(val stepCountDistributionResult: StepCountDistributionResult) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { p0: ResponseWriter ->
          p0.writeFragment(this@Fragments.stepCountDistributionResult.marshaller())
        }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forFragment("__typename",
            "__typename", null))

        operator fun invoke(reader: ResponseReader): Fragments {
          // A null fragment result fails here with a NullPointerException.
          return Fragments(reader.readFragment(RESPONSE_FIELDS[0]) { reader ->
            StepCountDistributionResult.invoke(reader)
          }!!)
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { p0: ResponseReader ->
              Fragments.invoke(p0)
            }
      }
    }
  }

  companion object {
    /**
     * This id is paired with QUERY_DOCUMENT and has to stay in step with it.
     */
    const val OPERATION_ID: String = "a1c09563514404016c4163f60cc77f6e3e37af7d33862b8380b8388f8354673c"

    /**
     * The operation name matches the name declared in the query text below.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "StepCountDistributions"
    }

    /**
     * Minify collapses the whitespace before sending. The fragment definition is appended to the
     * document so that the server can resolve both spreads. It selects averageStepCount,
     * bucketSize and each bucket's steps, percentage and percentile. The \$ escapes stop Kotlin
     * from treating the variable names as string templates.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify("query StepCountDistributions(\$breedId: ID, \$ageRange: AgeRange) {\n  generalDistribution: stepCountDistribution {\n    __typename\n    ...StepCountDistributionResult\n  }\n  breedDistribution: stepCountDistribution(breedId: \$breedId, ageRange: \$ageRange) {\n    __typename\n    ...StepCountDistributionResult\n  }\n}\nfragment StepCountDistributionResult on StepCountDistribution {\n  __typename\n  averageStepCount\n  buckets {\n    __typename\n    steps\n    percentage\n    percentile\n  }\n  bucketSize\n}")
  }
}
