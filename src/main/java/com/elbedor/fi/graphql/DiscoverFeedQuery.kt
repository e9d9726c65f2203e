/*
 * Defines the DiscoverFeed GraphQL query, which fetches the current user's discover feed with an
 * optional item limit and paging instruction, and turns the JSON reply into typed Kotlin objects.
 * Variables are sent only when their Input is defined. Parsing starts at Data.invoke and descends
 * through CurrentUser, DiscoverFeed, PageInfo and FeedItem; each class reads its fields from its
 * own RESPONSE_FIELDS array in index order. Each marshaller writes the same fields back in the
 * same order. Feed items are polymorphic: FeedItem keeps the shared fields, and the article or
 * photo variant is filled according to the item's __typename.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.elbedor.fi.graphql.fragment.ArticleDetails
import com.elbedor.fi.graphql.fragment.PageInfoDetails
import com.elbedor.fi.graphql.fragment.PhotoDetails
import com.elbedor.fi.graphql.type.CustomType
import com.elbedor.fi.graphql.type.PagingInstruction
import java.io.IOException
import java.util.Date
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Both inputs default to Input.absent(), so an unset variable is left out of the request entirely,
 * which is different from sending an explicit null; because this is a data class, two queries are
 * equal only when both inputs match.
 */
data class DiscoverFeedQuery(
	val limit: Input<Int> = Input.absent(), 
	val pagingInstruction: Input<PagingInstruction> = Input.absent()
) : Query<DiscoverFeedQuery.Data, DiscoverFeedQuery.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // Adds a key only when its Input is defined, so DiscoverFeedQuery(limit =
    // Input.fromNullable(20)) yields {"limit": 20} with no pagingInstruction key, while an Input
    // defined with a null value adds the key with a null value.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      if (this@DiscoverFeedQuery.limit.defined) {
        this["limit"] = this@DiscoverFeedQuery.limit.value
      }
      if (this@DiscoverFeedQuery.pagingInstruction.defined) {
        this["pagingInstruction"] = this@DiscoverFeedQuery.pagingInstruction.value
      }
    }

    // Uses the same defined checks as valueMap so the request body and the variable map list the
    // same keys.
    override fun marshaller(): InputFieldMarshaller {
      return InputFieldMarshaller.invoke { writer ->
        if (this@DiscoverFeedQuery.limit.defined) {
          writer.writeInt("limit", this@DiscoverFeedQuery.limit.value)
        }
        if (this@DiscoverFeedQuery.pagingInstruction.defined) {
          // When the defined value is null, the safe call passes a null marshaller, so the object
          // is written as null rather than skipped.
          writer.writeObject("pagingInstruction",
              this@DiscoverFeedQuery.pagingInstruction.value?.marshaller())
        }
      }
    }
  }

  /**
   * Returns the fixed OPERATION_ID constant from the companion; it does not depend on the
   * variables.
   */
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Data is both the raw and the wrapped result type, so no conversion is needed and the value is
   * returned unchanged.
   */
  @Suppress("UNCHECKED_CAST")
  override fun wrapData(data: Data?): Data? = data

  /**
   * Entry point the parser uses to build the result; everything below is read through Data.invoke.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
    Data.invoke(reader)
  }

  override fun variables(): Operation.Variables = variables

  /**
   * Parses the full response with the given scalar adapters, which convert the ID and DATETIME
   * custom scalars; the other three parse overloads all end up here.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into an okio Buffer so the BufferedSource overload can do the parsing.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * The false and true flags turn off automatic persisted queries and include the full query
   * document in the body.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  override fun composeRequestBody(): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

  /**
   * Lets the caller choose whether to use persisted queries and whether to send the document text.
   */
  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument,
      scalarTypeAdapters)

  /**
   * Root of the response; currentUser is non-nullable, so a reply without it fails while it is
   * being read.
   */
  data class Data(
    val currentUser: CurrentUser
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], currentUser.marshaller())
    }

    companion object {
      /**
       * Index 0 here must match the index used by invoke and marshaller; the false argument marks
       * the field as non-optional.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("currentUser", "currentUser", null, false, null)
      )

      /**
       * The !! throws a NullPointerException if the reply has no currentUser object.
       */
      operator fun invoke(reader: ResponseReader): Data = Data(
        currentUser = reader.readObject<CurrentUser>(RESPONSE_FIELDS[0]) { reader ->
          CurrentUser.invoke(reader)
        }!!
      )

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
        Data.invoke(reader)
      }
    }
  }

  /**
   * Holds the user fields; id is the ID custom scalar and is held as a String.
   */
  data class CurrentUser(
    val __typename: String = "User",
    val id: String,
    val discoverFeed: DiscoverFeed
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller.invoke { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        // The cast is needed because RESPONSE_FIELDS is typed as the base ResponseField, while
        // writeCustom needs the custom-type field that carries CustomType.ID.
        writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
        writer.writeObject(RESPONSE_FIELDS[2], discoverFeed.marshaller())
      }
    }

    companion object {
      /**
       * The discoverFeed arguments name the query variables limit and pagingInstruction instead of
       * holding literal values, so one field description works for every variable combination.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forObject("discoverFeed", "discoverFeed", mapOf("limit" to mapOf("kind" to "Variable", 
              "variableName" to "limit"), "pagingInstruction" to mapOf("kind" to "Variable", 
              "variableName" to "pagingInstruction")), false, null)
      )

      /**
       * Reads __typename, then id, then discoverFeed; a null in any of them throws because of the
       * !!.
       */
      operator fun invoke(reader: ResponseReader): CurrentUser = CurrentUser(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
        discoverFeed = reader.readObject<DiscoverFeed>(RESPONSE_FIELDS[2]) { reader ->
          DiscoverFeed.invoke(reader)
        }!!
      )

      fun Mapper(): ResponseFieldMapper<CurrentUser> = ResponseFieldMapper.invoke { reader ->
        CurrentUser.invoke(reader)
      }
    }
  }

  /**
   * Holds one page of the feed: the paging info plus the list of items.
   */
  data class DiscoverFeed(
    val __typename: String = "DiscoverFeed",
    val pageInfo: PageInfo,
    val feedItems: List<FeedItem>
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller.invoke { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        writer.writeObject(RESPONSE_FIELDS[1], pageInfo.marshaller())
        // Writes each item through its own marshaller; the list is declared with non-null
        // elements.
        writer.writeList(RESPONSE_FIELDS[2], feedItems) { value, listItemWriter ->
          value?.forEach { value ->
            listItemWriter.writeObject(value.marshaller())
          }
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("pageInfo", "pageInfo", null, false, null),
        ResponseField.forList("feedItems", "feedItems", null, false, null)
      )

      /**
       * Builds the page from pageInfo and feedItems; both must be present.
       */
      operator fun invoke(reader: ResponseReader): DiscoverFeed = DiscoverFeed(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        pageInfo = reader.readObject<PageInfo>(RESPONSE_FIELDS[1]) { reader ->
          PageInfo.invoke(reader)
        }!!,
        feedItems = reader.readList<FeedItem>(RESPONSE_FIELDS[2]) { reader ->
          reader.readObject<FeedItem> { reader ->
            FeedItem.invoke(reader)
          }
        }!!.map { it!! }
      )

      fun Mapper(): ResponseFieldMapper<DiscoverFeed> = ResponseFieldMapper.invoke { reader ->
        DiscoverFeed.invoke(reader)
      }
    }
  }

  /**
   * Wraps the paging info; its cursor and page flags sit inside Fragments.pageInfoDetails and are
   * not direct properties.
   */
  data class PageInfo(
    val __typename: String = "PageInfo",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller.invoke { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        // The fragment writes into the same writer, so its fields land in the same JSON object
        // beside __typename rather than in a nested one.
        fragments.marshaller().marshal(writer)
      }
    }

    data class Fragments(
      val pageInfoDetails: PageInfoDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller.invoke { writer ->
        
          writer.writeFragment(pageInfoDetails.marshaller())
        }
      }

      companion object {
        /**
         * A fragment field with no conditions, so the fragment is read for every PageInfo object.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(`reader`: ResponseReader): Fragments {
          
          // Reads PageInfoDetails from the same object the outer reader is on; the !! throws if
          // the fragment comes back null.
          val pageInfoDetails = reader.readFragment<PageInfoDetails>(RESPONSE_FIELDS[0]) { reader ->
            PageInfoDetails.invoke(reader)
          }!!
          return Fragments(pageInfoDetails)
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper.invoke { reader ->
          Fragments.invoke(reader)
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * Hands the same reader to Fragments.invoke, so the fragment reads fields of this pageInfo
       * object and not of a child object.
       */
      operator fun invoke(reader: ResponseReader): PageInfo = PageInfo(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        fragments = PageInfo.Fragments.invoke(reader)
      )

      fun Mapper(): ResponseFieldMapper<PageInfo> = ResponseFieldMapper.invoke { reader ->
        PageInfo.invoke(reader)
      }
    }
  }

  /**
   * At most one of the two variant properties is set, chosen by __typename: for
   * "DiscoverFeedPhotoItem" only asDiscoverFeedPhotoItem is filled, for "DiscoverFeedArticleItem"
   * only asDiscoverFeedArticleItem, and for any other type name both stay null.
   */
  data class FeedItem(
    val __typename: String = "DiscoverFeedItem",
    val id: String,
    val timestamp: Date,
    val asDiscoverFeedArticleItem: AsDiscoverFeedArticleItem?,
    val asDiscoverFeedPhotoItem: AsDiscoverFeedPhotoItem?
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller.invoke { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
        // timestamp is a Date and is written through the adapter for CustomType.DATETIME.
        writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, timestamp)
        // Writes whichever variant is present; a missing variant is passed as null.
        writer.writeFragment(asDiscoverFeedArticleItem?.marshaller())
        writer.writeFragment(asDiscoverFeedPhotoItem?.marshaller())
      }
    }

    companion object {
      /**
       * Indexes 3 and 4 are fragment fields with type conditions, so each one matches only items
       * whose __typename is named in its condition.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forCustomType("timestamp", "timestamp", null, false, CustomType.DATETIME,
            null),
        ResponseField.forFragment("__typename", "__typename",
              listOf(
                ResponseField.Condition.typeCondition(arrayOf("DiscoverFeedArticleItem"))
              )),
        ResponseField.forFragment("__typename", "__typename",
              listOf(
                ResponseField.Condition.typeCondition(arrayOf("DiscoverFeedPhotoItem"))
              ))
      )

      /**
       * The variant reads have no !!, so an item whose type does not meet a condition keeps that
       * property null instead of failing.
       */
      operator fun invoke(reader: ResponseReader): FeedItem = FeedItem(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
        timestamp = reader.readCustomType<Date>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)!!,
        asDiscoverFeedArticleItem = reader.readFragment<AsDiscoverFeedArticleItem>(RESPONSE_FIELDS[3]) { reader ->
          AsDiscoverFeedArticleItem.invoke(reader)
        },
        asDiscoverFeedPhotoItem = reader.readFragment<AsDiscoverFeedPhotoItem>(RESPONSE_FIELDS[4]) { reader ->
          AsDiscoverFeedPhotoItem.invoke(reader)
        }
      )

      fun Mapper(): ResponseFieldMapper<FeedItem> = ResponseFieldMapper.invoke { reader ->
        FeedItem.invoke(reader)
      }
    }
  }

  /**
   * Photo variant of a feed item; it reads id and timestamp again from the same object as
   * FeedItem, so the two copies hold the same values.
   */
  data class AsDiscoverFeedPhotoItem(
    val __typename: String = "DiscoverFeedPhotoItem",
    val id: String,
    val timestamp: Date,
    val photo: Photo
  ) : FeedItemDiscoverFeedItem {
    override fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller.invoke { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
        writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, timestamp)
        writer.writeObject(RESPONSE_FIELDS[3], photo.marshaller())
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forCustomType("timestamp", "timestamp", null, false, CustomType.DATETIME,
            null),
        ResponseField.forObject("photo", "photo", null, false, null)
      )

      /**
       * Every field here is required; a photo item without a photo throws at the !!.
       */
      operator fun invoke(reader: ResponseReader): AsDiscoverFeedPhotoItem = AsDiscoverFeedPhotoItem(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
        timestamp = reader.readCustomType<Date>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)!!,
        photo = reader.readObject<Photo>(RESPONSE_FIELDS[3]) { reader ->
          Photo.invoke(reader)
        }!!
      )

      fun Mapper(): ResponseFieldMapper<AsDiscoverFeedPhotoItem> = ResponseFieldMapper.invoke { reader ->
        AsDiscoverFeedPhotoItem.invoke(reader)
      }
    }
  }

  /**
   * Wraps a photo; its details sit inside Fragments.photoDetails.
   */
  data class Photo(
    val __typename: String = "Photo",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller.invoke { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        // Fragment fields are written flat into the same object, as in PageInfo.
        fragments.marshaller().marshal(writer)
      }
    }

    data class Fragments(
      val photoDetails: PhotoDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller.invoke { writer ->
        
          writer.writeFragment(photoDetails.marshaller())
        }
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(`reader`: ResponseReader): Fragments {
          
          // Unconditional fragment read, so it expects PhotoDetails on every photo; the !! throws
          // if it is null.
          val photoDetails = reader.readFragment<PhotoDetails>(RESPONSE_FIELDS[0]) { reader ->
            PhotoDetails.invoke(reader)
          }!!
          return Fragments(photoDetails)
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper.invoke { reader ->
          Fragments.invoke(reader)
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * Passes the same reader to Fragments.invoke so PhotoDetails reads this photo object.
       */
      operator fun invoke(reader: ResponseReader): Photo = Photo(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        fragments = Photo.Fragments.invoke(reader)
      )

      fun Mapper(): ResponseFieldMapper<Photo> = ResponseFieldMapper.invoke { reader ->
        Photo.invoke(reader)
      }
    }
  }

  /**
   * Article variant of a feed item; it repeats the shared id and timestamp and adds the required
   * article.
   */
  data class AsDiscoverFeedArticleItem(
    val __typename: String = "DiscoverFeedArticleItem",
    val id: String,
    val timestamp: Date,
    val article: Article
  ) : FeedItemDiscoverFeedItem {
    override fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller.invoke { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
        writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, timestamp)
        writer.writeObject(RESPONSE_FIELDS[3], article.marshaller())
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forCustomType("timestamp", "timestamp", null, false, CustomType.DATETIME,
            null),
        ResponseField.forObject("article", "article", null, false, null)
      )

      /**
       * Reads in RESPONSE_FIELDS order; a missing article throws at the !!.
       */
      operator fun invoke(reader: ResponseReader): AsDiscoverFeedArticleItem = AsDiscoverFeedArticleItem(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
        timestamp = reader.readCustomType<Date>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)!!,
        article = reader.readObject<Article>(RESPONSE_FIELDS[3]) { reader ->
          Article.invoke(reader)
        }!!
      )

      fun Mapper(): ResponseFieldMapper<AsDiscoverFeedArticleItem> = ResponseFieldMapper.invoke { reader ->
        AsDiscoverFeedArticleItem.invoke(reader)
      }
    }
  }

  /**
   * Wraps an article; its details sit inside Fragments.articleDetails.
   */
  data class Article(
    val __typename: String = "Article",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller.invoke { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        // Writes the article fragment flat into the same object, as the other wrappers do.
        fragments.marshaller().marshal(writer)
      }
    }

    data class Fragments(
      val articleDetails: ArticleDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller.invoke { writer ->
        
          writer.writeFragment(articleDetails.marshaller())
        }
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(`reader`: ResponseReader): Fragments {
          
          // Unconditional fragment read; the !! throws if ArticleDetails is null.
          val articleDetails = reader.readFragment<ArticleDetails>(RESPONSE_FIELDS[0]) { reader ->
            ArticleDetails.invoke(reader)
          }!!
          return Fragments(articleDetails)
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper.invoke { reader ->
          Fragments.invoke(reader)
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * Passes the same reader to Fragments.invoke so ArticleDetails reads this article object.
       */
      operator fun invoke(reader: ResponseReader): Article = Article(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        fragments = Article.Fragments.invoke(reader)
      )

      fun Mapper(): ResponseFieldMapper<Article> = ResponseFieldMapper.invoke { reader ->
        Article.invoke(reader)
      }
    }
  }

  /**
   * Common type of the two feed item variants, so either one can be marshalled without knowing
   * which it is.
   */
  interface FeedItemDiscoverFeedItem {
    fun marshaller(): ResponseFieldMarshaller
  }

  companion object {
    /**
     * Returned unchanged by operationId().
     */
    const val OPERATION_ID: String =
        "52f3826cd31ec90ea9f353ea364b235558909fdb065149d652922be1004aef4c"

    /**
     * Minified once when the companion is initialized. The selection set must keep the same shape
     * as the RESPONSE_FIELDS arrays above, and the fragment definitions appended after the query
     * are the ones the spreads name.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
      """
        query DiscoverFeed(${'$'}limit: Int, ${'$'}pagingInstruction: PagingInstruction) {
          currentUser {
            __typename
            id
            discoverFeed(limit: ${'$'}limit, pagingInstruction: ${'$'}pagingInstruction) {
              __typename
              pageInfo {
                __typename
                ...PageInfoDetails
              }
              feedItems {
                __typename
                id
                timestamp
                ... on DiscoverFeedArticleItem {
                  article {
                    __typename
                    ...ArticleDetails
                  }
                }
                ... on DiscoverFeedPhotoItem {
                  photo {
                    __typename
                    ...PhotoDetails
                  }
                }
              }
            }
          }
        }
        fragment PageInfoDetails on PageInfo {
          __typename
          startCursor
          endCursor
          hasNextPage
          hasPreviousPage
        }
        fragment ArticleDetails on Article {
          __typename
          id
          title
          url
          featureImageUrl
          liked
          likeCount
          excerpt
          slug
          html
          publishedAt
          primaryAuthor {
            __typename
            name
          }
        }
        fragment PhotoDetails on Photo {
          __typename
          id
          liked
          likeCount
          comments {
            __typename
            totalCount
          }
          caption
          date
          image {
            __typename
            id
            fullSize
            nearestResized(width: 800, height: 800)
            thumbnail: nearestResized(width: 200, height: 200)
          }
          externalLink
          pet {
            __typename
            id
            name
            homeCityState
          }
          poster {
            __typename
            ... on StrangerUser {
              id
              name: firstName
              profilePicture {
                __typename
                fullSize
              }
            }
            ... on ExternalUser {
              id
              name
              profilePicture {
                __typename
                fullSize
              }
            }
          }
        }
      """.trimIndent()
    )

    /**
     * Returns the same name that the query document declares after the query keyword.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "DiscoverFeed"
    }
  }
}
