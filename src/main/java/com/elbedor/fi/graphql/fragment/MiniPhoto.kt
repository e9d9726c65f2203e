/*
 * Converts a GraphQL Photo selection (typename, id and one nested image) to and from Kotlin
 * values. Parsing starts in MiniPhoto.invoke, which reads the scalars and then hands a nested
 * reader to Image.invoke for the image object. Writing mirrors this: marshaller emits the scalars
 * and delegates the image to Image's own marshaller. Each class keeps a private RESPONSE_FIELDS
 * array indexed by position. FRAGMENT_DEFINITION asks for the image resized to 200 by 200, and
 * Image's descriptor carries those same arguments.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarType
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.type.CustomType

data class MiniPhoto(
  val __typename: String = "Photo",
  val id: String,
  val image: Image
) : GraphqlFragment {
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
    writer.writeString(RESPONSE_FIELDS[0], __typename)
    writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
    // The image is written as a nested object using Image's own descriptors, not MiniPhoto's.
    writer.writeObject(RESPONSE_FIELDS[2], image.marshaller())
  }

  companion object {
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forString("__typename",
        "__typename", null, false, null), ResponseField.forCustomType("id", "id", null, false,
        CustomType.ID as ScalarType, null), ResponseField.forObject("image", "image", null, false,
        null))


        val FRAGMENT_DEFINITION: String = "fragment MiniPhoto on Photo {\n" +
            "  __typename\n" +
            "  id\n" +
            "  image {\n" +
            "    __typename\n" +
            "    nearestResized(width: 200, height: 200)\n" +
            "  }\n" +
            "}"

operator fun invoke(reader: ResponseReader): MiniPhoto {
      val __typename = reader.readString(RESPONSE_FIELDS[0])!!
      val id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
     // readObject gives the lambda a reader scoped to the image object. Image(it) resolves to the
     // companion's invoke operator, not the data class constructor. A null image fails at !!.
     val image = reader.readObject<Image>(RESPONSE_FIELDS[2]
          ) {
        Image(it)
      }!!
      return MiniPhoto(
          __typename = __typename,
          id = id,
          image = image)
    }

    fun Mapper(): ResponseFieldMapper<MiniPhoto> {
      return ResponseFieldMapper { reader -> com.elbedor.fi.graphql.fragment.MiniPhoto.invoke(
          reader) }
    }
  }

  /**
   * Holds the image typename and the string the server returns for nearestResized at width 200 and
   * height 200.
   */
  data class Image(
    val __typename: String = "Image",
    val nearestResized: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeString(RESPONSE_FIELDS[1], nearestResized)
    }

    companion object {
      /**
       * The arguments map passes width and height as the strings 200 and 200, matching the
       * arguments written in FRAGMENT_DEFINITION.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forString("__typename",
          "__typename", null, false, null), ResponseField.forString("nearestResized",
          "nearestResized", mapOf("width" to "200",
          "height" to "200"), false, null))

/**
 * Both fields are non-optional, so either one being null throws a NullPointerException at its !!.
 */
operator fun invoke(reader: ResponseReader): Image {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val nearestResized = reader.readString(RESPONSE_FIELDS[1])!!
        return Image(
            __typename = __typename,
            nearestResized = nearestResized)
      }

      fun Mapper(): ResponseFieldMapper<Image> {
        return ResponseFieldMapper { reader -> com.elbedor.fi.graphql.fragment.MiniPhoto.Image.invoke(
            reader) }
      }
    }
  }
}
