/*
 * Maps one GraphQL feed fragment between an Apollo response and immutable Kotlin data classes, in
 * both directions. Parsing enters through the companion invoke or Mapper, which reads __typename,
 * the feedItems list and the pageInfo object; each nested type reads its own __typename and hands
 * the rest to a Fragments class that parses FiFeedItemDetails or PageInfoDetails. marshaller()
 * walks the same tree back out, writing fields in the order their RESPONSE_FIELDS arrays define.
 * Every class keeps a private RESPONSE_FIELDS array read by position, so readers and writers must
 * use matching indexes.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter

data class FiFeedDetails(
  val __typename: String = "FiFeed",
  val feedItems: List<FeedItem>,
  val pageInfo: PageInfo
) : GraphqlFragment {
  /**
   * Writes __typename, then the list, then pageInfo, matching the read order in the companion
   * invoke; each list item is written through its own marshaller.
   */
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
    writer.writeString(RESPONSE_FIELDS[0], __typename)
    writer.writeList(RESPONSE_FIELDS[1], feedItems) { value, listItemWriter ->
      value?.forEach { listItemWriter.writeObject(it.marshaller()) }
    }
    writer.writeObject(RESPONSE_FIELDS[2], pageInfo.marshaller())
  }

  data class FeedItem(
    val __typename: String = "FiFeedItem",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The fragment is written into this same writer rather than as a nested object, so its
      // fields sit beside __typename at the item's level.
      fragments.marshaller().marshal(writer)
    }

    companion object {
      /**
       * Both this class's invoke and its marshaller use index 0 for __typename.
       */
      private val RESPONSE_FIELDS = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): FeedItem {
        // The field is declared non-optional, and !! throws NullPointerException if the response
        // lacks it.
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // Fragments reads from the same reader, so the fragment's fields are parsed from the
        // current item's own fields.
        val fragments = Fragments(reader)
        return FeedItem(
            __typename = __typename,
            fragments = fragments
        )
      }

      fun Mapper(): ResponseFieldMapper<FeedItem> = ResponseFieldMapper<FeedItem> { reader ->
        invoke(reader)
      }
    }

    data class Fragments(
      val fiFeedItemDetails: FiFeedItemDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
        it.writeFragment(fiFeedItemDetails.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          // readFragment hands a reader to the lambda that builds FiFeedItemDetails; the !! makes
          // a missing fragment throw instead of yielding null.
          val fiFeedItemDetails = reader.readFragment<FiFeedItemDetails>(RESPONSE_FIELDS[0]) {
            FiFeedItemDetails(it)
          }!!
          return Fragments(
              fiFeedItemDetails = fiFeedItemDetails
          )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper<Fragments> { reader ->
          invoke(reader)
        }
      }
    }
  }

  data class PageInfo(
    val __typename: String = "PageInfo",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // Same flattening as in FeedItem: the PageInfoDetails fields land beside __typename.
      fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): PageInfo {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // Mirrors FeedItem: the fragment is parsed from the current pageInfo object's fields.
        val fragments = Fragments(reader)
        return PageInfo(
            __typename = __typename,
            fragments = fragments
        )
      }

      fun Mapper(): ResponseFieldMapper<PageInfo> = ResponseFieldMapper<PageInfo> { reader ->
        invoke(reader)
      }
    }

    data class Fragments(
      val pageInfoDetails: PageInfoDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
        it.writeFragment(pageInfoDetails.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          val pageInfoDetails = reader.readFragment<PageInfoDetails>(RESPONSE_FIELDS[0]) {
            PageInfoDetails(it)
          }!!
          return Fragments(
              pageInfoDetails = pageInfoDetails
          )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper<Fragments> { reader ->
          invoke(reader)
        }
      }
    }
  }

  companion object {
    /**
     * GraphQL text of this fragment; its fields and spreads match what invoke reads.
     */
    val FRAGMENT_DEFINITION: String =
      "fragment FiFeedDetails on FiFeed {\n  __typename\n  feedItems {\n    __typename\n    ...FiFeedItemDetails\n  }\n  pageInfo {\n    __typename\n    ...PageInfoDetails\n  }\n}"

    /**
     * The order is load-bearing: invoke and marshaller read these entries by index 0, 1 and 2.
     */
    private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forList("feedItems", "feedItems", null, false, null),
        ResponseField.forObject("pageInfo", "pageInfo", null, false, null)
    )

    operator fun invoke(reader: ResponseReader): FiFeedDetails {
      val __typename = reader.readString(RESPONSE_FIELDS[0])!!
      // A null list throws at the !!, and map { it!! } throws on any null element, so [item, null]
      // fails rather than producing a list with a null in it.
      val feedItems = reader.readList<FeedItem>(RESPONSE_FIELDS[1]) {
        it.readObject<FeedItem> { FeedItem(it) }
      }!!.map { it!! }
      val pageInfo = reader.readObject<PageInfo>(RESPONSE_FIELDS[2]) {
        PageInfo(it)
      }!!
      return FiFeedDetails(
          __typename = __typename,
          feedItems = feedItems,
          pageInfo = pageInfo
      )
    }

    /**
     * Wraps invoke so Apollo can parse this fragment through a ResponseFieldMapper.
     */
    fun Mapper(): ResponseFieldMapper<FiFeedDetails> =
        ResponseFieldMapper<FiFeedDetails> { reader ->
          invoke(reader)
        }
  }
}
