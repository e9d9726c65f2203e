/*
 * Defines a GraphQL query that asks whether the module with a given string id can be assigned, and
 * reads the reply back as a typed boolean. The query object supplies the minified document, a
 * fixed operation id and name, and the moduleId variable, which OperationRequestBodyComposer uses
 * to build request bodies. Responses go through SimpleOperationResponseParser, which calls
 * Data.Mapper; Data then reads the nested checkDeviceAssignable object through
 * CheckDeviceAssignable's reader. The marshallers walk the same RESPONSE_FIELDS tables in reverse
 * to write data back out, so indexes used for reads and writes must stay in step with each table's
 * order.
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
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser

import java.io.IOException

import okio.Buffer
import okio.BufferedSource
import okio.ByteString

data class CheckModuleAssignableQuery(
  val moduleId: String
) : Query<CheckModuleAssignableQuery.Data, CheckModuleAssignableQuery.Data, Operation.Variables> {
  /**
   * Transient keeps this object out of Java serialization of the query; it captures moduleId from
   * the enclosing instance, so the value map and the marshaller report the constructor value.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> {
      val result = mutableMapOf<String, Any?>()
      result["moduleId"] = moduleId
      return result
    }

    // Writes moduleId as a string input, matching the String! type in the document; the key here
    // and in valueMap must agree.
    override fun marshaller(): InputFieldMarshaller {
      return object : InputFieldMarshaller {
        override fun marshal(writer: InputFieldWriter) {
          writer.writeString("moduleId", moduleId)
        }
      }
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  override fun variables(): Operation.Variables = variables

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = Data.Mapper()

  override fun wrapData(data: Data?): Data? = data

  /**
   * Hands the raw JSON to Apollo's parser, which uses responseFieldMapper to build Data from the
   * data section.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> {
    return SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  }

  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> {
    // Wraps the bytes in a fresh okio Buffer so byte and stream input share one parsing path; the
    // overloads without adapters fall back to ScalarTypeAdapters.DEFAULT.
    return parse(Buffer().write(byteString), scalarTypeAdapters)
  }

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> {
    return parse(source, ScalarTypeAdapters.DEFAULT)
  }

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> {
    return parse(byteString, ScalarTypeAdapters.DEFAULT)
  }

  /**
   * Passes autoPersistQueries false and withQueryDocument true, so the body carries the full query
   * text.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString {
    return OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)
  }

  override fun composeRequestBody(): ByteString {
    return OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)
  }

  /**
   * Lets callers set both persisted-query flags themselves instead of the defaults above.
   */
  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString {
    return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)
  }

  /**
   * Payload of the checkDeviceAssignable field; __typename defaults to the server type name, so
   * instances built in code still have a value to marshal.
   */
  data class CheckDeviceAssignable(
    val __typename: String = "DeviceAssignable",
    val assignable: Boolean
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        writer.writeBoolean(RESPONSE_FIELDS[1], assignable)
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forBoolean("assignable", "assignable", null, false, null)
      )

      /**
       * Both fields are declared non-null, so !! turns a missing value into a NullPointerException
       * rather than a defaulted result.
       */
      operator fun invoke(reader: ResponseReader): CheckDeviceAssignable {
        return CheckDeviceAssignable(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          assignable = reader.readBoolean(RESPONSE_FIELDS[1])!!
        )
      }

      fun Mapper(): ResponseFieldMapper<CheckDeviceAssignable> {
        return ResponseFieldMapper { reader -> CheckDeviceAssignable(reader) }
      }
    }
  }

  data class Data(
    val checkDeviceAssignable: CheckDeviceAssignable
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeObject(RESPONSE_FIELDS[0], checkDeviceAssignable.marshaller())
      }
    }

    companion object {
      /**
       * The arguments map binds the field's moduleId argument to the query variable of the same
       * name instead of a literal value.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject(
          "checkDeviceAssignable",
          "checkDeviceAssignable",
          mapOf<String, Any>(
            "moduleId" to mapOf<String, Any>(
              "kind" to "Variable",
              "variableName" to "moduleId"
            )
          ),
          false,
          null
        )
      )

      /**
       * readObject gives the lambda a nested reader; a null or absent object fails at the !!.
       */
      operator fun invoke(reader: ResponseReader): Data {
        return Data(
          checkDeviceAssignable = reader.readObject<CheckDeviceAssignable>(RESPONSE_FIELDS[0]) {
            CheckDeviceAssignable(it)
          }!!
        )
      }

      fun Mapper(): ResponseFieldMapper<Data> {
        return ResponseFieldMapper { reader -> Data(reader) }
      }
    }
  }

  companion object {
    /**
     * Returned by operationId() and used to identify this operation in persisted-query requests,
     * so it must stay paired with QUERY_DOCUMENT.
     */
    const val OPERATION_ID: String =
        "4fab1eb8eb7c8b0e1221e0ecde619b489dc00956326eac5c5b5c5ab51d8f5bc3"

    /**
     * Minified once when the companion loads; the ${'$'} escape emits a literal dollar sign, so
     * $moduleId reaches the document instead of being read as a Kotlin template.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
      """
      query CheckModuleAssignable(${'$'}moduleId: String!) {
        checkDeviceAssignable(moduleId: ${'$'}moduleId) {
          __typename
          assignable
        }
      }
      """.trimIndent()
    )

    /**
     * Returned by name(); it matches the operation name declared in the document.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "CheckModuleAssignable"
    }
  }
}
