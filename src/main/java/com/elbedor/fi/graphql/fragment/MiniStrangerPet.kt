/*
 * Turns a GraphQL fragment response about a stranger pet into nested immutable Kotlin objects, and
 * writes those objects back out. Each class keeps a private RESPONSE_FIELDS array, and its
 * marshaller and its companion invoke both index into that array. Reading starts at
 * MiniStrangerPet and passes the same ResponseReader down through Photos, then the optional First,
 * then Image. Mapper only wraps invoke as a ResponseFieldMapper for Apollo.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.type.CustomType
import com.elbedor.fi.graphql.type.FollowStatus

/**
 * The __typename default only applies when an instance is built by hand, because invoke always
 * passes the value it reads.
 */
data class MiniStrangerPet(
    val `__typename`: String = "StrangerPet",
    val id: String,
    val name: String,
    val followStatus: FollowStatus,
    val photos: Photos
) : GraphqlFragment {
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
    writer.writeString(RESPONSE_FIELDS[0], this@MiniStrangerPet.`__typename`)
    // The cast is valid only because index 1 was built with forCustomType, so the id goes through
    // the ID scalar path.
    writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@MiniStrangerPet.id)
    writer.writeString(RESPONSE_FIELDS[2], this@MiniStrangerPet.name)
    // The enum is written as its rawValue string, which is the same form invoke reads back.
    writer.writeString(RESPONSE_FIELDS[3], this@MiniStrangerPet.followStatus.rawValue)
    writer.writeObject(RESPONSE_FIELDS[4], this@MiniStrangerPet.photos.marshaller())
  }

  companion object {
    /**
     * Each index here is shared by marshaller and invoke, so reordering entries means updating
     * both, or fields get read and written under the wrong names.
     */
    private val RESPONSE_FIELDS = arrayOf(ResponseField.forString("__typename", "__typename", null,
        false, null), ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forString("name", "name", null, false, null),
        ResponseField.forEnum("followStatus", "followStatus", null, false, null),
        ResponseField.forObject("photos", "photos", null, false, null))

    /**
     * This query text must stay in step with RESPONSE_FIELDS, including the 200 by 200 arguments
     * given to Image's nearestResized.
     */
    val FRAGMENT_DEFINITION: String = """fragment MiniStrangerPet on StrangerPet {
      |  __typename
      |  id
      |  name
      |  followStatus
      |  photos {
      |    __typename
      |    first {
      |      __typename
      |      image {
      |        __typename
      |        nearestResized(height: 200, width: 200)
      |      }
      |    }
      |  }
      |}""".trimMargin()

    /**
     * Fields are read in index order, and each !! throws a NullPointerException if a required
     * field is missing.
     */
    operator fun invoke(reader: ResponseReader): MiniStrangerPet {
      return MiniStrangerPet(reader.readString(RESPONSE_FIELDS[0])!!,
          reader.readCustomType<String>(RESPONSE_FIELDS[1] as
              ResponseField.CustomTypeField)!!,
          reader.readString(RESPONSE_FIELDS[2])!!,
          FollowStatus.safeValueOf(reader.readString(RESPONSE_FIELDS[3])!!), reader.readObject<Photos>(RESPONSE_FIELDS[4]) {
        // The nested Photos is built from the sub-reader that readObject hands over.
        reader -> Photos.invoke(reader)
      }!!)
    }

    fun Mapper(): ResponseFieldMapper<MiniStrangerPet> = ResponseFieldMapper { reader ->
        invoke(reader)
      }
  }

  data class First(
      val `__typename`: String = "Photo",
      val image: Image
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@First.`__typename`)
      writer.writeObject(RESPONSE_FIELDS[1], this@First.image.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(ResponseField.forString("__typename", "__typename", null,
          false, null), ResponseField.forObject("image", "image", null, false, null))

      operator fun invoke(reader: ResponseReader): First {
        return First(reader.readString(RESPONSE_FIELDS[0])!!,
            reader.readObject<Image>(RESPONSE_FIELDS[1]) { reader ->
              Image.invoke(reader)
            }!!)
      }

      fun Mapper(): ResponseFieldMapper<First> = ResponseFieldMapper { reader ->
          invoke(reader)
        }
    }
  }

  data class Photos(
      val `__typename`: String = "PhotoFeed",
      val first: First?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Photos.`__typename`)
      // When first is null, a null object is written instead of calling a marshaller.
      writer.writeObject(RESPONSE_FIELDS[1], this@Photos.first?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(ResponseField.forString("__typename", "__typename", null,
          false, null), ResponseField.forObject("first", "first", null, true, null))

      operator fun invoke(reader: ResponseReader): Photos {
        return Photos(reader.readString(RESPONSE_FIELDS[0])!!, reader.readObject<First>(RESPONSE_FIELDS[1]) {
            reader -> First.invoke(reader)
          })
      }

      fun Mapper(): ResponseFieldMapper<Photos> = ResponseFieldMapper { reader ->
          invoke(reader)
        }
    }
  }

  data class Image(
      val `__typename`: String = "Image",
      val nearestResized: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Image.`__typename`)
      writer.writeString(RESPONSE_FIELDS[1], this@Image.nearestResized)
    }

    companion object {
      /**
       * The arguments map passes height and width as strings, matching the values in
       * FRAGMENT_DEFINITION.
       */
      private val RESPONSE_FIELDS = arrayOf(ResponseField.forString("__typename", "__typename", null,
          false, null), ResponseField.forString("nearestResized", "nearestResized", mapOf<String,
          Any>(Pair("height", "200"), Pair("width", "200")), false, null))

      operator fun invoke(reader: ResponseReader): Image {
        // Both fields are required, so a response without a resized image URL fails here.
        return Image(reader.readString(RESPONSE_FIELDS[0])!!, reader.readString(RESPONSE_FIELDS[1])!!)
      }

      fun Mapper(): ResponseFieldMapper<Image> = ResponseFieldMapper { reader ->
          invoke(reader)
        }
    }
  }
}
