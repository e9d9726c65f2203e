/*
 * Fetches one page of the current user's notification feed and turns the reply into a tree of
 * Kotlin objects. The tree holds the user, the page's paging info, and a list of feed items whose
 * extra fields depend on each item's concrete type. Both variables are optional Inputs, and only
 * those marked defined reach the request. parse hands the reply to Data.invoke, which descends
 * through CurrentUser and NotificationFeed to PageInfo and each FeedItem. Each FeedItem tries six
 * type-conditioned fragments and fills the one As… field whose type matches. Nested pets,
 * strangers, photos, comments and walks are thin wrappers that keep __typename and hand the rest
 * of their fields to shared fragment classes through a Fragments holder.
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
import com.elbedor.fi.graphql.fragment.MiniComment
import com.elbedor.fi.graphql.fragment.MiniPet
import com.elbedor.fi.graphql.fragment.MiniPhoto
import com.elbedor.fi.graphql.fragment.MiniStrangerPet
import com.elbedor.fi.graphql.fragment.PageInfoDetails
import com.elbedor.fi.graphql.fragment.StrangerWalk
import com.elbedor.fi.graphql.type.CustomType
import com.elbedor.fi.graphql.type.PagingInstruction
import java.io.IOException
import java.util.Date
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Both parameters default to absent, so NotificationFeedQuery() sends no variables at all.
 */
