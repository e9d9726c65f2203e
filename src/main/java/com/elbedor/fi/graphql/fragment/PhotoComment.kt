/*
 * Maps a GraphQL comment fragment between Apollo response readers and writers and typed Kotlin
 * data classes: a comment, the pet that wrote it, that pet's photo feed, its first photo and that
 * photo's resized image. Each class keeps a private RESPONSE_FIELDS array. Its companion invoke
 * reads those fields by index, and its marshaller writes them back by the same indices. Nested
 * objects are handled by passing the nested reader or writer down to the child class.
 * FRAGMENT_DEFINITION holds the matching query text.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.elbedor.fi.graphql.type.CustomType
import java.util.Date

/**
 * Every property except __typename comes from the response, and all of them are non-null, so a
 * response missing any of them fails in invoke rather than producing a partial object.
 */
data class PhotoComment(
  val __typename: String = "Comment",
  val id: String,
  val createdAt: Date,
  val comment: String,
  val strangerPet: StrangerPet,
  val hidden: Boolean,
  val deleted: Boolean
) : GraphqlFragment {
  /**
   * Writes fields in the same index order that invoke reads them. The strangerPet subtree is
   * written by delegating to its own marshaller.
   */
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer: ResponseWriter ->
    writer.writeString(RESPONSE_FIELDS[0], __typename)
    // The cast holds only because index 1 was built with forCustomType. Reordering RESPONSE_FIELDS
    // without updating these indices would throw ClassCastException here.
    writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
    // How Date is serialized is left to whatever adapter handles CustomType.DATETIME.
    writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, createdAt)
    writer.writeString(RESPONSE_FIELDS[3], comment)
    // writeObject receives the child's marshaller, which then writes against StrangerPet's own
    // field array, not this one.
    writer.writeObject(RESPONSE_FIELDS[4], strangerPet.marshaller())
    writer.writeBoolean(RESPONSE_FIELDS[5], hidden)
    writer.writeBoolean(RESPONSE_FIELDS[6], deleted)
  }

  data class StrangerPet(
    val __typename: String = "StrangerPet",
    val id: String,
    val name: String,
    val photos: Photos
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeString(RESPONSE_FIELDS[2], name)
      writer.writeObject(RESPONSE_FIELDS[3], photos.marshaller())
    }

    companion object {
      /**
       * This array is private to StrangerPet, so its index 3 means photos here even though index 3
       * in the outer array means comment.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forString("name", "name", null, false, null),
        ResponseField.forObject("photos", "photos", null, false, null)
      )

      /**
       * Each !! turns a null or absent required field into a NullPointerException. For example, a
       * response whose pet has no name fails at the name read.
       */
      operator fun invoke(reader: ResponseReader): StrangerPet = with(reader) {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val name = readString(RESPONSE_FIELDS[2])!!
        // readObject hands the lambda a reader scoped to the photos object, which Photos(reader)
        // consumes.
        val photos = readObject<Photos>(RESPONSE_FIELDS[3]) { reader ->
          Photos(reader)
        }!!
        StrangerPet(__typename, id, name, photos)
      }

      /**
       * Wraps invoke as the ResponseFieldMapper type that Apollo expects.
       */
      fun Mapper(): ResponseFieldMapper<StrangerPet> = ResponseFieldMapper { reader ->
        StrangerPet(reader)
      }
    }
  }

  /**
   * first is the only nullable object in the fragment, so a pet with an empty feed still parses.
   */
  data class Photos(
    val __typename: String = "PhotoFeed",
    val first: First?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // A null first makes writeObject receive a null marshaller, so the field is written as null
      // instead of the write failing.
      writer.writeObject(RESPONSE_FIELDS[1], first?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("first", "first", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): Photos = with(reader) {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // This read has no !!, because the field was declared optional (true) in forObject.
        val first = readObject<First>(RESPONSE_FIELDS[1]) { reader -> 
          First(reader)
        }
        Photos(__typename, first)
      }

      fun Mapper(): ResponseFieldMapper<Photos> = ResponseFieldMapper { reader ->
        Photos(reader)
      }
    }
  }

  data class First(
    val __typename: String = "Photo",
    val image: Image
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeObject(RESPONSE_FIELDS[1], image.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("image", "image", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): First = with(reader) {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val image = readObject<Image>(RESPONSE_FIELDS[1]) { reader ->
          Image(reader)
        }!!
        First(__typename, image)
      }

      fun Mapper(): ResponseFieldMapper<First> = ResponseFieldMapper { reader ->
        First(reader)
      }
    }
  }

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
       * The height and width arguments must stay identical to the nearestResized(height: 128,
       * width: 128) text in FRAGMENT_DEFINITION. Change both together, or the selection described
       * here will not match the query that is sent.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("nearestResized", "nearestResized", mapOf<String, Any>(
          "height" to "128",
          "width" to "128"
        ), false, null)
      )

      operator fun invoke(reader: ResponseReader): Image = with(reader) {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val nearestResized = readString(RESPONSE_FIELDS[1])!!
        Image(__typename, nearestResized)
      }

      fun Mapper(): ResponseFieldMapper<Image> = ResponseFieldMapper { reader ->
        Image(reader)
      }
    }
  }

  companion object {
    /**
     * Indices 0 through 6 are shared by both marshaller and invoke. Adding a field means appending
     * it here, reading it in invoke, writing it in marshaller and adding it to
     * FRAGMENT_DEFINITION.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
      ResponseField.forCustomType("createdAt", "createdAt", null, false, CustomType.DATETIME, null),
      ResponseField.forString("comment", "comment", null, false, null),
      ResponseField.forObject("strangerPet", "strangerPet", null, false, null),
      ResponseField.forBoolean("hidden", "hidden", null, false, null),
      ResponseField.forBoolean("deleted", "deleted", null, false, null)
    )

    /**
     * This text lists the same nested fields, in the same nesting, as the RESPONSE_FIELDS arrays
     * of every class in this file.
     */
    val FRAGMENT_DEFINITION: String = "fragment PhotoComment on Comment {\n" +
        "  __typename\n" +
        "  id\n" +
        "  createdAt\n" +
        "  comment\n" +
        "  strangerPet {\n" +
        "    __typename\n" +
        "    id\n" +
        "    name\n" +
        "    photos {\n" +
        "      __typename\n" +
        "      first {\n" +
        "        __typename\n" +
        "        image {\n" +
        "          __typename\n" +
        "          nearestResized(height: 128, width: 128)\n" +
        "        }\n" +
        "      }\n" +
        "    }\n" +
        "  }\n" +
        "  hidden\n" +
        "  deleted\n" +
        "}"

    /**
     * Reads the seven top-level fields in array order. It delegates strangerPet to
     * StrangerPet.invoke, which in turn descends through Photos, First and Image.
     */
    operator fun invoke(reader: ResponseReader): PhotoComment = with(reader) {
      val __typename = readString(RESPONSE_FIELDS[0])!!
      val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
      val createdAt =
          readCustomType<Date>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)!!
      val comment = readString(RESPONSE_FIELDS[3])!!
      val strangerPet = readObject<StrangerPet>(RESPONSE_FIELDS[4]) { reader ->
        StrangerPet(reader)
      }!!
      // readBoolean returns a nullable Boolean, so !! makes a missing hidden or deleted flag throw
      // instead of defaulting to false.
      val hidden = readBoolean(RESPONSE_FIELDS[5])!!
      val deleted = readBoolean(RESPONSE_FIELDS[6])!!
      PhotoComment(__typename, id, createdAt, comment, strangerPet, hidden, deleted)
    }

    /**
     * Lets Apollo build a PhotoComment from a reader without calling the companion invoke
     * directly.
     */
    fun Mapper(): ResponseFieldMapper<PhotoComment> = ResponseFieldMapper { reader ->
      PhotoComment(reader)
    }
  }
}
