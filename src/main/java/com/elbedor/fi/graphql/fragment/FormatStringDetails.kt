/*
 * Converts a GraphQL fragment, a text string with a list of styled spans, to and from Apollo
 * response readers and writers. The companion's invoke reads each field by its position in
 * RESPONSE_FIELDS and builds nested Span objects through Span's own invoke. The marshaller writes
 * the same fields back in the same order. Read and write share each RESPONSE_FIELDS array, so
 * index positions must stay aligned.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.elbedor.fi.graphql.type.FontStyle

data class FormatStringDetails(
  val __typename: String = "FormatString",
  val text: String,
  val spans: List<Span>
) : GraphqlFragment {
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
    writer.writeString(RESPONSE_FIELDS[0], __typename)
    writer.writeString(RESPONSE_FIELDS[1], text)
    // Each span is written as a nested object through its own marshaller. A null list writes no
    // items.
    writer.writeList(RESPONSE_FIELDS[2], spans) { value, listItemWriter ->
      value?.forEach { value ->
        listItemWriter.writeObject(value.marshaller())
      }
    }
  }

  data class Span(
    val __typename: String = "Span",
    val start: Int,
    val length: Int,
    val style: FontStyle
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeInt(RESPONSE_FIELDS[1], start)
      writer.writeInt(RESPONSE_FIELDS[2], length)
      // The enum is written as its raw string and read back through FontStyle.safeValueOf in
      // invoke.
      writer.writeString(RESPONSE_FIELDS[3], style.rawValue)
    }

    companion object {
      /**
       * All four fields are declared non-null, which matches the !! reads in invoke.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forInt("start", "start", null, false, null),
        ResponseField.forInt("length", "length", null, false, null),
        ResponseField.forEnum("style", "style", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Span = reader.run {
        // Each !! throws NullPointerException if the response lacks that field, so no partial Span
        // is built.
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val start = readInt(RESPONSE_FIELDS[1])!!
        val length = readInt(RESPONSE_FIELDS[2])!!
        val style = readString(RESPONSE_FIELDS[3])!!
        Span(
          __typename = __typename,
          start = start,
          length = length,
          style = style.let { FontStyle.safeValueOf(it) }
        )
      }

      /**
       * Mapper wraps invoke in the ResponseFieldMapper interface.
       */
      fun Mapper(): ResponseFieldMapper<Span> = ResponseFieldMapper { invoke(it) }
    }
  }

  companion object {
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forString("text", "text", null, false, null),
      ResponseField.forList("spans", "spans", null, false, null)
    )

    /**
     * The selection mirrors both RESPONSE_FIELDS arrays. A field added here needs a matching entry
     * plus read and write steps.
     */
    val FRAGMENT_DEFINITION: String = "fragment FormatStringDetails on FormatString {\n" +
        "  __typename\n" +
        "  text\n" +
        "  spans {\n" +
        "    __typename\n" +
        "    start\n" +
        "    length\n" +
        "    style\n" +
        "  }\n" +
        "}"

    operator fun invoke(reader: ResponseReader): FormatStringDetails = reader.run {
      val __typename = readString(RESPONSE_FIELDS[0])!!
      val text = readString(RESPONSE_FIELDS[1])!!
      val spans = readList<Span>(RESPONSE_FIELDS[2]) { reader ->
        reader.readObject<Span> { reader ->
          Span(reader)
        }
      }!!
      FormatStringDetails(
        __typename = __typename,
        text = text,
        spans = spans.map { it!! }
      )
    }

    fun Mapper(): ResponseFieldMapper<FormatStringDetails> = ResponseFieldMapper { invoke(it) }
  }
}
