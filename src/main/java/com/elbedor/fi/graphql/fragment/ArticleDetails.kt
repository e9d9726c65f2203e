/*
 * Converts the ArticleDetails GraphQL fragment between response data and a Kotlin data class, in
 * both directions. The RESPONSE_FIELDS descriptor array fixes each field's name, type, optionality
 * and index. invoke reads the fields by those indices to build an instance, and marshaller writes
 * them back by the same indices. The nested PrimaryAuthor class repeats this pattern with its own
 * private two-entry array, and FRAGMENT_DEFINITION holds the selection text these fields mirror.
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
 * Each property whose Kotlin type is non-null is read with !! in invoke, so a null in the response
 * for that field throws a NullPointerException rather than producing an instance.
 */
data class ArticleDetails(
  val __typename: String = "Article",
  val id: String,
  val title: String,
  val url: String,
  val featureImageUrl: String?,
  val liked: Boolean,
  val likeCount: Int,
  val excerpt: String?,
  val slug: String,
  val html: String,
  val publishedAt: Date?,
  val primaryAuthor: PrimaryAuthor
) : GraphqlFragment {
  override fun marshaller(): ResponseFieldMarshaller {
    // Each write pairs a RESPONSE_FIELDS index with a property, so reordering the array without
    // changing these indices would write values under the wrong field names.
    return ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The cast to CustomTypeField holds because index 1 is built with forCustomType; the same
      // applies to index 10 below.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeString(RESPONSE_FIELDS[2], title)
      writer.writeString(RESPONSE_FIELDS[3], url)
      writer.writeString(RESPONSE_FIELDS[4], featureImageUrl)
      writer.writeBoolean(RESPONSE_FIELDS[5], liked)
      writer.writeInt(RESPONSE_FIELDS[6], likeCount)
      writer.writeString(RESPONSE_FIELDS[7], excerpt)
      writer.writeString(RESPONSE_FIELDS[8], slug)
      writer.writeString(RESPONSE_FIELDS[9], html)
      writer.writeCustom(RESPONSE_FIELDS[10] as ResponseField.CustomTypeField, publishedAt)
      // The nested object is written through PrimaryAuthor's own marshaller, whose indices refer
      // to its private array and not to the outer one.
      writer.writeObject(RESPONSE_FIELDS[11], primaryAuthor.marshaller())
    }
  }

  data class PrimaryAuthor(
    val __typename: String = "ArticleAuthor",
    val name: String
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller.invoke { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        writer.writeString(RESPONSE_FIELDS[1], name)
      }
    }

    companion object {
      /**
       * Inside PrimaryAuthor this array shadows the outer RESPONSE_FIELDS, so index 0 is
       * __typename and index 1 is name.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("name", "name", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): PrimaryAuthor {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val name = reader.readString(RESPONSE_FIELDS[1])!!
        return PrimaryAuthor(
          __typename,
          name
        )
      }

      fun Mapper(): ResponseFieldMapper<PrimaryAuthor> {
        // Mapper wraps invoke so the library can call it with a ResponseReader.
        return ResponseFieldMapper { invoke(it) }
      }
    }
  }

  companion object {
    /**
     * trimMargin removes the leading whitespace and the "|" on each line, leaving indented GraphQL
     * text whose selections follow the order of RESPONSE_FIELDS.
     */
    val FRAGMENT_DEFINITION: String = """fragment ArticleDetails on Article {
        |  __typename
        |  id
        |  title
        |  url
        |  featureImageUrl
        |  liked
        |  likeCount
        |  excerpt
        |  slug
        |  html
        |  publishedAt
        |  primaryAuthor {
        |    __typename
        |    name
        |  }
        |}""".trimMargin()

    /**
     * The fourth argument marks a field as optional. It is true only for featureImageUrl, excerpt
     * and publishedAt, which are exactly the three reads in invoke that skip !!.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
      ResponseField.forString("title", "title", null, false, null),
      ResponseField.forString("url", "url", null, false, null),
      ResponseField.forString("featureImageUrl", "featureImageUrl", null, true, null),
      ResponseField.forBoolean("liked", "liked", null, false, null),
      ResponseField.forInt("likeCount", "likeCount", null, false, null),
      ResponseField.forString("excerpt", "excerpt", null, true, null),
      ResponseField.forString("slug", "slug", null, false, null),
      ResponseField.forString("html", "html", null, false, null),
      ResponseField.forCustomType("publishedAt", "publishedAt", null, true, CustomType.DATETIME, null),
      ResponseField.forObject("primaryAuthor", "primaryAuthor", null, false, null)
    )

    operator fun invoke(reader: ResponseReader): ArticleDetails {
      val __typename = reader.readString(RESPONSE_FIELDS[0])!!
      val id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
      val title = reader.readString(RESPONSE_FIELDS[2])!!
      val url = reader.readString(RESPONSE_FIELDS[3])!!
      val featureImageUrl = reader.readString(RESPONSE_FIELDS[4])
      val liked = reader.readBoolean(RESPONSE_FIELDS[5])!!
      val likeCount = reader.readInt(RESPONSE_FIELDS[6])!!
      val excerpt = reader.readString(RESPONSE_FIELDS[7])
      val slug = reader.readString(RESPONSE_FIELDS[8])!!
      val html = reader.readString(RESPONSE_FIELDS[9])!!
      val publishedAt = reader.readCustomType<Date>(RESPONSE_FIELDS[10] as ResponseField.CustomTypeField)
      // readObject passes a reader scoped to the primaryAuthor object, and the lambda parameter
      // shadows the outer reader. A missing author fails at the trailing !!.
      val primaryAuthor = reader.readObject<PrimaryAuthor>(RESPONSE_FIELDS[11]) { reader ->
        PrimaryAuthor(reader)
      }!!
      return ArticleDetails(
        __typename,
        id,
        title,
        url,
        featureImageUrl,
        liked,
        likeCount,
        excerpt,
        slug,
        html,
        publishedAt,
        primaryAuthor
      )
    }

    /**
     * Mapper wraps invoke so that callers can obtain a ResponseFieldMapper for this fragment.
     */
    fun Mapper(): ResponseFieldMapper<ArticleDetails> {
      return ResponseFieldMapper { invoke(it) }
    }
  }
}
