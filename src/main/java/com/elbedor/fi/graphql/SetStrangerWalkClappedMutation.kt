/*
 * Defines an Apollo GraphQL mutation that sets the clapped flag on one stranger walk and reads the
 * updated walk back through the StrangerWalk fragment. The two constructor properties become the
 * request variables, both as a plain value map and through an input marshaller. Responses go
 * through SimpleOperationResponseParser into responseFieldMapper, which reads Data, then
 * SetWalkLiked, then Fragments, each from the same reader. Each nested class pairs an invoke
 * reader with a marshaller over the same RESPONSE_FIELDS, so parsed data can be written back in
 * the same shape.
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
import com.elbedor.fi.graphql.fragment.StrangerWalk
import com.elbedor.fi.graphql.type.CustomType
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

data class SetStrangerWalkClappedMutation(
  val strangerWalkId: String,
  val clapped: Boolean
) : Mutation<SetStrangerWalkClappedMutation.Data, SetStrangerWalkClappedMutation.Data,
    Operation.Variables> {
  /**
   * Returns the fixed companion id, which OperationRequestBodyComposer can send in place of the
   * document when automatic persisted queries are requested.
   */
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any> {
      // Keys must match the variable names declared in QUERY_DOCUMENT; for example ("w1", true)
      // yields {strangerWalkId=w1, clapped=true}.
      val result = mutableMapOf<String, Any>()
      result["strangerWalkId"] = strangerWalkId
      result["clapped"] = clapped
      return result
    }

    // The id goes through CustomType.ID so any adapter registered in ScalarTypeAdapters can encode
    // it, while the Boolean is written as is.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
      writer.writeCustom("strangerWalkId", CustomType.ID, strangerWalkId)
      writer.writeBoolean("clapped", clapped)
    }
  }

  override fun variables(): Operation.Variables = variables

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { reader ->
    Data.invoke(reader)
  }

  /**
   * Data already serves as the wrapped type, so it is returned unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  /**
   * Parses the whole JSON response, including errors, and uses this operation's
   * responseFieldMapper for the data section.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into an okio Buffer so the ByteString overloads reuse the source-based
   * parser.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = parse(Buffer().write(byteString), scalarTypeAdapters)

  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * The flags ask for no automatic persisted queries and for the query document to be included.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString
      = OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  override fun composeRequestBody(): ByteString = OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

  override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString
      = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

  /**
   * The result of liking or unliking a Stranger Walk.
   */
  data class SetWalkLiked(
    val __typename: String = "StrangerWalk",
    val fragments: Fragments
  ) {
    // Writes __typename and then the fragment fields into the same object, in the order invoke
    // reads them.
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val strangerWalk: StrangerWalk
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(strangerWalk.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * The fragment field has no type conditions, so the reader decides from __typename; the !!
         * throws NullPointerException if it yields null.
         */
        operator fun invoke(reader: ResponseReader): Fragments {
          val strangerWalk = reader.readFragment<StrangerWalk>(RESPONSE_FIELDS[0]) { reader ->
            StrangerWalk.invoke(reader)
          }!!
          return Fragments(strangerWalk = strangerWalk)
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { reader ->
          Fragments.invoke(reader)
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): SetWalkLiked {
        // A missing or null __typename throws NullPointerException here.
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // Fragments reads from the same reader, so the fragment's fields come from the same JSON
        // object as __typename.
        return SetWalkLiked(
          __typename = __typename,
          fragments = Fragments.invoke(reader)
        )
      }

      fun Mapper(): ResponseFieldMapper<SetWalkLiked> = ResponseFieldMapper { reader ->
        SetWalkLiked.invoke(reader)
      }
    }
  }

  data class Data(
    /**
     * Like or unlike the specified Stranger Walk.
     */
    val setWalkLiked: SetWalkLiked?
  ) : Operation.Data {
    /**
     * A null setWalkLiked is written as a null object rather than skipped.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this.setWalkLiked?.marshaller())
    }

    companion object {
      /**
       * The argument map binds the server arguments walkId and liked to the variables
       * strangerWalkId and clapped by name; the true flag marks the field as nullable.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject(
          "setWalkLiked",
          "setWalkLiked",
          mapOf<String, Any>(
            "walkId" to mapOf<String, Any>(
              "kind" to "Variable",
              "variableName" to "strangerWalkId"
            ),
            "liked" to mapOf<String, Any>(
              "kind" to "Variable",
              "variableName" to "clapped"
            )
          ),
          true,
          null
        )
      )

      operator fun invoke(reader: ResponseReader): Data {
        // A null object in the response gives null here without calling the nested reader, so Data
        // may hold no result.
        val setWalkLiked = reader.readObject<SetWalkLiked>(RESPONSE_FIELDS[0]) { reader ->
          SetWalkLiked.invoke(reader)
        }
        return Data(setWalkLiked = setWalkLiked)
      }

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { reader ->
        Data.invoke(reader)
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "26db14eeaa96bea63a230d3fe7a47a05d603d2341254093e385fc86862ee8476"

    /**
     * trimMargin strips the leading bars, ${'$'} emits a literal dollar sign instead of a Kotlin
     * template, and minify collapses whitespace once when the companion initialises.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
      """
      |mutation SetStrangerWalkClapped(${'$'}strangerWalkId: ID!, ${'$'}clapped: Boolean!) {
      |  setWalkLiked(walkId: ${'$'}strangerWalkId, liked: ${'$'}clapped) {
      |    __typename
      |    ...StrangerWalk
      |  }
      |}
      |fragment StrangerWalk on StrangerWalk {
      |  __typename
      |  id
      |  distance
      |  stepCount
      |  clapCount
      |  clapped
      |}
      """.trimMargin()
    )

    /**
     * Must match the operation name in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "SetStrangerWalkClapped"
    }
  }
}
