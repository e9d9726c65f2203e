/*
 * Reads one GraphQL photo result from a ResponseReader into a tree of data classes: who posted it,
 * the pet's first photo image, and a list of comments. In every companion, RESPONSE_FIELDS
 * describes the fields, and invoke reads them by index in that order, passing each nested value to
 * the child class's invoke through readObject, readFragment or readList. Mapper wraps invoke as a
 * ResponseFieldMapper. Only Item, its Fragments and Comments have a marshaller for writing back
 * out. Required values are forced with !!, so a response that lacks one throws instead of giving a
 * partial object.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader

/**
 * Root of the tree; poster, pet and comments are nullable because their fields are declared with
 * the optional flag set to true.
 */
data class PhotoWithComments(
  val __typename: String,
  val poster: Poster?,
  val pet: Pet?,
  val comments: Comments?
) {
  /**
   * Holds only the typename; AsStrangerUser uses it, while AsExternalUser uses the same-shaped but
   * distinct ProfilePicture1.
   */
  data class ProfilePicture(
    val __typename: String
  ) {
    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): ProfilePicture = reader.run {
        // __typename is declared non-optional, so a null read throws NullPointerException here.
        val __typename = readString(RESPONSE_FIELDS[0])!!
        ProfilePicture(__typename)
      }

      fun Mapper(): ResponseFieldMapper<ProfilePicture> = ResponseFieldMapper.invoke { invoke(it) }
    }
  }

  /**
   * Filled only when the poster matches the ExternalUser type condition.
   */
  data class AsExternalUser(
    val __typename: String,
    val profilePicture: ProfilePicture1?
  ) {
    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("profilePicture", "profilePicture", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): AsExternalUser = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // readObject gives null without calling the lambda when profilePicture is absent or null.
        val profilePicture = readObject<ProfilePicture1>(RESPONSE_FIELDS[1]) { reader ->
          ProfilePicture1.invoke(reader)
        }
        AsExternalUser(__typename, profilePicture)
      }

      fun Mapper(): ResponseFieldMapper<AsExternalUser> = ResponseFieldMapper.invoke { invoke(it) }
    }
  }

  data class ProfilePicture1(
    val __typename: String
  ) {
    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): ProfilePicture1 = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        ProfilePicture1(__typename)
      }

      fun Mapper(): ResponseFieldMapper<ProfilePicture1> = ResponseFieldMapper.invoke { invoke(it) }
    }
  }

  /**
   * Filled only when the poster matches the StrangerUser type condition.
   */
  data class AsStrangerUser(
    val __typename: String,
    val profilePicture: ProfilePicture?
  ) {
    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("profilePicture", "profilePicture", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): AsStrangerUser = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val profilePicture = readObject<ProfilePicture>(RESPONSE_FIELDS[1]) { reader ->
          ProfilePicture.invoke(reader)
        }
        AsStrangerUser(__typename, profilePicture)
      }

      fun Mapper(): ResponseFieldMapper<AsStrangerUser> = ResponseFieldMapper.invoke { invoke(it) }
    }
  }

  /**
   * Holds one nullable branch for each type condition. A poster whose typename matches neither
   * condition has both branches null.
   */
  data class Poster(
    val __typename: String,
    val asExternalUser: AsExternalUser?,
    val asStrangerUser: AsStrangerUser?
  ) {
    companion object {
      // Inline fragments are only read when the poster's type matches
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forFragment("__typename", "__typename", listOf(
              ResponseField.Condition.typeCondition(arrayOf("ExternalUser"))
          )),
          ResponseField.forFragment("__typename", "__typename", listOf(
              ResponseField.Condition.typeCondition(arrayOf("StrangerUser"))
          ))
      )

      operator fun invoke(reader: ResponseReader): Poster = reader.run {
        // __typename is read before the fragments so that the type conditions in the next two
        // fields can be checked against it.
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // readFragment gives null when the type condition does not match, so that branch is left
        // empty.
        val asExternalUser = readFragment<AsExternalUser>(RESPONSE_FIELDS[1]) { reader ->
          AsExternalUser.invoke(reader)
        }
        val asStrangerUser = readFragment<AsStrangerUser>(RESPONSE_FIELDS[2]) { reader ->
          AsStrangerUser.invoke(reader)
        }
        Poster(__typename, asExternalUser, asStrangerUser)
      }

      fun Mapper(): ResponseFieldMapper<Poster> = ResponseFieldMapper.invoke { invoke(it) }
    }
  }

  /**
   * One comment entry. Apart from __typename, its data comes from the PhotoComment fragment held
   * in Fragments.
   */
  data class Item(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Item.__typename)
      // The fragment writes into the same writer as the typename, so both end up at the same level
      // in the output.
      this@Item.fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val photoComment: PhotoComment
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(this@Fragments.photoComment.marshaller())
      }

      companion object {
        /**
         * forFragment with null conditions attaches no type condition, so the fragment is expected
         * in every item.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          // The !! enforces that expectation: an item where PhotoComment reads as null throws.
          val photoComment = readFragment<PhotoComment>(RESPONSE_FIELDS[0]) { reader ->
            PhotoComment.invoke(reader)
          }!!
          Fragments(photoComment)
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper.invoke { invoke(it) }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Item = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // Fragments reads from the same reader rather than a nested object, because fragment
        // fields sit beside __typename in the item.
        val fragments = Fragments.invoke(reader)
        Item(__typename, fragments)
      }

      fun Mapper(): ResponseFieldMapper<Item> = ResponseFieldMapper.invoke { invoke(it) }
    }
  }

  /**
   * Wraps the comment list. items may be null, but when present it never contains null entries.
   */
  data class Comments(
    val __typename: String,
    val items: List<Item>?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Comments.__typename)
      // A null items value reaches the lambda as null, and list?.forEach then writes no elements.
      writer.writeList(RESPONSE_FIELDS[1], this@Comments.items) { list, listItemWriter ->
        list?.forEach { obj -> listItemWriter.writeObject(obj.marshaller()) }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forList("items", "items", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): Comments = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // Each element is read as an Item object. The ?.map keeps a null list as null, but a null
        // element throws; for example, [item, null] fails on the second entry.
        val items = readList<Item>(RESPONSE_FIELDS[1]) { reader ->
          reader.readObject<Item> { reader -> Item.invoke(reader) }
        }?.map { it!! }
        Comments(__typename, items)
      }

      fun Mapper(): ResponseFieldMapper<Comments> = ResponseFieldMapper.invoke { invoke(it) }
    }
  }

  /**
   * Holds only the image's typename.
   */
  data class Image(
    val __typename: String
  ) {
    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Image = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        Image(__typename)
      }

      fun Mapper(): ResponseFieldMapper<Image> = ResponseFieldMapper.invoke { invoke(it) }
    }
  }

  /**
   * The first photo of the pet; its image is optional and read as null when absent.
   */
  data class First(
    val __typename: String,
    val image: Image?
  ) {
    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("image", "image", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): First = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val image = readObject<Image>(RESPONSE_FIELDS[1]) { reader -> Image.invoke(reader) }
        First(__typename, image)
      }

      fun Mapper(): ResponseFieldMapper<First> = ResponseFieldMapper.invoke { invoke(it) }
    }
  }

  /**
   * Holds the pet's photos connection, and only its first entry is read.
   */
  data class Photos(
    val __typename: String,
    val first: First?
  ) {
    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("first", "first", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): Photos = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val first = readObject<First>(RESPONSE_FIELDS[1]) { reader -> First.invoke(reader) }
        Photos(__typename, first)
      }

      fun Mapper(): ResponseFieldMapper<Photos> = ResponseFieldMapper.invoke { invoke(it) }
    }
  }

  /**
   * The path to an image is pet.photos.first.image. Any null link along the way leaves the rest
   * unread.
   */
  data class Pet(
    val __typename: String,
    val photos: Photos?
  ) {
    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("photos", "photos", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): Pet = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val photos = readObject<Photos>(RESPONSE_FIELDS[1]) { reader -> Photos.invoke(reader) }
        Pet(__typename, photos)
      }

      fun Mapper(): ResponseFieldMapper<Pet> = ResponseFieldMapper.invoke { invoke(it) }
    }
  }

  companion object {
    /**
     * Indices 0 to 3 must line up with the reads in invoke below; reordering this array without
     * changing those indices would read the wrong fields.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("poster", "poster", null, true, null),
        ResponseField.forObject("pet", "pet", null, true, null),
        ResponseField.forObject("comments", "comments", null, true, null)
    )

    /**
     * Reads the root fields in array order, passing each nested object to its class's invoke.
     */
    operator fun invoke(reader: ResponseReader): PhotoWithComments = reader.run {
      val __typename = readString(RESPONSE_FIELDS[0])!!
      val poster = readObject<Poster>(RESPONSE_FIELDS[1]) { reader -> Poster.invoke(reader) }
      val pet = readObject<Pet>(RESPONSE_FIELDS[2]) { reader -> Pet.invoke(reader) }
      val comments = readObject<Comments>(RESPONSE_FIELDS[3]) { reader -> Comments.invoke(reader) }
      PhotoWithComments(__typename, poster, pet, comments)
    }

    /**
     * Hands this class's invoke to the reading code as a ResponseFieldMapper.
     */
    fun Mapper(): ResponseFieldMapper<PhotoWithComments> = ResponseFieldMapper.invoke { invoke(it) }
  }
}
