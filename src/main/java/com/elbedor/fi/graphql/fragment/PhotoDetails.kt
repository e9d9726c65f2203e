/*
 * Maps a GraphQL "Photo" selection to Kotlin data objects and back, using the Apollo response
 * reader and writer. Each class pairs a private RESPONSE_FIELDS array with an invoke(reader) that
 * reads its fields in array order, and a marshaller() that writes them by the same indexes. Nested
 * objects are read by handing a nested reader to the child class's invoke, and written by passing
 * the child's marshaller to writeObject. Poster has no fields of its own beyond __typename and
 * holds one view per concrete user type, each chosen by a type condition. The array entries must
 * stay in step with the query text in FRAGMENT_DEFINITION.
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
 * Properties typed non-null match descriptors marked non-optional in RESPONSE_FIELDS, and the
 * nullable ones (caption, externalLink, pet) match those marked optional. __typename defaults to
 * "Photo" for objects built in code rather than read from a response.
 */
data class PhotoDetails(
  val __typename: String = "Photo",
  val id: String,
  val liked: Boolean,
  val likeCount: Int,
  val comments: Comments,
  val caption: String?,
  val date: Date,
  val image: Image,
  val externalLink: String?,
  val pet: Pet?,
  val poster: Poster
) : GraphqlFragment {
  /**
   * Each write uses the descriptor at the same index that invoke reads from, so reordering
   * RESPONSE_FIELDS changes both sides together. Nullable values are passed straight through, and
   * pet?.marshaller() hands null to writeObject when there is no pet.
   */
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
    writer.writeString(RESPONSE_FIELDS[0], __typename)
    // The cast only holds because index 1 was built with forCustomType; if the array order changes
    // so that a plain field sits here, the cast throws ClassCastException at write time.
    writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
    writer.writeBoolean(RESPONSE_FIELDS[2], liked)
    writer.writeInt(RESPONSE_FIELDS[3], likeCount)
    writer.writeObject(RESPONSE_FIELDS[4], comments.marshaller())
    writer.writeString(RESPONSE_FIELDS[5], caption)
    // Date is not a JSON scalar, so it goes through writeCustom under CustomType.DATETIME, and its
    // wire form comes from the custom type adapter for that type.
    writer.writeCustom(RESPONSE_FIELDS[6] as ResponseField.CustomTypeField, date)
    writer.writeObject(RESPONSE_FIELDS[7], image.marshaller())
    writer.writeString(RESPONSE_FIELDS[8], externalLink)
    writer.writeObject(RESPONSE_FIELDS[9], pet?.marshaller())
    writer.writeObject(RESPONSE_FIELDS[10], poster.marshaller())
  }

  companion object {
    /**
     * Query text spread into operations that select this fragment. Every selection here, including
     * the aliases thumbnail and name, needs a matching descriptor in the class that reads it, or
     * the reader looks up a key that is not in the response.
     */
    val FRAGMENT_DEFINITION: String = "fragment PhotoDetails on Photo {\n" +
        "  __typename\n" +
        "  id\n" +
        "  liked\n" +
        "  likeCount\n" +
        "  comments {\n" +
        "    __typename\n" +
        "    totalCount\n" +
        "  }\n" +
        "  caption\n" +
        "  date\n" +
        "  image {\n" +
        "    __typename\n" +
        "    id\n" +
        "    fullSize\n" +
        "    nearestResized(width: 800, height: 800)\n" +
        "    thumbnail: nearestResized(width: 200, height: 200)\n" +
        "  }\n" +
        "  externalLink\n" +
        "  pet {\n" +
        "    __typename\n" +
        "    id\n" +
        "    name\n" +
        "    homeCityState\n" +
        "  }\n" +
        "  poster {\n" +
        "    __typename\n" +
        "    ... on StrangerUser {\n" +
        "      id\n" +
        "      name: firstName\n" +
        "      profilePicture {\n" +
        "        __typename\n" +
        "        fullSize\n" +
        "      }\n" +
        "    }\n" +
        "    ... on ExternalUser {\n" +
        "      id\n" +
        "      name\n" +
        "      profilePicture {\n" +
        "        __typename\n" +
        "        fullSize\n" +
        "      }\n" +
        "    }\n" +
        "  }\n" +
        "}"

    /**
     * Each descriptor gives the response key, the schema field name, arguments, whether the field
     * is optional, and conditions. Only the response key is used to find the value in the returned
     * JSON.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forBoolean("liked", "liked", null, false, null),
        ResponseField.forInt("likeCount", "likeCount", null, false, null),
        ResponseField.forObject("comments", "comments", null, false, null),
        ResponseField.forString("caption", "caption", null, true, null),
        ResponseField.forCustomType("date", "date", null, false, CustomType.DATETIME, null),
        ResponseField.forObject("image", "image", null, false, null),
        ResponseField.forString("externalLink", "externalLink", null, true, null),
        ResponseField.forObject("pet", "pet", null, true, null),
        ResponseField.forObject("poster", "poster", null, false, null)
    )

    /**
     * Reads in array order and builds the object. Each !! throws NullPointerException when a
     * required field comes back null or missing, so for example a null likeCount makes the whole
     * PhotoDetails parse fail instead of producing a partial object.
     */
    operator fun invoke(reader: ResponseReader): PhotoDetails = reader.run {
      val __typename = readString(RESPONSE_FIELDS[0])!!
      val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
      val liked = readBoolean(RESPONSE_FIELDS[2])!!
      val likeCount = readInt(RESPONSE_FIELDS[3])!!
      // readObject gives the lambda a reader scoped to the nested "comments" object;
      // Comments(reader) resolves to the companion's invoke, not the constructor.
      val comments = readObject<Comments>(RESPONSE_FIELDS[4]) { reader ->
        Comments(reader)
      }!!
      val caption = readString(RESPONSE_FIELDS[5])
      val date = readCustomType<Date>(RESPONSE_FIELDS[6] as ResponseField.CustomTypeField)!!
      val image = readObject<Image>(RESPONSE_FIELDS[7]) { reader ->
        Image(reader)
      }!!
      val externalLink = readString(RESPONSE_FIELDS[8])
      // No !! here because the descriptor is optional; a null pet in the response yields pet =
      // null.
      val pet = readObject<Pet>(RESPONSE_FIELDS[9]) { reader ->
        Pet(reader)
      }
      val poster = readObject<Poster>(RESPONSE_FIELDS[10]) { reader ->
        Poster(reader)
      }!!
      PhotoDetails(__typename, id, liked, likeCount, comments, caption, date, image, externalLink,
          pet, poster)
    }

    /**
     * Wraps invoke in a ResponseFieldMapper for Apollo calls that take a mapper object instead of
     * a function.
     */
    fun Mapper(): ResponseFieldMapper<PhotoDetails> = ResponseFieldMapper.invoke<PhotoDetails> { reader ->
      PhotoDetails.invoke(reader)
    }
  }

  /**
   * Carries only the feed's totalCount, since the fragment selects no individual comments.
   */
  data class Comments(
    val __typename: String = "CommentFeed",
    val totalCount: Int
  ) {
    /**
     * Writes __typename then totalCount using the same indexes that invoke reads.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeInt(RESPONSE_FIELDS[1], totalCount)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forInt("totalCount", "totalCount", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Comments = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val totalCount = readInt(RESPONSE_FIELDS[1])!!
        Comments(__typename, totalCount)
      }

      fun Mapper(): ResponseFieldMapper<Comments> = ResponseFieldMapper.invoke<Comments> { reader ->
        Comments.invoke(reader)
      }
    }
  }

  /**
   * nearestResized and thumbnail both come from the schema field nearestResized, asked for at two
   * sizes; only fullSize may be null.
   */
  data class Image(
    val __typename: String = "Image",
    val id: String,
    val fullSize: String?,
    val nearestResized: String,
    val thumbnail: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeString(RESPONSE_FIELDS[2], fullSize)
      writer.writeString(RESPONSE_FIELDS[3], nearestResized)
      writer.writeString(RESPONSE_FIELDS[4], thumbnail)
    }

    companion object {
      /**
       * The last two entries share fieldName "nearestResized" but differ in response key, so the
       * 800 by 800 result is read from key "nearestResized" and the 200 by 200 one from key
       * "thumbnail". The width and height arguments are stored as strings.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
          ResponseField.forString("fullSize", "fullSize", null, true, null),
          ResponseField.forString("nearestResized", "nearestResized", mapOf<String, Any>(
              "width" to "800",
              "height" to "800"
          ), false, null),
          ResponseField.forString("thumbnail", "nearestResized", mapOf<String, Any>(
              "width" to "200",
              "height" to "200"
          ), false, null)
      )

      operator fun invoke(reader: ResponseReader): Image = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val fullSize = readString(RESPONSE_FIELDS[2])
        // Both resized URLs are required, so a null for either fails the Image parse and, through
        // the !! at image, the whole PhotoDetails parse.
        val nearestResized = readString(RESPONSE_FIELDS[3])!!
        val thumbnail = readString(RESPONSE_FIELDS[4])!!
        Image(__typename, id, fullSize, nearestResized, thumbnail)
      }

      fun Mapper(): ResponseFieldMapper<Image> = ResponseFieldMapper.invoke<Image> { reader ->
        Image.invoke(reader)
      }
    }
  }

  /**
   * __typename defaults to "StrangerPet"; name is required and homeCityState is optional.
   */
  data class Pet(
    val __typename: String = "StrangerPet",
    val id: String,
    val name: String,
    val homeCityState: String?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeString(RESPONSE_FIELDS[2], name)
      writer.writeString(RESPONSE_FIELDS[3], homeCityState)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
          ResponseField.forString("name", "name", null, false, null),
          ResponseField.forString("homeCityState", "homeCityState", null, true, null)
      )

      /**
       * Same read pattern as the other classes: required fields are forced with !!, and the
       * optional homeCityState is left nullable.
       */
      operator fun invoke(reader: ResponseReader): Pet = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val name = readString(RESPONSE_FIELDS[2])!!
        val homeCityState = readString(RESPONSE_FIELDS[3])
        Pet(__typename, id, name, homeCityState)
      }

      fun Mapper(): ResponseFieldMapper<Pet> = ResponseFieldMapper.invoke<Pet> { reader ->
        Pet.invoke(reader)
      }
    }
  }

  /**
   * Shared by the two poster views so either one can supply a marshaller through the same call.
   */
  interface PosterPhotoPoster {
    fun marshaller(): ResponseFieldMarshaller
  }

  /**
   * Picture shape used under the StrangerUser branch; ProfilePicture1 below has identical fields
   * and serves the ExternalUser branch.
   */
  data class ProfilePicture(
    val __typename: String = "Image",
    val fullSize: String?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeString(RESPONSE_FIELDS[1], fullSize)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("fullSize", "fullSize", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): ProfilePicture = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val fullSize = readString(RESPONSE_FIELDS[1])
        ProfilePicture(__typename, fullSize)
      }

      fun Mapper(): ResponseFieldMapper<ProfilePicture> = ResponseFieldMapper.invoke<ProfilePicture> {
          reader ->
        ProfilePicture.invoke(reader)
      }
    }
  }

  /**
   * View of the poster when it is a StrangerUser; profilePicture may be absent.
   */
  data class AsStrangerUser(
    val __typename: String = "StrangerUser",
    val id: String,
    val name: String,
    val profilePicture: ProfilePicture?
  ) : PosterPhotoPoster {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeString(RESPONSE_FIELDS[2], name)
      writer.writeObject(RESPONSE_FIELDS[3], profilePicture?.marshaller())
    }

    companion object {
      /**
       * The name descriptor has response key "name" but schema field "firstName", matching the
       * alias name: firstName in FRAGMENT_DEFINITION.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
          ResponseField.forString("name", "firstName", null, false, null),
          ResponseField.forObject("profilePicture", "profilePicture", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): AsStrangerUser = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        // Read under key "name" because of the alias; a null first name throws here.
        val name = readString(RESPONSE_FIELDS[2])!!
        val profilePicture = readObject<ProfilePicture>(RESPONSE_FIELDS[3]) { reader ->
          ProfilePicture(reader)
        }
        AsStrangerUser(__typename, id, name, profilePicture)
      }

      fun Mapper(): ResponseFieldMapper<AsStrangerUser> = ResponseFieldMapper.invoke<AsStrangerUser> {
          reader ->
        AsStrangerUser.invoke(reader)
      }
    }
  }

  /**
   * Same fields as ProfilePicture, read and written the same way, but reached only through
   * AsExternalUser.
   */
  data class ProfilePicture1(
    val __typename: String = "Image",
    val fullSize: String?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeString(RESPONSE_FIELDS[1], fullSize)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("fullSize", "fullSize", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): ProfilePicture1 = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val fullSize = readString(RESPONSE_FIELDS[1])
        ProfilePicture1(__typename, fullSize)
      }

      fun Mapper(): ResponseFieldMapper<ProfilePicture1> = ResponseFieldMapper.invoke<ProfilePicture1> {
          reader ->
        ProfilePicture1.invoke(reader)
      }
    }
  }

  /**
   * View of the poster when it is an ExternalUser; here name is read directly from the schema
   * field "name".
   */
  data class AsExternalUser(
    val __typename: String = "ExternalUser",
    val id: String,
    val name: String,
    val profilePicture: ProfilePicture1?
  ) : PosterPhotoPoster {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeString(RESPONSE_FIELDS[2], name)
      // A missing profile picture passes null to writeObject, as in AsStrangerUser.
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
          ProfilePicture1(reader)
        }
        AsExternalUser(__typename, id, name, profilePicture)
      }

      fun Mapper(): ResponseFieldMapper<AsExternalUser> = ResponseFieldMapper.invoke<AsExternalUser> {
          reader ->
        AsExternalUser.invoke(reader)
      }
    }
  }

  /**
   * A poster whose concrete type is neither StrangerUser nor ExternalUser keeps only its
   * __typename, with both views null.
   */
  data class Poster(
    val __typename: String = "PhotoPoster",
    val asStrangerUser: AsStrangerUser?,
    val asExternalUser: AsExternalUser?
  ) {
    /**
     * Writes __typename first, then one writeFragment call per view; a view that is null passes
     * null in place of a marshaller.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      var __asStrangerUser = asStrangerUser
      writer.writeFragment(__asStrangerUser?.marshaller())
      var __asExternalUser = asExternalUser
      writer.writeFragment(__asExternalUser?.marshaller())
    }

    companion object {
      /**
       * The two fragment entries differ only in their type condition. readFragment fills a view
       * only when the object's __typename is listed in that condition, otherwise it returns null.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forFragment("__typename", "__typename", listOf(
              ResponseField.Condition.typeCondition(arrayOf("StrangerUser"))
          )),
          ResponseField.forFragment("__typename", "__typename", listOf(
              ResponseField.Condition.typeCondition(arrayOf("ExternalUser"))
          ))
      )

      /**
       * Example: a poster with __typename "ExternalUser" gives asStrangerUser = null and a filled
       * asExternalUser. A poster of "StrangerUser" gives the reverse.
       */
      operator fun invoke(reader: ResponseReader): Poster = reader.run {
        // Read first and forced non-null, since the type conditions in the next two reads are
        // checked against this value.
        val __typename = readString(RESPONSE_FIELDS[0])!!
        var asStrangerUser = readFragment<AsStrangerUser>(RESPONSE_FIELDS[1]) { reader ->
          AsStrangerUser(reader)
        }
        var asExternalUser = readFragment<AsExternalUser>(RESPONSE_FIELDS[2]) { reader ->
          AsExternalUser(reader)
        }
        Poster(__typename, asStrangerUser, asExternalUser)
      }

      /**
       * Mapper for reading a Poster directly, delegating to invoke like the other nested classes.
       */
      fun Mapper(): ResponseFieldMapper<Poster> = ResponseFieldMapper.invoke<Poster> { reader ->
        Poster.invoke(reader)
      }
    }
  }
}
