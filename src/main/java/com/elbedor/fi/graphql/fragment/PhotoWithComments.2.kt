/*
 * Maps one GraphQL PhotoWithComments fragment between an Apollo response and immutable Kotlin data
 * classes, with one nested class per selection set. Reading starts at the companion invoke or
 * Mapper, which pulls fields from a ResponseReader in RESPONSE_FIELDS order and passes each nested
 * object to that class's own invoke. Writing runs the other way, through each class's marshaller.
 * Each class keeps a private RESPONSE_FIELDS array whose indices are shared by its invoke and its
 * marshaller, and the arrays together mirror FRAGMENT_DEFINITION. Non-null schema fields are
 * forced with !!, so a missing value throws while parsing.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.type.CustomType
import java.util.Date

/**
 * Root of the fragment tree: each property matches the entry at the same position in the companion
 * RESPONSE_FIELDS, and the only nullable properties are caption and pet, the two entries marked
 * optional there. The __typename default applies only when an instance is built by hand, since
 * invoke always passes the value read from the response.
 */
data class PhotoWithComments(
  val __typename: String = "Photo",
  val id: String,
  val caption: String?,
  val date: Date,
  val likeCount: Int,
  val liked: Boolean,
  val pet: Pet?,
  val poster: Poster,
  val comments: Comments
) : GraphqlFragment {
  /**
   * Writes fields back in RESPONSE_FIELDS order; the index given to each write call must be the
   * one invoke reads from, or a value is stored under the wrong response name. Nested objects go
   * through their own marshallers, and a missing pet passes null instead of a marshaller.
   */
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
    writer.writeString(RESPONSE_FIELDS[0], this@PhotoWithComments.__typename)
    // id and date are custom scalars, so their entries are cast to CustomTypeField; the cast holds
    // only because entries 1 and 3 were built with forCustomType.
    writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
    writer.writeString(RESPONSE_FIELDS[2], caption)
    writer.writeCustom(RESPONSE_FIELDS[3] as ResponseField.CustomTypeField, date)
    writer.writeInt(RESPONSE_FIELDS[4], likeCount)
    writer.writeBoolean(RESPONSE_FIELDS[5], liked)
    writer.writeObject(RESPONSE_FIELDS[6], pet?.marshaller())
    writer.writeObject(RESPONSE_FIELDS[7], poster.marshaller())
    writer.writeObject(RESPONSE_FIELDS[8], comments.marshaller())
  }

  /**
   * Selection under pet. All four fields are required, so a pet object missing any of them makes
   * the whole PhotoWithComments read throw, even though pet itself may be null.
   */
  data class Pet(
    val __typename: String = "StrangerPet",
    val id: String,
    val name: String,
    val photos: Photos
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Pet.__typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeString(RESPONSE_FIELDS[2], name)
      writer.writeObject(RESPONSE_FIELDS[3], photos.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
          ResponseField.forString("name", "name", null, false, null),
          ResponseField.forObject("photos", "photos", null, false, null)
      )

      /**
       * Reads in array order and forces each value with !!, throwing a NullPointerException when
       * the response lacks one; photos is parsed by Photos.invoke on the nested reader that
       * readObject supplies.
       */
      operator fun invoke(reader: ResponseReader): Pet = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val name = readString(RESPONSE_FIELDS[2])!!
        val photos = readObject<Photos>(RESPONSE_FIELDS[3]) { reader ->
          Photos.invoke(reader)
        }!!

        Pet(
            __typename = __typename,
            id = id,
            name = name,
            photos = photos
        )
      }

      /**
       * Adapts invoke to the ResponseFieldMapper interface so callers that take a mapper can parse
       * a Pet; every class here repeats this pattern.
       */
      fun Mapper(): ResponseFieldMapper<Pet> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * first is marked optional in RESPONSE_FIELDS and read without !!, so a feed with no first photo
   * gives first = null rather than an exception.
   */
  data class Photos(
    val __typename: String = "PhotoFeed",
    val first: First?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Photos.__typename)
      writer.writeObject(RESPONSE_FIELDS[1], first?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("first", "first", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): Photos = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val first = readObject<First>(RESPONSE_FIELDS[1]) { reader ->
          First.invoke(reader)
        }

        Photos(
            __typename = __typename,
            first = first
        )
      }

      fun Mapper(): ResponseFieldMapper<Photos> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * Unlike its parent field, image is required, so a first photo without an image throws in
   * invoke.
   */
  data class First(
    val __typename: String = "Photo",
    val image: Image
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@First.__typename)
      writer.writeObject(RESPONSE_FIELDS[1], image.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("image", "image", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): First = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val image = readObject<Image>(RESPONSE_FIELDS[1]) { reader ->
          Image.invoke(reader)
        }!!

        First(
            __typename = __typename,
            image = image
        )
      }

      fun Mapper(): ResponseFieldMapper<First> = ResponseFieldMapper { invoke(it) }
    }
  }

  data class Image(
    val __typename: String = "Image",
    val nearestResized: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Image.__typename)
      writer.writeString(RESPONSE_FIELDS[1], nearestResized)
    }

    companion object {
      /**
       * The arguments map mirrors nearestResized(height: 128, width: 128) in FRAGMENT_DEFINITION;
       * changing the requested size means editing both places.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("nearestResized", "nearestResized", mapOf<String, Any>(
                  "height" to "128",
                  "width" to "128"
                  ), false, null)
      )

      operator fun invoke(reader: ResponseReader): Image = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val nearestResized = readString(RESPONSE_FIELDS[1])!!

        Image(
            __typename = __typename,
            nearestResized = nearestResized
        )
      }

      fun Mapper(): ResponseFieldMapper<Image> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * Only __typename is always filled. The two as properties hold the type-specific fields for a
   * StrangerUser or an ExternalUser poster, and both are nullable, so a poster of any other
   * concrete type leaves both null.
   */
  data class Poster(
    val __typename: String = "PhotoPoster",
    val asStrangerUser: AsStrangerUser?,
    val asExternalUser: AsExternalUser?
  ) {
    /**
     * writeFragment gets null for the absent branch, so only the populated branch adds its fields,
     * at the same level as __typename rather than under a nested key.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Poster.__typename)
      writer.writeFragment(asStrangerUser?.marshaller())
      writer.writeFragment(asExternalUser?.marshaller())
    }

    companion object {
      /**
       * Entries 1 and 2 reuse the __typename name but carry type conditions that select the
       * branch. For example, a __typename of ExternalUser matches only the condition on the third
       * entry.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("StrangerUser")))),
          ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("ExternalUser"))))
      )

      /**
       * Both branches are read from the same reader as __typename, so their fields come from the
       * poster object itself; neither read is forced with !!, matching the nullable properties.
       */
      operator fun invoke(reader: ResponseReader): Poster = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val asStrangerUser = readFragment<AsStrangerUser>(RESPONSE_FIELDS[1]) { reader ->
          AsStrangerUser.invoke(reader)
        }

        val asExternalUser = readFragment<AsExternalUser>(RESPONSE_FIELDS[2]) { reader ->
          AsExternalUser.invoke(reader)
        }

        Poster(
            __typename = __typename,
            asStrangerUser = asStrangerUser,
            asExternalUser = asExternalUser
        )
      }

      fun Mapper(): ResponseFieldMapper<Poster> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * Shared marshaller contract for the two poster branches, so code can write either branch
   * without knowing which concrete class it holds.
   */
  interface PosterPhotoPoster {
    fun marshaller(): ResponseFieldMarshaller
  }

  /**
   * Fields of the StrangerUser branch. name is an alias: its RESPONSE_FIELDS entry pairs response
   * name name with schema field firstName, as name: firstName does in FRAGMENT_DEFINITION, so the
   * key read and written is name.
   */
  data class AsStrangerUser(
    val __typename: String = "StrangerUser",
    val id: String,
    val name: String,
    val profilePicture: ProfilePicture?
  ) : PosterPhotoPoster {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AsStrangerUser.__typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeString(RESPONSE_FIELDS[2], name)
      writer.writeObject(RESPONSE_FIELDS[3], profilePicture?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
          ResponseField.forString("name", "firstName", null, false, null),
          ResponseField.forObject("profilePicture", "profilePicture", null, true, null)
      )

      /**
       * profilePicture is optional and read without !!, whereas a missing id or name throws.
       */
      operator fun invoke(reader: ResponseReader): AsStrangerUser = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val name = readString(RESPONSE_FIELDS[2])!!
        val profilePicture = readObject<ProfilePicture>(RESPONSE_FIELDS[3]) { reader ->
          ProfilePicture.invoke(reader)
        }

        AsStrangerUser(
            __typename = __typename,
            id = id,
            name = name,
            profilePicture = profilePicture
        )
      }

      fun Mapper(): ResponseFieldMapper<AsStrangerUser> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * Image selection for the StrangerUser branch. ProfilePicture1 has the same shape for the
   * ExternalUser branch, and each branch has its own class, so editing one leaves the other
   * branch's parsing unchanged.
   */
  data class ProfilePicture(
    val __typename: String = "Image",
    val nearestResized: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@ProfilePicture.__typename)
      writer.writeString(RESPONSE_FIELDS[1], nearestResized)
    }

    companion object {
      /**
       * Requests nearestResized(width: 128, height: 128), the same 128 by 128 size as the pet
       * image, in the argument order this branch uses in FRAGMENT_DEFINITION.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("nearestResized", "nearestResized", mapOf<String, Any>(
                  "width" to "128",
                  "height" to "128"
                  ), false, null)
      )

      operator fun invoke(reader: ResponseReader): ProfilePicture = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val nearestResized = readString(RESPONSE_FIELDS[1])!!

        ProfilePicture(
            __typename = __typename,
            nearestResized = nearestResized
        )
      }

      fun Mapper(): ResponseFieldMapper<ProfilePicture> = ResponseFieldMapper { invoke(it)
          }
    }
  }

  /**
   * Same shape as AsStrangerUser, but name is read straight from the schema field name, with no
   * alias.
   */
  data class AsExternalUser(
    val __typename: String = "ExternalUser",
    val id: String,
    val name: String,
    val profilePicture: ProfilePicture1?
  ) : PosterPhotoPoster {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AsExternalUser.__typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeString(RESPONSE_FIELDS[2], name)
      writer.writeObject(RESPONSE_FIELDS[3], profilePicture?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
          ResponseField.forString("name", "name", null, false, null),
          ResponseField.forObject("profilePicture", "profilePicture", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): AsExternalUser = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val name = readString(RESPONSE_FIELDS[2])!!
        val profilePicture = readObject<ProfilePicture1>(RESPONSE_FIELDS[3]) { reader ->
          ProfilePicture1.invoke(reader)
        }

        AsExternalUser(
            __typename = __typename,
            id = id,
            name = name,
            profilePicture = profilePicture
        )
      }

      fun Mapper(): ResponseFieldMapper<AsExternalUser> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * Parsed only for ExternalUser posters; its fields and arguments match ProfilePicture.
   */
  data class ProfilePicture1(
    val __typename: String = "Image",
    val nearestResized: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@ProfilePicture1.__typename)
      writer.writeString(RESPONSE_FIELDS[1], nearestResized)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("nearestResized", "nearestResized", mapOf<String, Any>(
                  "width" to "128",
                  "height" to "128"
                  ), false, null)
      )

      operator fun invoke(reader: ResponseReader): ProfilePicture1 = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val nearestResized = readString(RESPONSE_FIELDS[1])!!

        ProfilePicture1(
            __typename = __typename,
            nearestResized = nearestResized
        )
      }

      fun Mapper(): ResponseFieldMapper<ProfilePicture1> = ResponseFieldMapper { invoke(it)
          }
    }
  }

  /**
   * Nothing here ties totalCount to items.size; both are read as independent fields of the feed.
   */
  data class Comments(
    val __typename: String = "CommentFeed",
    val totalCount: Int,
    val items: List<Item>
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Comments.__typename)
      writer.writeInt(RESPONSE_FIELDS[1], totalCount)
      // writeList hands the list back as value, and each Item is written as an object through its
      // own marshaller, in list order.
      writer.writeList(RESPONSE_FIELDS[2], items) { value, listItemWriter -> value?.forEach { value -> listItemWriter.writeObject(value.marshaller()) } }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forInt("totalCount", "totalCount", null, false, null),
          ResponseField.forList("items", "items", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Comments = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val totalCount = readInt(RESPONSE_FIELDS[1])!!
        // readList reads one object per entry and runs Item.invoke on it. The outer !! rejects a
        // missing list, and map { it!! } rejects any null element, so an items array of [comment,
        // null] throws instead of giving a shorter list.
        val items = readList<Item>(RESPONSE_FIELDS[2]) { reader ->
          reader.readObject<Item> { reader ->
            Item.invoke(reader)
          }
        }!!.map { it!! }

        Comments(
            __typename = __typename,
            totalCount = totalCount,
            items = items
        )
      }

      fun Mapper(): ResponseFieldMapper<Comments> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * A comment item keeps only __typename itself; its other fields sit in Fragments, filled from
   * the same JSON object through the PhotoComment fragment.
   */
  data class Item(
    val __typename: String = "Comment",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Item.__typename)
      // Fragment fields are written into this item's writer rather than under a nested key,
      // mirroring how invoke reads them from the same reader.
      fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val photoComment: PhotoComment
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(photoComment.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * The fragment entry carries no type condition, and the result is forced with !!, so every
         * item must yield a PhotoComment or the read throws.
         */
        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          val photoComment = readFragment<PhotoComment>(RESPONSE_FIELDS[0]) { reader ->
            PhotoComment.invoke(reader)
          }!!

          Fragments(
              photoComment = photoComment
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

      operator fun invoke(reader: ResponseReader): Item = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // Fragments.invoke gets this same reader, not a nested one, because the ...PhotoComment
        // spread adds fields to the item object instead of creating a child object.
        val fragments = Fragments.invoke(reader)

        Item(
            __typename = __typename,
            fragments = fragments
        )
      }

      fun Mapper(): ResponseFieldMapper<Item> = ResponseFieldMapper { invoke(it) }
    }
  }

  companion object {
    /**
     * GraphQL source of this fragment. It spreads ...PhotoComment, so any document that includes
     * this text must also include that fragment's definition. Each RESPONSE_FIELDS array in this
     * file mirrors part of this text, so an edit on either side must be matched on the other.
     */
    val FRAGMENT_DEFINITION: String =
        "fragment PhotoWithComments on Photo {\n  __typename\n  id\n  caption\n  date\n  likeCount\n  liked\n  pet {\n    __typename\n    id\n    name\n    photos {\n      __typename\n      first {\n        __typename\n        image {\n          __typename\n          nearestResized(height: 128, width: 128)\n        }\n      }\n    }\n  }\n  poster {\n    __typename\n    ... on StrangerUser {\n      id\n      name: firstName\n      profilePicture {\n        __typename\n        nearestResized(width: 128, height: 128)\n      }\n    }\n    ... on ExternalUser {\n      id\n      name\n      profilePicture {\n        __typename\n        nearestResized(width: 128, height: 128)\n      }\n    }\n  }\n  comments {\n    __typename\n    totalCount\n    items {\n      __typename\n      ...PhotoComment\n    }\n  }\n}"

    /**
     * Index order is the contract shared by marshaller and invoke, from 0 for __typename to 8 for
     * comments. The fourth argument, the optional flag, is true only for caption and pet, the two
     * fields read without !!.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forString("caption", "caption", null, true, null),
        ResponseField.forCustomType("date", "date", null, false, CustomType.DATETIME, null),
        ResponseField.forInt("likeCount", "likeCount", null, false, null),
        ResponseField.forBoolean("liked", "liked", null, false, null),
        ResponseField.forObject("pet", "pet", null, true, null),
        ResponseField.forObject("poster", "poster", null, false, null),
        ResponseField.forObject("comments", "comments", null, false, null)
    )

    operator fun invoke(reader: ResponseReader): PhotoWithComments = reader.run {
      val __typename = readString(RESPONSE_FIELDS[0])!!
      val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
      // caption is the one scalar read without !!, so a null or absent caption becomes null.
      val caption = readString(RESPONSE_FIELDS[2])
      // The raw value becomes a java.util.Date through the adapter configured for
      // CustomType.DATETIME.
      val date = readCustomType<Date>(RESPONSE_FIELDS[3] as ResponseField.CustomTypeField)!!
      val likeCount = readInt(RESPONSE_FIELDS[4])!!
      val liked = readBoolean(RESPONSE_FIELDS[5])!!
      val pet = readObject<Pet>(RESPONSE_FIELDS[6]) { reader ->
        Pet.invoke(reader)
      }

      // poster and comments are required objects, so a null for either throws here even if all of
      // their nested fields would have parsed.
      val poster = readObject<Poster>(RESPONSE_FIELDS[7]) { reader ->
        Poster.invoke(reader)
      }!!

      val comments = readObject<Comments>(RESPONSE_FIELDS[8]) { reader ->
        Comments.invoke(reader)
      }!!

      PhotoWithComments(
          __typename = __typename,
          id = id,
          caption = caption,
          date = date,
          likeCount = likeCount,
          liked = liked,
          pet = pet,
          poster = poster,
          comments = comments
      )
    }

    fun Mapper(): ResponseFieldMapper<PhotoWithComments> = ResponseFieldMapper { invoke(it) }
  }
}