data class NotificationFeedQuery(
  val limit: Input<Int> = Input.absent(),
  val pagingInstruction: Input<PagingInstruction> = Input.absent()
) : Query<NotificationFeedQuery.Data, NotificationFeedQuery.Data, Operation.Variables> {
  /**
   * Kept out of Java serialization of the query. Equality already ignores it, because only limit
   * and pagingInstruction are constructor properties.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // The defined check separates three cases. An absent Input keeps its key out of the map, a
    // defined Input holding null puts an explicit null, and a defined value is put as is. For
    // example, limit defined as 20 with pagingInstruction absent gives {"limit": 20}.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      if (this@NotificationFeedQuery.limit.defined) {
        this["limit"] = this@NotificationFeedQuery.limit.value
      }
      if (this@NotificationFeedQuery.pagingInstruction.defined) {
        this["pagingInstruction"] = this@NotificationFeedQuery.pagingInstruction.value
      }
    }

    // Mirrors valueMap for the request body. A defined pagingInstruction holding null reaches
    // writeObject as null through the safe call, while a non-null one is written by its own
    // marshaller.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      if (this@NotificationFeedQuery.limit.defined) {
        // limit.value is null when limit was defined as null, and that null is passed on to
        // writeInt.
        writer.writeInt("limit", this@NotificationFeedQuery.limit.value)
      }
      if (this@NotificationFeedQuery.pagingInstruction.defined) {
        writer.writeObject("pagingInstruction", this@NotificationFeedQuery.pagingInstruction.value?.marshaller())
      }
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Returns the same object on every call. Its map and marshaller are rebuilt from the properties
   * each time they are asked for.
   */
  override fun variables(): Operation.Variables = variables

  /**
   * The parser calls this with a reader on the reply's data object.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
    Data.invoke(reader)
  }

  /**
   * Raw and wrapped data share the Data type, so nothing is wrapped.
   */
  override fun wrapData(data: Data?): Data? = data

  /**
   * All parse overloads funnel here. ID and DATETIME values reach readCustomType through the
   * adapters passed in, which are ScalarTypeAdapters.DEFAULT unless the caller supplies others.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * The short forms ask for the full query text without persisted-query handling; only the
   * three-argument form changes that.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  override fun composeRequestBody(): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument,
      scalarTypeAdapters)

  /**
   * currentUser is non-null both here and in RESPONSE_FIELDS, so a reply without a user cannot
   * produce a Data.
   */
  data class Data(
    val currentUser: CurrentUser
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], currentUser.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("currentUser", "currentUser", null, false, null)
      )

      /**
       * readObject returns null when currentUser is null in the reply. The !! then throws a
       * NullPointerException, which aborts parsing of the whole page.
       */
      operator fun invoke(reader: ResponseReader): Data = Data(
        currentUser = reader.readObject<CurrentUser>(RESPONSE_FIELDS[0]) { reader ->
          CurrentUser.invoke(reader)
        }!!
      )

      /**
       * Exposes invoke as a ResponseFieldMapper for mapping a Data on its own.
       */
      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
        Data.invoke(reader)
      }
    }
  }

  /**
   * Pairs the user's id with the feed page requested for that user.
   */
  data class CurrentUser(
    val __typename: String = "User",
    val id: String,
    val notificationFeed: NotificationFeed
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeObject(RESPONSE_FIELDS[2], notificationFeed.marshaller())
    }

    companion object {
      /**
       * The Variable references in notificationFeed's argument map name keys that valueMap() holds
       * only when the matching Input was defined.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forObject("notificationFeed", "notificationFeed", mapOf<String, Any?>(
            "limit" to mapOf<String, Any?>("kind" to "Variable", "variableName" to "limit"),
            "pagingInstruction" to mapOf<String, Any?>("kind" to "Variable", "variableName" to "pagingInstruction")), false, null)
      )

      /**
       * id is read through the ID adapter as a String. __typename, id and notificationFeed are
       * each forced with !!, so any null fails the parse.
       */
      operator fun invoke(reader: ResponseReader): CurrentUser = CurrentUser(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
        notificationFeed = reader.readObject<NotificationFeed>(RESPONSE_FIELDS[2]) { reader ->
          NotificationFeed.invoke(reader)
        }!!
      )

      fun Mapper(): ResponseFieldMapper<CurrentUser> = ResponseFieldMapper.invoke { reader ->
        CurrentUser.invoke(reader)
      }
    }
  }

  /**
   * One page of the feed: pageInfo for paging, and feedItems for the entries in reply order.
   */
  data class NotificationFeed(
    val __typename: String = "NotificationFeed",
    val pageInfo: PageInfo,
    val feedItems: List<FeedItem>
  ) {
    /**
     * Writes the list one item at a time through each FeedItem's own marshaller, keeping the order
     * of feedItems.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeObject(RESPONSE_FIELDS[1], pageInfo.marshaller())
      writer.writeList(RESPONSE_FIELDS[2], feedItems) { value, listItemWriter ->
        value?.forEach { value ->
          listItemWriter.writeObject(value.marshaller())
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
       * Every list element goes through readObject and FeedItem.invoke. The !! rejects a null list
       * and map { it!! } rejects any null element, so one null entry fails the page. An empty list
       * yields an empty feedItems.
       */
      operator fun invoke(reader: ResponseReader): NotificationFeed = NotificationFeed(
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

      fun Mapper(): ResponseFieldMapper<NotificationFeed> = ResponseFieldMapper.invoke { reader ->
        NotificationFeed.invoke(reader)
      }
    }
  }

  /**
   * Paging metadata. Every field besides __typename lives in the PageInfoDetails fragment.
   */
  data class PageInfo(
    val __typename: String = "PageInfo",
    val fragments: Fragments
  ) {
    /**
     * Writes __typename, then lets Fragments write the fragment's fields into the same writer.
     * Those fields therefore sit beside __typename in one object, not in a nested one.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    /**
     * Holds the PageInfoDetails spread; the fragment class parses and writes its own content.
     */
    data class Fragments(
      val pageInfoDetails: PageInfoDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(pageInfoDetails.marshaller())
      }

      companion object {
        /**
         * forFragment with null conditions has no type condition, so the fragment is read for
         * every pageInfo object.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * Uses the reader of the pageInfo object itself, so the fragment finds its fields at that
         * level. The !! turns a null fragment result into a NullPointerException.
         */
        operator fun invoke(reader: ResponseReader): Fragments = Fragments(
          pageInfoDetails = reader.readFragment<PageInfoDetails>(RESPONSE_FIELDS[0]) { reader ->
            PageInfoDetails.invoke(reader)
          }!!
        )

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
       * Passes the reader straight to Fragments.invoke instead of going through readObject,
       * because the fragment's fields are siblings of __typename, not a child object.
       */
      operator fun invoke(reader: ResponseReader): PageInfo = PageInfo(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        fragments = Fragments.invoke(reader)
      )

      fun Mapper(): ResponseFieldMapper<PageInfo> = ResponseFieldMapper.invoke { reader ->
        PageInfo.invoke(reader)
      }
    }
  }

  /**
   * One feed entry. __typename, id and timestamp are common to all entries, and the six As… fields
   * hold the type-specific part. At most one of them is set for an item, because each condition
   * names a different type and an item has one __typename.
   */
  data class FeedItem(
    val __typename: String = "NotificationFeedItem",
    val id: String,
    val timestamp: Date,
    val asNotificationFeedFiNewsItem: AsNotificationFeedFiNewsItem?,
    val asNotificationFeedFollowedPetPhotoAddedItem: AsNotificationFeedFollowedPetPhotoAddedItem?,
    val asNotificationFeedPetFollowedItem: AsNotificationFeedPetFollowedItem?,
    val asNotificationFeedPhotoCommentItem: AsNotificationFeedPhotoCommentItem?,
    val asNotificationFeedPhotoLikedItem: AsNotificationFeedPhotoLikedItem?,
    val asNotificationFeedWalkClappedItem: AsNotificationFeedWalkClappedItem?
  ) {
    /**
     * Writes id and timestamp through custom scalar adapters, then offers each As… marshaller to
     * writeFragment. Only the variant that was parsed has a non-null marshaller.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, timestamp)
      writer.writeFragment(asNotificationFeedFiNewsItem?.marshaller())
      writer.writeFragment(asNotificationFeedFollowedPetPhotoAddedItem?.marshaller())
      writer.writeFragment(asNotificationFeedPetFollowedItem?.marshaller())
      writer.writeFragment(asNotificationFeedPhotoCommentItem?.marshaller())
      writer.writeFragment(asNotificationFeedPhotoLikedItem?.marshaller())
      writer.writeFragment(asNotificationFeedWalkClappedItem?.marshaller())
    }

    companion object {
      /**
       * Indexes 3 to 8 are type-conditioned fragments, one per concrete item type, in the same
       * order as the As… properties. invoke reads index 3 into asNotificationFeedFiNewsItem and
       * continues in order up to index 8.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forCustomType("timestamp", "timestamp", null, false, CustomType.DATETIME, null),
        ResponseField.forFragment("__typename", "__typename", listOf(
            ResponseField.Condition.typeCondition(arrayOf("NotificationFeedFiNewsItem"))
            )),
        ResponseField.forFragment("__typename", "__typename", listOf(
            ResponseField.Condition.typeCondition(arrayOf("NotificationFeedFollowedPetPhotoAddedItem"))
            )),
        ResponseField.forFragment("__typename", "__typename", listOf(
            ResponseField.Condition.typeCondition(arrayOf("NotificationFeedPetFollowedItem"))
            )),
        ResponseField.forFragment("__typename", "__typename", listOf(
            ResponseField.Condition.typeCondition(arrayOf("NotificationFeedPhotoCommentItem"))
            )),
        ResponseField.forFragment("__typename", "__typename", listOf(
            ResponseField.Condition.typeCondition(arrayOf("NotificationFeedPhotoLikedItem"))
            )),
        ResponseField.forFragment("__typename", "__typename", listOf(
            ResponseField.Condition.typeCondition(arrayOf("NotificationFeedWalkClappedItem"))
            ))
      )

      /**
       * Trace: an item with __typename "NotificationFeedPhotoLikedItem" fails the conditions at
       * indexes 3 to 6 and 8, so those five fields stay null. Only index 7 runs
       * AsNotificationFeedPhotoLikedItem.invoke. An item whose type matches none of the six keeps
       * every As… field null but still has its id and timestamp.
       */
      operator fun invoke(reader: ResponseReader): FeedItem = FeedItem(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
        timestamp = reader.readCustomType<Date>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)!!,
        asNotificationFeedFiNewsItem = reader.readFragment<AsNotificationFeedFiNewsItem>(RESPONSE_FIELDS[3]) { reader ->
          AsNotificationFeedFiNewsItem.invoke(reader)
        },
        asNotificationFeedFollowedPetPhotoAddedItem = reader.readFragment<AsNotificationFeedFollowedPetPhotoAddedItem>(RESPONSE_FIELDS[4]) { reader ->
          AsNotificationFeedFollowedPetPhotoAddedItem.invoke(reader)
        },
        asNotificationFeedPetFollowedItem = reader.readFragment<AsNotificationFeedPetFollowedItem>(RESPONSE_FIELDS[5]) { reader ->
          AsNotificationFeedPetFollowedItem.invoke(reader)
        },
        asNotificationFeedPhotoCommentItem = reader.readFragment<AsNotificationFeedPhotoCommentItem>(RESPONSE_FIELDS[6]) { reader ->
          AsNotificationFeedPhotoCommentItem.invoke(reader)
        },
        asNotificationFeedPhotoLikedItem = reader.readFragment<AsNotificationFeedPhotoLikedItem>(RESPONSE_FIELDS[7]) { reader ->
          AsNotificationFeedPhotoLikedItem.invoke(reader)
        },
        asNotificationFeedWalkClappedItem = reader.readFragment<AsNotificationFeedWalkClappedItem>(RESPONSE_FIELDS[8]) { reader ->
          AsNotificationFeedWalkClappedItem.invoke(reader)
        }
      )

      /**
       * Wraps invoke as a ResponseFieldMapper for mapping a single item.
       */
      fun Mapper(): ResponseFieldMapper<FeedItem> = ResponseFieldMapper.invoke { reader ->
        FeedItem.invoke(reader)
      }
    }
  }

  /**
   * The news variant. It re-reads __typename, id and timestamp from the item's own object, so
   * these repeat the values already on the enclosing FeedItem.
   */
  data class AsNotificationFeedFiNewsItem(
    val __typename: String = "NotificationFeedFiNewsItem",
    val id: String,
    val timestamp: Date,
    val fiNewsNotification: FiNewsNotification
  ) : FeedItemNotificationFeedItem {
    /**
     * Overrides marshaller, the only member FeedItemNotificationFeedItem declares.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, timestamp)
      writer.writeObject(RESPONSE_FIELDS[3], fiNewsNotification.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forCustomType("timestamp", "timestamp", null, false, CustomType.DATETIME, null),
        ResponseField.forObject("fiNewsNotification", "fiNewsNotification", null, false, null)
      )

      /**
       * fiNewsNotification is forced with !!, so a news item whose notification is null fails the
       * parse.
       */
      operator fun invoke(reader: ResponseReader): AsNotificationFeedFiNewsItem = AsNotificationFeedFiNewsItem(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
        timestamp = reader.readCustomType<Date>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)!!,
        fiNewsNotification = reader.readObject<FiNewsNotification>(RESPONSE_FIELDS[3]) { reader ->
          FiNewsNotification.invoke(reader)
        }!!
      )

      fun Mapper(): ResponseFieldMapper<AsNotificationFeedFiNewsItem> = ResponseFieldMapper.invoke { reader ->
        AsNotificationFeedFiNewsItem.invoke(reader)
      }
    }
  }

  /**
   * Only featureImageUrl may be null. title, url and publishedAt are required by both
   * RESPONSE_FIELDS and invoke.
   */
  data class FiNewsNotification(
    val __typename: String = "FiNewsNotification",
    val featureImageUrl: String?,
    val title: String,
    val url: String,
    val publishedAt: Date
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeString(RESPONSE_FIELDS[1], featureImageUrl)
      writer.writeString(RESPONSE_FIELDS[2], title)
      writer.writeString(RESPONSE_FIELDS[3], url)
      writer.writeCustom(RESPONSE_FIELDS[4] as ResponseField.CustomTypeField, publishedAt)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("featureImageUrl", "featureImageUrl", null, true, null),
        ResponseField.forString("title", "title", null, false, null),
        ResponseField.forString("url", "url", null, false, null),
        ResponseField.forCustomType("publishedAt", "publishedAt", null, false, CustomType.DATETIME, null)
      )

      /**
       * featureImageUrl is read without !!, so a missing image leaves it null while the rest of
       * the notification still parses.
       */
      operator fun invoke(reader: ResponseReader): FiNewsNotification = FiNewsNotification(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        featureImageUrl = reader.readString(RESPONSE_FIELDS[1]),
        title = reader.readString(RESPONSE_FIELDS[2])!!,
        url = reader.readString(RESPONSE_FIELDS[3])!!,
        publishedAt = reader.readCustomType<Date>(RESPONSE_FIELDS[4] as ResponseField.CustomTypeField)!!
      )

      fun Mapper(): ResponseFieldMapper<FiNewsNotification> = ResponseFieldMapper.invoke { reader ->
        FiNewsNotification.invoke(reader)
      }
    }
  }

  /**
   * Variant for a photo added by a followed pet. stranger and photo are both required.
   */
  data class AsNotificationFeedFollowedPetPhotoAddedItem(
    val __typename: String = "NotificationFeedFollowedPetPhotoAddedItem",
    val id: String,
    val timestamp: Date,
    val stranger: Stranger,
    val photo: Photo
  ) : FeedItemNotificationFeedItem {
    /**
     * Writes the common fields first, then stranger and photo as nested objects, in
     * RESPONSE_FIELDS order.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, timestamp)
      writer.writeObject(RESPONSE_FIELDS[3], stranger.marshaller())
      writer.writeObject(RESPONSE_FIELDS[4], photo.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forCustomType("timestamp", "timestamp", null, false, CustomType.DATETIME, null),
        ResponseField.forObject("stranger", "stranger", null, false, null),
        ResponseField.forObject("photo", "photo", null, false, null)
      )

      /**
       * Both nested objects go through readObject and are forced with !!.
       */
      operator fun invoke(reader: ResponseReader): AsNotificationFeedFollowedPetPhotoAddedItem = AsNotificationFeedFollowedPetPhotoAddedItem(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
        timestamp = reader.readCustomType<Date>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)!!,
        stranger = reader.readObject<Stranger>(RESPONSE_FIELDS[3]) { reader ->
          Stranger.invoke(reader)
        }!!,
        photo = reader.readObject<Photo>(RESPONSE_FIELDS[4]) { reader ->
          Photo.invoke(reader)
        }!!
      )

      fun Mapper(): ResponseFieldMapper<AsNotificationFeedFollowedPetPhotoAddedItem> = ResponseFieldMapper.invoke { reader ->
        AsNotificationFeedFollowedPetPhotoAddedItem.invoke(reader)
      }
    }
  }

  /**
   * Wraps the MiniStrangerPet fragment for this variant's stranger field. Stranger1 to Stranger4
   * repeat the same shape as separate types for the other variants.
   */
  data class Stranger(
    val __typename: String = "StrangerPet",
    val fragments: Fragments
  ) {
    /**
     * The fragment writes into the same writer as __typename, which flattens its fields into the
     * stranger object.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val miniStrangerPet: MiniStrangerPet
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(miniStrangerPet.marshaller())
      }

      companion object {
        /**
         * Unconditional spread: no type condition, so it applies to every stranger object.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * Takes all stranger details from MiniStrangerPet.invoke, which reads the stranger's own
         * object. The !! rejects a null result.
         */
        operator fun invoke(reader: ResponseReader): Fragments = Fragments(
          miniStrangerPet = reader.readFragment<MiniStrangerPet>(RESPONSE_FIELDS[0]) { reader ->
            MiniStrangerPet.invoke(reader)
          }!!
        )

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
       * Reads __typename, then hands the same reader to Fragments.invoke.
       */
      operator fun invoke(reader: ResponseReader): Stranger = Stranger(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        fragments = Fragments.invoke(reader)
      )

      fun Mapper(): ResponseFieldMapper<Stranger> = ResponseFieldMapper.invoke { reader ->
        Stranger.invoke(reader)
      }
    }
  }

  /**
   * Wraps MiniPhoto for this variant's photo field. Photo1 and Photo2 repeat the shape for other
   * variants.
   */
  data class Photo(
    val __typename: String = "Photo",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val miniPhoto: MiniPhoto
    ) {
      /**
       * MiniPhoto supplies its own marshaller; this only passes it to writeFragment.
       */
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(miniPhoto.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * Everything about the photo beyond __typename comes from MiniPhoto.invoke reading the
         * photo object.
         */
        operator fun invoke(reader: ResponseReader): Fragments = Fragments(
          miniPhoto = reader.readFragment<MiniPhoto>(RESPONSE_FIELDS[0]) { reader ->
            MiniPhoto.invoke(reader)
          }!!
        )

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
       * Same two-step read as Stranger: first __typename, then the fragment from the same reader.
       */
      operator fun invoke(reader: ResponseReader): Photo = Photo(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        fragments = Fragments.invoke(reader)
      )

      fun Mapper(): ResponseFieldMapper<Photo> = ResponseFieldMapper.invoke { reader ->
        Photo.invoke(reader)
      }
    }
  }

  /**
   * Variant for a pet being followed. pet carries MiniPet and stranger carries MiniStrangerPet,
   * and both are required.
   */
  data class AsNotificationFeedPetFollowedItem(
    val __typename: String = "NotificationFeedPetFollowedItem",
    val id: String,
    val timestamp: Date,
    val pet: Pet,
    val stranger: Stranger1
  ) : FeedItemNotificationFeedItem {
    /**
     * Writes the common fields, then pet, then stranger, matching indexes 3 and 4.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, timestamp)
      writer.writeObject(RESPONSE_FIELDS[3], pet.marshaller())
      writer.writeObject(RESPONSE_FIELDS[4], stranger.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forCustomType("timestamp", "timestamp", null, false, CustomType.DATETIME, null),
        ResponseField.forObject("pet", "pet", null, false, null),
        ResponseField.forObject("stranger", "stranger", null, false, null)
      )

      /**
       * pet and stranger are each forced with !!, so a null in either fails the item and the page.
       */
      operator fun invoke(reader: ResponseReader): AsNotificationFeedPetFollowedItem = AsNotificationFeedPetFollowedItem(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
        timestamp = reader.readCustomType<Date>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)!!,
        pet = reader.readObject<Pet>(RESPONSE_FIELDS[3]) { reader ->
          Pet.invoke(reader)
        }!!,
        stranger = reader.readObject<Stranger1>(RESPONSE_FIELDS[4]) { reader ->
          Stranger1.invoke(reader)
        }!!
      )

      fun Mapper(): ResponseFieldMapper<AsNotificationFeedPetFollowedItem> = ResponseFieldMapper.invoke { reader ->
        AsNotificationFeedPetFollowedItem.invoke(reader)
      }
    }
  }

  /**
   * Wraps the MiniPet fragment. Pet1, Pet2 and Pet3 have the same shape for the comment, like and
   * clap variants.
   */
  data class Pet(
    val __typename: String = "Pet",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val miniPet: MiniPet
    ) {
      /**
       * Passes MiniPet's marshaller on to writeFragment.
       */
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(miniPet.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * All pet fields beyond __typename come from MiniPet.invoke, and a null fragment result
         * throws.
         */
        operator fun invoke(reader: ResponseReader): Fragments = Fragments(
          miniPet = reader.readFragment<MiniPet>(RESPONSE_FIELDS[0]) { reader ->
            MiniPet.invoke(reader)
          }!!
        )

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
       * Reads __typename from the pet object, then reads the MiniPet fragment from that same
       * object.
       */
      operator fun invoke(reader: ResponseReader): Pet = Pet(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        fragments = Fragments.invoke(reader)
      )

      fun Mapper(): ResponseFieldMapper<Pet> = ResponseFieldMapper.invoke { reader ->
        Pet.invoke(reader)
      }
    }
  }

  /**
   * Same shape as Stranger, declared separately for the pet-followed variant.
   */
  data class Stranger1(
    val __typename: String = "StrangerPet",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val miniStrangerPet: MiniStrangerPet
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(miniStrangerPet.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * Reads MiniStrangerPet without a type condition, just as Stranger.Fragments does.
         */
        operator fun invoke(reader: ResponseReader): Fragments = Fragments(
          miniStrangerPet = reader.readFragment<MiniStrangerPet>(RESPONSE_FIELDS[0]) { reader ->
            MiniStrangerPet.invoke(reader)
          }!!
        )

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
       * __typename first, then the fragment from the stranger's own reader.
       */
      operator fun invoke(reader: ResponseReader): Stranger1 = Stranger1(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        fragments = Fragments.invoke(reader)
      )

      fun Mapper(): ResponseFieldMapper<Stranger1> = ResponseFieldMapper.invoke { reader ->
        Stranger1.invoke(reader)
      }
    }
  }

  /**
   * Variant for a comment on a photo. It has four required nested objects, each wrapping one
   * fragment.
   */
  data class AsNotificationFeedPhotoCommentItem(
    val __typename: String = "NotificationFeedPhotoCommentItem",
    val id: String,
    val timestamp: Date,
    val pet: Pet1,
    val stranger: Stranger2,
    val photo: Photo1,
    val comment: Comment
  ) : FeedItemNotificationFeedItem {
    /**
     * Writes the common fields, then pet, stranger, photo and comment at indexes 3 to 6.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, timestamp)
      writer.writeObject(RESPONSE_FIELDS[3], pet.marshaller())
      writer.writeObject(RESPONSE_FIELDS[4], stranger.marshaller())
      writer.writeObject(RESPONSE_FIELDS[5], photo.marshaller())
      writer.writeObject(RESPONSE_FIELDS[6], comment.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forCustomType("timestamp", "timestamp", null, false, CustomType.DATETIME, null),
        ResponseField.forObject("pet", "pet", null, false, null),
        ResponseField.forObject("stranger", "stranger", null, false, null),
        ResponseField.forObject("photo", "photo", null, false, null),
        ResponseField.forObject("comment", "comment", null, false, null)
      )

      /**
       * Each of the four nested reads is forced with !!, so a null in any of them throws while
       * parsing this item and aborts the whole page.
       */
      operator fun invoke(reader: ResponseReader): AsNotificationFeedPhotoCommentItem = AsNotificationFeedPhotoCommentItem(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
        timestamp = reader.readCustomType<Date>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)!!,
        pet = reader.readObject<Pet1>(RESPONSE_FIELDS[3]) { reader ->
          Pet1.invoke(reader)
        }!!,
        stranger = reader.readObject<Stranger2>(RESPONSE_FIELDS[4]) { reader ->
          Stranger2.invoke(reader)
        }!!,
        photo = reader.readObject<Photo1>(RESPONSE_FIELDS[5]) { reader ->
          Photo1.invoke(reader)
        }!!,
        comment = reader.readObject<Comment>(RESPONSE_FIELDS[6]) { reader ->
          Comment.invoke(reader)
        }!!
      )

      fun Mapper(): ResponseFieldMapper<AsNotificationFeedPhotoCommentItem> = ResponseFieldMapper.invoke { reader ->
        AsNotificationFeedPhotoCommentItem.invoke(reader)
      }
    }
  }

  /**
   * MiniPet wrapper for the comment variant.
   */
  data class Pet1(
    val __typename: String = "Pet",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val miniPet: MiniPet
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(miniPet.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments = Fragments(
          miniPet = reader.readFragment<MiniPet>(RESPONSE_FIELDS[0]) { reader ->
            MiniPet.invoke(reader)
          }!!
        )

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
       * Same read order as Pet: __typename, then the MiniPet fragment.
       */
      operator fun invoke(reader: ResponseReader): Pet1 = Pet1(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        fragments = Fragments.invoke(reader)
      )

      fun Mapper(): ResponseFieldMapper<Pet1> = ResponseFieldMapper.invoke { reader ->
        Pet1.invoke(reader)
      }
    }
  }

  /**
   * MiniStrangerPet wrapper for the comment variant.
   */
  data class Stranger2(
    val __typename: String = "StrangerPet",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val miniStrangerPet: MiniStrangerPet
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(miniStrangerPet.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments = Fragments(
          miniStrangerPet = reader.readFragment<MiniStrangerPet>(RESPONSE_FIELDS[0]) { reader ->
            MiniStrangerPet.invoke(reader)
          }!!
        )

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
       * __typename, then MiniStrangerPet from the same object.
       */
      operator fun invoke(reader: ResponseReader): Stranger2 = Stranger2(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        fragments = Fragments.invoke(reader)
      )

      fun Mapper(): ResponseFieldMapper<Stranger2> = ResponseFieldMapper.invoke { reader ->
        Stranger2.invoke(reader)
      }
    }
  }

  /**
   * MiniPhoto wrapper for the comment variant.
   */
  data class Photo1(
    val __typename: String = "Photo",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val miniPhoto: MiniPhoto
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(miniPhoto.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments = Fragments(
          miniPhoto = reader.readFragment<MiniPhoto>(RESPONSE_FIELDS[0]) { reader ->
            MiniPhoto.invoke(reader)
          }!!
        )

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
       * __typename, then MiniPhoto from the same object.
       */
      operator fun invoke(reader: ResponseReader): Photo1 = Photo1(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        fragments = Fragments.invoke(reader)
      )

      fun Mapper(): ResponseFieldMapper<Photo1> = ResponseFieldMapper.invoke { reader ->
        Photo1.invoke(reader)
      }
    }
  }

  /**
   * Wraps MiniComment. The "PhotoComment" default is used only for hand-built values; parsing
   * stores the type name from the reply.
   */
  data class Comment(
    val __typename: String = "PhotoComment",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val miniComment: MiniComment
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(miniComment.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * The comment's own fields come from MiniComment.invoke reading the comment object, and
         * the !! rejects a null result.
         */
        operator fun invoke(reader: ResponseReader): Fragments = Fragments(
          miniComment = reader.readFragment<MiniComment>(RESPONSE_FIELDS[0]) { reader ->
            MiniComment.invoke(reader)
          }!!
        )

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

      operator fun invoke(reader: ResponseReader): Comment = Comment(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        fragments = Fragments.invoke(reader)
      )

      fun Mapper(): ResponseFieldMapper<Comment> = ResponseFieldMapper.invoke { reader ->
        Comment.invoke(reader)
      }
    }
  }

  /**
   * Variant for likes on a photo. numPhotosLiked is a plain Int alongside three nested wrappers.
   */
  data class AsNotificationFeedPhotoLikedItem(
    val __typename: String = "NotificationFeedPhotoLikedItem",
    val id: String,
    val timestamp: Date,
    val pet: Pet2,
    val stranger: Stranger3,
    val photo: Photo2,
    val numPhotosLiked: Int
  ) : FeedItemNotificationFeedItem {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, timestamp)
      writer.writeObject(RESPONSE_FIELDS[3], pet.marshaller())
      writer.writeObject(RESPONSE_FIELDS[4], stranger.marshaller())
      writer.writeObject(RESPONSE_FIELDS[5], photo.marshaller())
      // The count is written as a plain int at index 6, after the three objects.
      writer.writeInt(RESPONSE_FIELDS[6], numPhotosLiked)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forCustomType("timestamp", "timestamp", null, false, CustomType.DATETIME, null),
        ResponseField.forObject("pet", "pet", null, false, null),
        ResponseField.forObject("stranger", "stranger", null, false, null),
        ResponseField.forObject("photo", "photo", null, false, null),
        ResponseField.forInt("numPhotosLiked", "numPhotosLiked", null, false, null)
      )

      /**
       * numPhotosLiked is forced with !!, so a null count fails the parse instead of becoming 0.
       */
      operator fun invoke(reader: ResponseReader): AsNotificationFeedPhotoLikedItem = AsNotificationFeedPhotoLikedItem(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
        timestamp = reader.readCustomType<Date>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)!!,
        pet = reader.readObject<Pet2>(RESPONSE_FIELDS[3]) { reader ->
          Pet2.invoke(reader)
        }!!,
        stranger = reader.readObject<Stranger3>(RESPONSE_FIELDS[4]) { reader ->
          Stranger3.invoke(reader)
        }!!,
        photo = reader.readObject<Photo2>(RESPONSE_FIELDS[5]) { reader ->
          Photo2.invoke(reader)
        }!!,
        numPhotosLiked = reader.readInt(RESPONSE_FIELDS[6])!!
      )

      fun Mapper(): ResponseFieldMapper<AsNotificationFeedPhotoLikedItem> = ResponseFieldMapper.invoke { reader ->
        AsNotificationFeedPhotoLikedItem.invoke(reader)
      }
    }
  }

  /**
   * MiniPet wrapper for the photo-liked variant.
   */
  data class Pet2(
    val __typename: String = "Pet",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val miniPet: MiniPet
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(miniPet.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments = Fragments(
          miniPet = reader.readFragment<MiniPet>(RESPONSE_FIELDS[0]) { reader ->
            MiniPet.invoke(reader)
          }!!
        )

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

      operator fun invoke(reader: ResponseReader): Pet2 = Pet2(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        fragments = Fragments.invoke(reader)
      )

      fun Mapper(): ResponseFieldMapper<Pet2> = ResponseFieldMapper.invoke { reader ->
        Pet2.invoke(reader)
      }
    }
  }

  /**
   * MiniStrangerPet wrapper for the photo-liked variant.
   */
  data class Stranger3(
    val __typename: String = "StrangerPet",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val miniStrangerPet: MiniStrangerPet
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(miniStrangerPet.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments = Fragments(
          miniStrangerPet = reader.readFragment<MiniStrangerPet>(RESPONSE_FIELDS[0]) { reader ->
            MiniStrangerPet.invoke(reader)
          }!!
        )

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

      operator fun invoke(reader: ResponseReader): Stranger3 = Stranger3(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        fragments = Fragments.invoke(reader)
      )

      fun Mapper(): ResponseFieldMapper<Stranger3> = ResponseFieldMapper.invoke { reader ->
        Stranger3.invoke(reader)
      }
    }
  }

  /**
   * MiniPhoto wrapper for the photo-liked variant.
   */
  data class Photo2(
    val __typename: String = "Photo",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val miniPhoto: MiniPhoto
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(miniPhoto.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments = Fragments(
          miniPhoto = reader.readFragment<MiniPhoto>(RESPONSE_FIELDS[0]) { reader ->
            MiniPhoto.invoke(reader)
          }!!
        )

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
       * __typename, then MiniPhoto from the same object.
       */
      operator fun invoke(reader: ResponseReader): Photo2 = Photo2(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        fragments = Fragments.invoke(reader)
      )

      fun Mapper(): ResponseFieldMapper<Photo2> = ResponseFieldMapper.invoke { reader ->
        Photo2.invoke(reader)
      }
    }
  }

  /**
   * Variant for claps on a walk. walk wraps the StrangerWalk fragment, and pet and stranger reuse
   * the pet and stranger shapes.
   */
  data class AsNotificationFeedWalkClappedItem(
    val __typename: String = "NotificationFeedWalkClappedItem",
    val id: String,
    val timestamp: Date,
    val pet: Pet3,
    val stranger: Stranger4,
    val walk: Walk
  ) : FeedItemNotificationFeedItem {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, timestamp)
      writer.writeObject(RESPONSE_FIELDS[3], pet.marshaller())
      writer.writeObject(RESPONSE_FIELDS[4], stranger.marshaller())
      writer.writeObject(RESPONSE_FIELDS[5], walk.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forCustomType("timestamp", "timestamp", null, false, CustomType.DATETIME, null),
        ResponseField.forObject("pet", "pet", null, false, null),
        ResponseField.forObject("stranger", "stranger", null, false, null),
        ResponseField.forObject("walk", "walk", null, false, null)
      )

      /**
       * pet, stranger and walk are each forced with !!.
       */
      operator fun invoke(reader: ResponseReader): AsNotificationFeedWalkClappedItem = AsNotificationFeedWalkClappedItem(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
        timestamp = reader.readCustomType<Date>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)!!,
        pet = reader.readObject<Pet3>(RESPONSE_FIELDS[3]) { reader ->
          Pet3.invoke(reader)
        }!!,
        stranger = reader.readObject<Stranger4>(RESPONSE_FIELDS[4]) { reader ->
          Stranger4.invoke(reader)
        }!!,
        walk = reader.readObject<Walk>(RESPONSE_FIELDS[5]) { reader ->
          Walk.invoke(reader)
        }!!
      )

      fun Mapper(): ResponseFieldMapper<AsNotificationFeedWalkClappedItem> = ResponseFieldMapper.invoke { reader ->
        AsNotificationFeedWalkClappedItem.invoke(reader)
      }
    }
  }

  /**
   * MiniPet wrapper for the walk-clapped variant.
   */
  data class Pet3(
    val __typename: String = "Pet",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val miniPet: MiniPet
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(miniPet.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments = Fragments(
          miniPet = reader.readFragment<MiniPet>(RESPONSE_FIELDS[0]) { reader ->
            MiniPet.invoke(reader)
          }!!
        )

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

      operator fun invoke(reader: ResponseReader): Pet3 = Pet3(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        fragments = Fragments.invoke(reader)
      )

      fun Mapper(): ResponseFieldMapper<Pet3> = ResponseFieldMapper.invoke { reader ->
        Pet3.invoke(reader)
      }
    }
  }

  /**
   * MiniStrangerPet wrapper for the walk-clapped variant.
   */
  data class Stranger4(
    val __typename: String = "StrangerPet",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val miniStrangerPet: MiniStrangerPet
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(miniStrangerPet.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments = Fragments(
          miniStrangerPet = reader.readFragment<MiniStrangerPet>(RESPONSE_FIELDS[0]) { reader ->
            MiniStrangerPet.invoke(reader)
          }!!
        )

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

      operator fun invoke(reader: ResponseReader): Stranger4 = Stranger4(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        fragments = Fragments.invoke(reader)
      )

      fun Mapper(): ResponseFieldMapper<Stranger4> = ResponseFieldMapper.invoke { reader ->
        Stranger4.invoke(reader)
      }
    }
  }

  /**
   * Wraps the StrangerWalk fragment. Its "StrangerWalk" default applies only to hand-built values.
   */
  data class Walk(
    val __typename: String = "StrangerWalk",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val strangerWalk: StrangerWalk
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(strangerWalk.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * All walk details come from StrangerWalk.invoke reading the walk object, and a null
         * result throws.
         */
        operator fun invoke(reader: ResponseReader): Fragments = Fragments(
          strangerWalk = reader.readFragment<StrangerWalk>(RESPONSE_FIELDS[0]) { reader ->
            StrangerWalk.invoke(reader)
          }!!
        )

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
       * __typename, then StrangerWalk from the same reader.
       */
      operator fun invoke(reader: ResponseReader): Walk = Walk(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        fragments = Fragments.invoke(reader)
      )

      fun Mapper(): ResponseFieldMapper<Walk> = ResponseFieldMapper.invoke { reader ->
        Walk.invoke(reader)
      }
    }
  }

  /**
   * Common supertype of the six As… variants. Because it exposes only marshaller(), code holding a
   * variant through it can write the variant out without knowing which one it is.
   */
  interface FeedItemNotificationFeedItem {
    fun marshaller(): ResponseFieldMarshaller
  }

  companion object {
    /**
     * Fixed identifier returned by operationId(). The composer sends it when persisted queries are
     * requested.
     */
    const val OPERATION_ID: String =
        "4d67ccf36213ca283f1ec460467fe3e1e140fe609c5e9678ecb81a2860626ca8"

    /**
     * The operation is followed by definitions of every fragment it spreads. GraphQL requires each
     * spread to be defined in the same document, so a new spread needs its definition here, plus a
     * Fragments holder and RESPONSE_FIELDS entry in the matching wrapper.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          "query NotificationFeed(\$limit: Int, \$pagingInstruction: PagingInstruction) {\n" +
          "  currentUser {\n" +
          "    __typename\n" +
          "    id\n" +
          "    notificationFeed(limit: \$limit, pagingInstruction: \$pagingInstruction) {\n" +
          "      __typename\n" +
          "      pageInfo {\n" +
          "        __typename\n" +
          "        ...PageInfoDetails\n" +
          "      }\n" +
          "      feedItems {\n" +
          "        __typename\n" +
          "        id\n" +
          "        timestamp\n" +
          "        ... on NotificationFeedFiNewsItem {\n" +
          "          fiNewsNotification {\n" +
          "            __typename\n" +
          "            featureImageUrl\n" +
          "            title\n" +
          "            url\n" +
          "            publishedAt\n" +
          "          }\n" +
          "        }\n" +
          "        ... on NotificationFeedFollowedPetPhotoAddedItem {\n" +
          "          stranger {\n" +
          "            __typename\n" +
          "            ...MiniStrangerPet\n" +
          "          }\n" +
          "          photo {\n" +
          "            __typename\n" +
          "            ...MiniPhoto\n" +
          "          }\n" +
          "        }\n" +
          "        ... on NotificationFeedPetFollowedItem {\n" +
          "          pet {\n" +
          "            __typename\n" +
          "            ...MiniPet\n" +
          "          }\n" +
          "          stranger {\n" +
          "            __typename\n" +
          "            ...MiniStrangerPet\n" +
          "          }\n" +
          "        }\n" +
          "        ... on NotificationFeedPhotoCommentItem {\n" +
          "          pet {\n" +
          "            __typename\n" +
          "            ...MiniPet\n" +
          "          }\n" +
          "          stranger {\n" +
          "            __typename\n" +
          "            ...MiniStrangerPet\n" +
          "          }\n" +
          "          photo {\n" +
          "            __typename\n" +
          "            ...MiniPhoto\n" +
          "          }\n" +
          "          comment {\n" +
          "            __typename\n" +
          "            ...MiniComment\n" +
          "          }\n" +
          "        }\n" +
          "        ... on NotificationFeedPhotoLikedItem {\n" +
          "          pet {\n" +
          "            __typename\n" +
          "            ...MiniPet\n" +
          "          }\n" +
          "          stranger {\n" +
          "            __typename\n" +
          "            ...MiniStrangerPet\n" +
          "          }\n" +
          "          photo {\n" +
          "            __typename\n" +
          "            ...MiniPhoto\n" +
          "          }\n" +
          "          numPhotosLiked\n" +
          "        }\n" +
          "        ... on NotificationFeedWalkClappedItem {\n" +
          "          pet {\n" +
          "            __typename\n" +
          "            ...MiniPet\n" +
          "          }\n" +
          "          stranger {\n" +
          "            __typename\n" +
          "            ...MiniStrangerPet\n" +
          "          }\n" +
          "          walk {\n" +
          "            __typename\n" +
          "            ...StrangerWalk\n" +
          "          }\n" +
          "        }\n" +
          "      }\n" +
          "    }\n" +
          "  }\n" +
          "}\n" +
          "fragment PageInfoDetails on PageInfo {\n" +
          "  __typename\n" +
          "  startCursor\n" +
          "  endCursor\n" +
          "  hasNextPage\n" +
          "  hasPreviousPage\n" +
          "}\n" +
          "fragment MiniStrangerPet on StrangerPet {\n" +
          "  __typename\n" +
          "  id\n" +
          "  name\n" +
          "  followStatus\n" +
          "  photos {\n" +
          "    __typename\n" +
          "    first {\n" +
          "      __typename\n" +
          "      image {\n" +
          "        __typename\n" +
          "        nearestResized(height: 200, width: 200)\n" +
          "      }\n" +
          "    }\n" +
          "  }\n" +
          "}\n" +
          "fragment MiniPhoto on Photo {\n" +
          "  __typename\n" +
          "  id\n" +
          "  image {\n" +
          "    __typename\n" +
          "    nearestResized(width: 200, height: 200)\n" +
          "  }\n" +
          "}\n" +
          "fragment MiniPet on Pet {\n" +
          "  __typename\n" +
          "  id\n" +
          "  name\n" +
          "}\n" +
          "fragment MiniComment on Comment {\n" +
          "  __typename\n" +
          "  id\n" +
          "  comment\n" +
          "}\n" +
          "fragment StrangerWalk on StrangerWalk {\n" +
          "  __typename\n" +
          "  id\n" +
          "  distance\n" +
          "  stepCount\n" +
          "  clapCount\n" +
          "  clapped\n" +
          "}"
        )

    val OPERATION_NAME: OperationName = object : OperationName {
      // Matches the name after "query" in QUERY_DOCUMENT.
      override fun name(): String = "NotificationFeed"
    }
  }
}
