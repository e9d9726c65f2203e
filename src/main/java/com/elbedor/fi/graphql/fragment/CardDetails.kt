/*
 * Converts the CardDetails GraphQL fragment between Apollo response readers and writers and
 * immutable Kotlin data classes. Each class pairs a companion invoke(reader) that builds it from a
 * ResponseReader with a marshaller() that writes it back. Both sides use the same private
 * RESPONSE_FIELDS array by index, so the array order binds reading and writing together. The
 * top-level card reads its common fields and then two type-conditioned inline fragments, at most
 * one of which can match a given __typename. Each nested message object hands its own reader and
 * writer to FormatStringDetails through a Fragments holder.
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
 * Built by the companion invoke from a response reader. asWalkCard and asLabeledCard are non-null
 * only when the response's __typename satisfies the matching type condition, so for a plain "Card"
 * both stay null.
 */
data class CardDetails(
  val __typename: String = "Card",
  val id: String,
  val message: Message,
  val title: String?,
  val icon: Icon?,
  val date: Date,
  val asWalkCard: AsWalkCard?,
  val asLabeledCard: AsLabeledCard?
) : GraphqlFragment {
  /**
   * Writes fields in the same order and by the same indices the companion reads them. Both subtype
   * marshallers are always passed to writeFragment, null or not, so the card has one write path
   * whatever its concrete type.
   */
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
    writer.writeString(RESPONSE_FIELDS[0], __typename)
    // The cast holds because index 1 was declared with forCustomType. Pointing it at a plain
    // string field would throw ClassCastException at write time.
    writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
    writer.writeObject(RESPONSE_FIELDS[2], message.marshaller())
    writer.writeString(RESPONSE_FIELDS[3], title)
    // icon is optional, so a null icon passes a null marshaller for this field.
    writer.writeObject(RESPONSE_FIELDS[4], icon?.marshaller())
    writer.writeCustom(RESPONSE_FIELDS[5] as ResponseField.CustomTypeField, date)
    // Subtype fields go into this same writer rather than into a nested object, which mirrors how
    // the inline fragments are read from the card's own level.
    writer.writeFragment(asWalkCard?.marshaller())
    writer.writeFragment(asLabeledCard?.marshaller())
  }

  /**
   * Holds the message's __typename and its FormatStringDetails fragment. Message1 and Message2
   * below have the same shape for the two subtype views.
   */
  data class Message(
    val __typename: String = "FormatString",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The fragment writes into the message's own writer, so the FormatStringDetails fields sit
      // beside __typename in the message object instead of under a nested key.
      fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val formatStringDetails: FormatStringDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(formatStringDetails.marshaller())
      }

      companion object {
        /**
         * A single fragment entry with a null condition list, so it applies whatever the message's
         * type.
         */
        private val RESPONSE_FIELDS = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * Receives the enclosing Message's reader, not a child reader, so FormatStringDetails
         * parses the message object itself. Because the fragment is unconditional it is always
         * read, and the !! throws NullPointerException if nothing comes back.
         */
        operator fun invoke(reader: ResponseReader): Fragments {
          val formatStringDetails = reader.readFragment<FormatStringDetails>(RESPONSE_FIELDS[0]) { reader ->
            FormatStringDetails(reader)
          }!!
          return Fragments(formatStringDetails)
        }

        /**
         * Wraps invoke so the parser can be passed wherever a ResponseFieldMapper is expected;
         * every companion below repeats this pattern.
         */
        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { invoke(it) }
      }
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * __typename must be present: a missing value fails at the !! before the fragment is read.
       * Fragments.invoke then receives this same reader.
       */
      operator fun invoke(reader: ResponseReader): Message = Message(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        fragments = Fragments.invoke(reader)
      )

      fun Mapper(): ResponseFieldMapper<Message> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * An optional image reference. Only __typename is mandatory, and a null fullSize is read and
   * written as null.
   */
  data class Icon(
    val __typename: String = "Image",
    val fullSize: String?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeString(RESPONSE_FIELDS[1], fullSize)
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("fullSize", "fullSize", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): Icon = Icon(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        fullSize = reader.readString(RESPONSE_FIELDS[1])
      )

      fun Mapper(): ResponseFieldMapper<Icon> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * The shared contract of the two subtype views, which lets a caller marshal either one without
   * knowing which it holds.
   */
  interface CardDetailCard {
    fun marshaller(): ResponseFieldMarshaller
  }

  /**
   * Same shape and parsing as Message, kept as a separate type for the WalkCard view so each view
   * owns its nested classes.
   */
  data class Message1(
    val __typename: String = "FormatString",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val formatStringDetails: FormatStringDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(formatStringDetails.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          val formatStringDetails = reader.readFragment<FormatStringDetails>(RESPONSE_FIELDS[0]) { reader ->
            FormatStringDetails(reader)
          }!!
          return Fragments(formatStringDetails)
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { invoke(it) }
      }
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Message1 = Message1(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        fragments = Fragments.invoke(reader)
      )

      fun Mapper(): ResponseFieldMapper<Message1> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * Same shape as Icon, used only by AsWalkCard.
   */
  data class Icon1(
    val __typename: String = "Image",
    val fullSize: String?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeString(RESPONSE_FIELDS[1], fullSize)
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("fullSize", "fullSize", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): Icon1 = Icon1(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        fullSize = reader.readString(RESPONSE_FIELDS[1])
      )

      fun Mapper(): ResponseFieldMapper<Icon1> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * The walk payload of a WalkCard. start, end and distance are all non-optional, so the reader's
   * !! throws if any is absent; for example, a walk object lacking distance aborts parsing of the
   * whole card.
   */
  data class Walk(
    val __typename: String = "Walk",
    val start: Date,
    val end: Date,
    val distance: Double
  ) {
    /**
     * Indices 1 and 2 are custom DATETIME fields and index 3 is a plain double, matching the
     * declarations in RESPONSE_FIELDS below.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, start)
      writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, end)
      writer.writeDouble(RESPONSE_FIELDS[3], distance)
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("start", "start", null, false, CustomType.DATETIME, null),
        ResponseField.forCustomType("end", "end", null, false, CustomType.DATETIME, null),
        ResponseField.forDouble("distance", "distance", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Walk = Walk(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        start = reader.readCustomType<Date>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
        end = reader.readCustomType<Date>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)!!,
        distance = reader.readDouble(RESPONSE_FIELDS[3])!!
      )

      fun Mapper(): ResponseFieldMapper<Walk> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * Reads the card's common fields again, from the same reader as the top-level card, and adds
   * walk. For a WalkCard response, id, message, title, icon and date therefore appear both in
   * CardDetails and in asWalkCard.
   */
  data class AsWalkCard(
    val __typename: String = "WalkCard",
    val id: String,
    val message: Message1,
    val title: String?,
    val icon: Icon1?,
    val date: Date,
    val walk: Walk
  ) : CardDetailCard {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeObject(RESPONSE_FIELDS[2], message.marshaller())
      writer.writeString(RESPONSE_FIELDS[3], title)
      writer.writeObject(RESPONSE_FIELDS[4], icon?.marshaller())
      writer.writeCustom(RESPONSE_FIELDS[5] as ResponseField.CustomTypeField, date)
      // walk is required, so unlike icon its marshaller is never null here.
      writer.writeObject(RESPONSE_FIELDS[6], walk.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forObject("message", "message", null, false, null),
        ResponseField.forString("title", "title", null, true, null),
        ResponseField.forObject("icon", "icon", null, true, null),
        ResponseField.forCustomType("date", "date", null, false, CustomType.DATETIME, null),
        ResponseField.forObject("walk", "walk", null, false, null)
      )

      /**
       * Called by CardDetails only when the WalkCard type condition matches. message and walk use
       * !! because they are non-optional, while title and icon stay nullable.
       */
      operator fun invoke(reader: ResponseReader): AsWalkCard = AsWalkCard(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
        message = reader.readObject<Message1>(RESPONSE_FIELDS[2]) { reader ->
          Message1(reader)
        }!!,
        title = reader.readString(RESPONSE_FIELDS[3]),
        icon = reader.readObject<Icon1>(RESPONSE_FIELDS[4]) { reader ->
          Icon1(reader)
        },
        date = reader.readCustomType<Date>(RESPONSE_FIELDS[5] as ResponseField.CustomTypeField)!!,
        walk = reader.readObject<Walk>(RESPONSE_FIELDS[6]) { reader ->
          Walk(reader)
        }!!
      )

      fun Mapper(): ResponseFieldMapper<AsWalkCard> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * Same shape as Message, used by the LabeledCard view.
   */
  data class Message2(
    val __typename: String = "FormatString",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val formatStringDetails: FormatStringDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(formatStringDetails.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          val formatStringDetails = reader.readFragment<FormatStringDetails>(RESPONSE_FIELDS[0]) { reader ->
            FormatStringDetails(reader)
          }!!
          return Fragments(formatStringDetails)
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { invoke(it) }
      }
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Message2 = Message2(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        fragments = Fragments.invoke(reader)
      )

      fun Mapper(): ResponseFieldMapper<Message2> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * Same shape as Icon, used by the LabeledCard view.
   */
  data class Icon2(
    val __typename: String = "Image",
    val fullSize: String?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeString(RESPONSE_FIELDS[1], fullSize)
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("fullSize", "fullSize", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): Icon2 = Icon2(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        fullSize = reader.readString(RESPONSE_FIELDS[1])
      )

      fun Mapper(): ResponseFieldMapper<Icon2> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * One label of a LabeledCard. text and subtext are both optional, so a label may carry only its
   * __typename.
   */
  data class Label(
    val __typename: String = "Label",
    val text: String?,
    val subtext: String?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeString(RESPONSE_FIELDS[1], text)
      writer.writeString(RESPONSE_FIELDS[2], subtext)
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("text", "text", null, true, null),
        ResponseField.forString("subtext", "subtext", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): Label = Label(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        text = reader.readString(RESPONSE_FIELDS[1]),
        subtext = reader.readString(RESPONSE_FIELDS[2])
      )

      fun Mapper(): ResponseFieldMapper<Label> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * The LabeledCard view. Like AsWalkCard it repeats the common card fields, and it adds a
   * required list of labels.
   */
  data class AsLabeledCard(
    val __typename: String = "LabeledCard",
    val id: String,
    val message: Message2,
    val title: String?,
    val icon: Icon2?,
    val date: Date,
    val labels: List<Label>
  ) : CardDetailCard {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeObject(RESPONSE_FIELDS[2], message.marshaller())
      writer.writeString(RESPONSE_FIELDS[3], title)
      writer.writeObject(RESPONSE_FIELDS[4], icon?.marshaller())
      writer.writeCustom(RESPONSE_FIELDS[5] as ResponseField.CustomTypeField, date)
      // Each label is written through the list item writer in list order. The value?. guard
      // handles the nullable list parameter of the callback even though labels itself is non-null.
      writer.writeList(RESPONSE_FIELDS[6], labels) { value, listItemWriter ->
        value?.forEach { value ->
          listItemWriter.writeObject(value.marshaller())
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forObject("message", "message", null, false, null),
        ResponseField.forString("title", "title", null, true, null),
        ResponseField.forObject("icon", "icon", null, true, null),
        ResponseField.forCustomType("date", "date", null, false, CustomType.DATETIME, null),
        ResponseField.forList("labels", "labels", null, false, null)
      )

      /**
       * labels must be present and may not contain nulls: the result of readList is forced with
       * !!, then each element with it!!. A null element throws, while an empty list yields an
       * empty labels list.
       */
      operator fun invoke(reader: ResponseReader): AsLabeledCard = AsLabeledCard(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
        message = reader.readObject<Message2>(RESPONSE_FIELDS[2]) { reader ->
          Message2(reader)
        }!!,
        title = reader.readString(RESPONSE_FIELDS[3]),
        icon = reader.readObject<Icon2>(RESPONSE_FIELDS[4]) { reader ->
          Icon2(reader)
        },
        date = reader.readCustomType<Date>(RESPONSE_FIELDS[5] as ResponseField.CustomTypeField)!!,
        labels = reader.readList<Label>(RESPONSE_FIELDS[6]) { reader ->
          reader.readObject<Label> { reader ->
            Label(reader)
          }
        }!!.map { it!! }
      )

      fun Mapper(): ResponseFieldMapper<AsLabeledCard> = ResponseFieldMapper { invoke(it) }
    }
  }

  companion object {
    /**
     * The fragment's GraphQL text. It spreads FormatStringDetails, so any operation document that
     * includes this text must also include that fragment's definition. The selections here must
     * stay aligned with RESPONSE_FIELDS.
     */
    val FRAGMENT_DEFINITION: String =
        "fragment CardDetails on Card {\n" +
        "  __typename\n" +
        "  id\n" +
        "  message {\n" +
        "    __typename\n" +
        "    ...FormatStringDetails\n" +
        "  }\n" +
        "  title\n" +
        "  icon {\n" +
        "    __typename\n" +
        "    fullSize\n" +
        "  }\n" +
        "  date\n" +
        "  ... on WalkCard {\n" +
        "    walk {\n" +
        "      __typename\n" +
        "      start\n" +
        "      end\n" +
        "      distance\n" +
        "    }\n" +
        "  }\n" +
        "  ... on LabeledCard {\n" +
        "    labels {\n" +
        "      __typename\n" +
        "      text\n" +
        "      subtext\n" +
        "    }\n" +
        "  }\n" +
        "}"

    /**
     * Indices 0 to 5 are the common card fields. Indices 6 and 7 are inline fragments guarded by
     * type conditions on WalkCard and LabeledCard, and invoke and marshaller read and write them
     * by position.
     */
    private val RESPONSE_FIELDS = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
      ResponseField.forObject("message", "message", null, false, null),
      ResponseField.forString("title", "title", null, true, null),
      ResponseField.forObject("icon", "icon", null, true, null),
      ResponseField.forCustomType("date", "date", null, false, CustomType.DATETIME, null),
      ResponseField.forFragment("__typename", "__typename", listOf(
            ResponseField.Condition.typeCondition(arrayOf("WalkCard"))
          )),
      ResponseField.forFragment("__typename", "__typename", listOf(
            ResponseField.Condition.typeCondition(arrayOf("LabeledCard"))
          ))
    )

    /**
     * Parses the common fields in array order, then tries both inline fragments. For example,
     * __typename "LabeledCard" fails the WalkCard condition, so asWalkCard is null, and
     * AsLabeledCard.invoke parses the same reader.
     */
    operator fun invoke(reader: ResponseReader): CardDetails = CardDetails(
      __typename = reader.readString(RESPONSE_FIELDS[0])!!,
      id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
      message = reader.readObject<Message>(RESPONSE_FIELDS[2]) { reader ->
        Message(reader)
      }!!,
      title = reader.readString(RESPONSE_FIELDS[3]),
      icon = reader.readObject<Icon>(RESPONSE_FIELDS[4]) { reader ->
        Icon(reader)
      },
      date = reader.readCustomType<Date>(RESPONSE_FIELDS[5] as ResponseField.CustomTypeField)!!,
      asWalkCard = reader.readFragment<AsWalkCard>(RESPONSE_FIELDS[6]) { reader ->
        AsWalkCard(reader)
      },
      asLabeledCard = reader.readFragment<AsLabeledCard>(RESPONSE_FIELDS[7]) { reader ->
        AsLabeledCard(reader)
      }
    )

    /**
     * Entry point for callers that need a ResponseFieldMapper for the whole fragment.
     */
    fun Mapper(): ResponseFieldMapper<CardDetails> = ResponseFieldMapper { invoke(it) }
  }
}
