/*
 * Maps one feed item from an Apollo GraphQL response into Kotlin objects and writes it back out in
 * the same field order. The outer FiFeedItemDetails reads the fields every item has (__typename,
 * id, timestamp) and then offers the same reader to five type-conditioned branches, each an As*
 * class that rereads those common fields plus its own. Each branch nests wrapper classes
 * (Activity, Pet, Body and the rest) that read their own __typename and then pass the same reader
 * to a Fragments class, which builds a shared fragment model such as BasePetProfile or
 * StrangerWalk. Each data class pairs a companion invoke(reader) with a marshaller() that handles
 * the same fields in the same order, so the two must be changed together. FRAGMENT_DEFINITION
 * holds the GraphQL text that these classes mirror.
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
 * Holds one feed item. The common fields are always filled, but each As* property is non-null only
 * when the reader built that branch, which happens when the item's __typename satisfies that
 * branch's type condition in the companion's RESPONSE_FIELDS. The five conditions name five
 * different types, so for any single __typename at most one branch can match by name.
 */
data class FiFeedItemDetails(
  val __typename: String = "FiFeedItem",
  val id: String,
  val timestamp: Date,
  val asFiFeedActivityItem: AsFiFeedActivityItem?,
  val asFiFeedGenericNotificationItem: AsFiFeedGenericNotificationItem?,
  val asFiFeedGoalStreakItem: AsFiFeedGoalStreakItem?,
  val asFiFeedRankingUpdateItem: AsFiFeedRankingUpdateItem?,
  val asFiFeedClappableWalkItem: AsFiFeedClappableWalkItem?
) : GraphqlFragment {
  /**
   * Writes the common fields using the same RESPONSE_FIELDS indexes that invoke reads, then asks
   * each branch for its marshaller. A null branch yields a null marshaller through the safe call,
   * and writeFragment receives that null.
   */
  override fun marshaller(): ResponseFieldMarshaller {
    return ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // id and timestamp are declared with forCustomType, so this cast holds. If either entry were
      // switched to another factory, the cast would throw ClassCastException at write time.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, timestamp)
      // The branches are written in the same order invoke reads them (indexes 3 to 7). Each branch
      // writes its own copy of __typename, id and timestamp.
      writer.writeFragment(asFiFeedActivityItem?.marshaller())
      writer.writeFragment(asFiFeedGenericNotificationItem?.marshaller())
      writer.writeFragment(asFiFeedGoalStreakItem?.marshaller())
      writer.writeFragment(asFiFeedRankingUpdateItem?.marshaller())
      writer.writeFragment(asFiFeedClappableWalkItem?.marshaller())
    }
  }

  /**
   * Common type of the five As* branch classes, so code holding any one branch can serialize it
   * without knowing its concrete type. It declares only writing, not reading.
   */
  interface FiFeedItemDetailFiFeedItem {
    fun marshaller(): ResponseFieldMarshaller
  }

  /**
   * Wraps the activity object of an activity item: its own __typename plus the required
   * ActivityDetails fragment, read from that same object.
   */
  data class Activity(
    val __typename: String = "Activity",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        // The fragment is written into the same object as __typename, not as a nested object. This
        // matches invoke, which reads both from one reader.
        fragments.marshaller().marshal(writer)
      }
    }

    data class Fragments(
      val activityDetails: ActivityDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller { writer ->
          writer.writeFragment(activityDetails.marshaller())
        }
      }

      companion object {
        /**
         * This fragment field has no type condition, so ActivityDetails is attempted whatever the
         * activity's __typename is.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          // ActivityDetails is required. If the reader returns null, the !! throws
          // NullPointerException, and the exception propagates out through every enclosing invoke
          // in this file.
          val activityDetails = reader.readFragment<ActivityDetails>(RESPONSE_FIELDS[0]) { reader ->
            ActivityDetails(reader)
          }!!
          return Fragments(
            activityDetails = activityDetails
          )
        }

        /**
         * Factory for callers that expect a ResponseFieldMapper. It only forwards the reader to
         * invoke above; the other Mapper functions in this file follow the same pattern.
         */
        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper.invoke { Fragments(it) }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * Reads __typename first and then the fragment from the same reader, so both come from one
       * JSON object. A missing __typename throws at the !! before any fragment is read.
       */
      operator fun invoke(reader: ResponseReader): Activity {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments.invoke(reader)
        return Activity(
          __typename = __typename,
          fragments = fragments
        )
      }

      fun Mapper(): ResponseFieldMapper<Activity> = ResponseFieldMapper.invoke { Activity(it) }
    }
  }

  /**
   * Wrapper for the pet of an activity item. GoalStreakPet and RankingUpdatePet have the same
   * shape and exist once per selection site.
   */
  data class Pet(
    val __typename: String = "Pet",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        fragments.marshaller().marshal(writer)
      }
    }

    /**
     * Unlike the Fragments classes of Activity, Body, FollowedPet and Walk, the profile here is
     * nullable, because its fragment field carries a type condition.
     */
    data class Fragments(
      val basePetProfile: BasePetProfile?
    ) {
      /**
       * When basePetProfile is null, the safe call hands null to writeFragment, mirroring the null
       * that invoke may read.
       */
      fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller { writer ->
          writer.writeFragment(basePetProfile?.marshaller())
        }
      }

      companion object {
        /**
         * The fragment is conditioned on Pet or StrangerPet. A pet whose __typename is neither
         * produces a null basePetProfile instead of an exception, since the read below has no !!.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("Pet",
              "StrangerPet"))))
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          val basePetProfile = reader.readFragment<BasePetProfile>(RESPONSE_FIELDS[0]) { reader ->
            BasePetProfile(reader)
          }
          return Fragments(
            basePetProfile = basePetProfile
          )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper.invoke { Fragments(it) }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * The wrapper is built even when basePetProfile is null; only __typename is required at this
       * level.
       */
      operator fun invoke(reader: ResponseReader): Pet {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments.invoke(reader)
        return Pet(
          __typename = __typename,
          fragments = fragments
        )
      }

      fun Mapper(): ResponseFieldMapper<Pet> = ResponseFieldMapper.invoke { Pet(it) }
    }
  }

  /**
   * Branch for items whose __typename is FiFeedActivityItem. The activity and pet fields are
   * required nested objects, and a null for either one fails the whole item.
   */
  data class AsFiFeedActivityItem(
    val __typename: String = "FiFeedActivityItem",
    val id: String,
    val timestamp: Date,
    val activity: Activity,
    val pet: Pet
  ) : FiFeedItemDetailFiFeedItem {
    override fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
        writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, timestamp)
        // activity and pet are written as nested objects under their own keys, and each writes its
        // own __typename first.
        writer.writeObject(RESPONSE_FIELDS[3], activity.marshaller())
        writer.writeObject(RESPONSE_FIELDS[4], pet.marshaller())
      }
    }

    companion object {
      /**
       * The index of each entry is the contract between invoke and marshaller: 0 is __typename, 1
       * is id, 2 is timestamp, 3 is activity and 4 is pet. Inserting an entry means renumbering
       * both methods.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID,
            null),
        ResponseField.forCustomType("timestamp", "timestamp", null, false, CustomType.DATETIME,
            null),
        ResponseField.forObject("activity", "activity", null, false, null),
        ResponseField.forObject("pet", "pet", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): AsFiFeedActivityItem {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // The ID scalar is read as a String. The !! turns a missing or null id into
        // NullPointerException.
        val id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        // timestamp is the DATETIME custom scalar and must decode to java.util.Date, the type the
        // property declares.
        val timestamp = reader.readCustomType<Date>(RESPONSE_FIELDS[2] as
            ResponseField.CustomTypeField)!!
        // The lambda receives a reader scoped to the nested activity object and builds the wrapper
        // there. The !! makes a null activity fail the item.
        val activity = reader.readObject<Activity>(RESPONSE_FIELDS[3]) { reader ->
          Activity(reader)
        }!!
        val pet = reader.readObject<Pet>(RESPONSE_FIELDS[4]) { reader ->
          Pet(reader)
        }!!
        return AsFiFeedActivityItem(
          __typename = __typename,
          id = id,
          timestamp = timestamp,
          activity = activity,
          pet = pet
        )
      }

      fun Mapper(): ResponseFieldMapper<AsFiFeedActivityItem> = ResponseFieldMapper.invoke { AsFiFeedActivityItem(it) }
    }
  }

  /**
   * Wraps the body of a generic notification: its __typename plus the FormatStringDetails
   * fragment, which has no type condition and is required.
   */
  data class Body(
    val __typename: String = "FormatString",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        fragments.marshaller().marshal(writer)
      }
    }

    data class Fragments(
      val formatStringDetails: FormatStringDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller { writer ->
          writer.writeFragment(formatStringDetails.marshaller())
        }
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          // A null FormatStringDetails throws here, so a notification cannot be built without a
          // formatted body.
          val formatStringDetails = reader.readFragment<FormatStringDetails>(RESPONSE_FIELDS[0]) { reader ->
            FormatStringDetails(reader)
          }!!
          return Fragments(
            formatStringDetails = formatStringDetails
          )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper.invoke { Fragments(it) }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Body {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments.invoke(reader)
        return Body(
          __typename = __typename,
          fragments = fragments
        )
      }

      fun Mapper(): ResponseFieldMapper<Body> = ResponseFieldMapper.invoke { Body(it) }
    }
  }

  /**
   * Branch for FiFeedGenericNotificationItem. title may be null, while body and hideTimestamp must
   * be present.
   */
  data class AsFiFeedGenericNotificationItem(
    val __typename: String = "FiFeedGenericNotificationItem",
    val id: String,
    val timestamp: Date,
    val title: String?,
    val body: Body,
    val hideTimestamp: Boolean
  ) : FiFeedItemDetailFiFeedItem {
    override fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
        writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, timestamp)
        // title is nullable, so a null title goes to writeString as is, and no default is
        // substituted.
        writer.writeString(RESPONSE_FIELDS[3], title)
        writer.writeObject(RESPONSE_FIELDS[4], body.marshaller())
        writer.writeBoolean(RESPONSE_FIELDS[5], hideTimestamp)
      }
    }

    companion object {
      /**
       * The fourth argument is the optional flag. Only title is created with true, which is why
       * only its read below lacks a !!.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID,
            null),
        ResponseField.forCustomType("timestamp", "timestamp", null, false, CustomType.DATETIME,
            null),
        ResponseField.forString("title", "title", null, true, null),
        ResponseField.forObject("body", "body", null, false, null),
        ResponseField.forBoolean("hideTimestamp", "hideTimestamp", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): AsFiFeedGenericNotificationItem {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val timestamp = reader.readCustomType<Date>(RESPONSE_FIELDS[2] as
            ResponseField.CustomTypeField)!!
        val title = reader.readString(RESPONSE_FIELDS[3])
        val body = reader.readObject<Body>(RESPONSE_FIELDS[4]) { reader ->
          Body(reader)
        }!!
        // hideTimestamp must be present. A missing value throws rather than defaulting to false.
        val hideTimestamp = reader.readBoolean(RESPONSE_FIELDS[5])!!
        return AsFiFeedGenericNotificationItem(
          __typename = __typename,
          id = id,
          timestamp = timestamp,
          title = title,
          body = body,
          hideTimestamp = hideTimestamp
        )
      }

      fun Mapper(): ResponseFieldMapper<AsFiFeedGenericNotificationItem> =
          ResponseFieldMapper.invoke { AsFiFeedGenericNotificationItem(it) }
    }
  }

  /**
   * Same shape as Pet, read under the pet key of a goal streak item. Its Fragments likewise yields
   * a null BasePetProfile for a __typename other than Pet or StrangerPet.
   */
  data class GoalStreakPet(
    val __typename: String = "Pet",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        fragments.marshaller().marshal(writer)
      }
    }

    data class Fragments(
      val basePetProfile: BasePetProfile?
    ) {
      fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller { writer ->
          writer.writeFragment(basePetProfile?.marshaller())
        }
      }

      companion object {
        /**
         * Same Pet-or-StrangerPet condition as the other two pet wrappers, so all three treat a
         * profile mismatch the same way.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("Pet",
              "StrangerPet"))))
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          val basePetProfile = reader.readFragment<BasePetProfile>(RESPONSE_FIELDS[0]) { reader ->
            BasePetProfile(reader)
          }
          return Fragments(
            basePetProfile = basePetProfile
          )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper.invoke { Fragments(it) }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): GoalStreakPet {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments.invoke(reader)
        return GoalStreakPet(
          __typename = __typename,
          fragments = fragments
        )
      }

      fun Mapper(): ResponseFieldMapper<GoalStreakPet> = ResponseFieldMapper.invoke { GoalStreakPet(it) }
    }
  }

  /**
   * Branch for FiFeedGoalStreakItem. For example, an item with that __typename and numDays 7
   * matches only RESPONSE_FIELDS[5] of the outer companion, so this class is built with numDays =
   * 7 and the other four branches stay null.
   */
  data class AsFiFeedGoalStreakItem(
    val __typename: String = "FiFeedGoalStreakItem",
    val id: String,
    val timestamp: Date,
    val numDays: Int,
    val pet: GoalStreakPet
  ) : FiFeedItemDetailFiFeedItem {
    override fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
        writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, timestamp)
        // numDays is written as a plain Int. No range is enforced on read or write, so zero or
        // negative values pass through unchanged.
        writer.writeInt(RESPONSE_FIELDS[3], numDays)
        writer.writeObject(RESPONSE_FIELDS[4], pet.marshaller())
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID,
            null),
        ResponseField.forCustomType("timestamp", "timestamp", null, false, CustomType.DATETIME,
            null),
        ResponseField.forInt("numDays", "numDays", null, false, null),
        ResponseField.forObject("pet", "pet", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): AsFiFeedGoalStreakItem {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val timestamp = reader.readCustomType<Date>(RESPONSE_FIELDS[2] as
            ResponseField.CustomTypeField)!!
        // readInt returns a nullable Int, and the !! makes a missing numDays fail the item before
        // the pet is read.
        val numDays = reader.readInt(RESPONSE_FIELDS[3])!!
        val pet = reader.readObject<GoalStreakPet>(RESPONSE_FIELDS[4]) { reader ->
          GoalStreakPet(reader)
        }!!
        return AsFiFeedGoalStreakItem(
          __typename = __typename,
          id = id,
          timestamp = timestamp,
          numDays = numDays,
          pet = pet
        )
      }

      fun Mapper(): ResponseFieldMapper<AsFiFeedGoalStreakItem> = ResponseFieldMapper.invoke { AsFiFeedGoalStreakItem(it) }
    }
  }

  /**
   * Third copy of the Pet wrapper shape, used under the pet key of a ranking update item.
   */
  data class RankingUpdatePet(
    val __typename: String = "Pet",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        fragments.marshaller().marshal(writer)
      }
    }

    data class Fragments(
      val basePetProfile: BasePetProfile?
    ) {
      fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller { writer ->
          writer.writeFragment(basePetProfile?.marshaller())
        }
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("Pet",
              "StrangerPet"))))
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          val basePetProfile = reader.readFragment<BasePetProfile>(RESPONSE_FIELDS[0]) { reader ->
            BasePetProfile(reader)
          }
          return Fragments(
            basePetProfile = basePetProfile
          )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper.invoke { Fragments(it) }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): RankingUpdatePet {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments.invoke(reader)
        return RankingUpdatePet(
          __typename = __typename,
          fragments = fragments
        )
      }

      fun Mapper(): ResponseFieldMapper<RankingUpdatePet> = ResponseFieldMapper.invoke { RankingUpdatePet(it) }
    }
  }

  /**
   * Branch for FiFeedRankingUpdateItem. It carries the new breed rank and the new overall rank as
   * plain Ints, alongside the pet they belong to.
   */
  data class AsFiFeedRankingUpdateItem(
    val __typename: String = "FiFeedRankingUpdateItem",
    val id: String,
    val timestamp: Date,
    val newBreedRank: Int,
    val newOverallRank: Int,
    val pet: RankingUpdatePet
  ) : FiFeedItemDetailFiFeedItem {
    override fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
        writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, timestamp)
        // The ranks are written breed first, then overall. This matches indexes 3 and 4 below and
        // the order invoke reads them.
        writer.writeInt(RESPONSE_FIELDS[3], newBreedRank)
        writer.writeInt(RESPONSE_FIELDS[4], newOverallRank)
        writer.writeObject(RESPONSE_FIELDS[5], pet.marshaller())
      }
    }

    companion object {
      /**
       * Indexes here run one further than in the goal streak branch, because there are two rank
       * fields: pet sits at 5, not 4.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID,
            null),
        ResponseField.forCustomType("timestamp", "timestamp", null, false, CustomType.DATETIME,
            null),
        ResponseField.forInt("newBreedRank", "newBreedRank", null, false, null),
        ResponseField.forInt("newOverallRank", "newOverallRank", null, false, null),
        ResponseField.forObject("pet", "pet", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): AsFiFeedRankingUpdateItem {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val timestamp = reader.readCustomType<Date>(RESPONSE_FIELDS[2] as
            ResponseField.CustomTypeField)!!
        // Both ranks are required. Either one missing throws at its !! before the pet object is
        // read.
        val newBreedRank = reader.readInt(RESPONSE_FIELDS[3])!!
        val newOverallRank = reader.readInt(RESPONSE_FIELDS[4])!!
        val pet = reader.readObject<RankingUpdatePet>(RESPONSE_FIELDS[5]) { reader ->
          RankingUpdatePet(reader)
        }!!
        return AsFiFeedRankingUpdateItem(
          __typename = __typename,
          id = id,
          timestamp = timestamp,
          newBreedRank = newBreedRank,
          newOverallRank = newOverallRank,
          pet = pet
        )
      }

      fun Mapper(): ResponseFieldMapper<AsFiFeedRankingUpdateItem> =
          ResponseFieldMapper.invoke { AsFiFeedRankingUpdateItem(it) }
    }
  }

  /**
   * Wraps the followed pet of a clappable walk item. Its default __typename is StrangerPet, and
   * its MiniStrangerPet fragment is required.
   */
  data class FollowedPet(
    val __typename: String = "StrangerPet",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        fragments.marshaller().marshal(writer)
      }
    }

    data class Fragments(
      val miniStrangerPet: MiniStrangerPet
    ) {
      fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller { writer ->
          writer.writeFragment(miniStrangerPet.marshaller())
        }
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          // The fragment field has no type condition, so MiniStrangerPet is attempted for any
          // __typename, and a null result throws here.
          val miniStrangerPet = reader.readFragment<MiniStrangerPet>(RESPONSE_FIELDS[0]) { reader ->
            MiniStrangerPet(reader)
          }!!
          return Fragments(
            miniStrangerPet = miniStrangerPet
          )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper.invoke { Fragments(it) }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): FollowedPet {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments.invoke(reader)
        return FollowedPet(
          __typename = __typename,
          fragments = fragments
        )
      }

      fun Mapper(): ResponseFieldMapper<FollowedPet> = ResponseFieldMapper.invoke { FollowedPet(it) }
    }
  }

  /**
   * Wraps the walk of a clappable walk item with the required StrangerWalk fragment, read from the
   * same object as the walk's __typename.
   */
  data class Walk(
    val __typename: String = "StrangerWalk",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        fragments.marshaller().marshal(writer)
      }
    }

    data class Fragments(
      val strangerWalk: StrangerWalk
    ) {
      fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller { writer ->
          writer.writeFragment(strangerWalk.marshaller())
        }
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          // A null StrangerWalk throws, so a clappable walk item never holds a walk without its
          // fragment data.
          val strangerWalk = reader.readFragment<StrangerWalk>(RESPONSE_FIELDS[0]) { reader ->
            StrangerWalk(reader)
          }!!
          return Fragments(
            strangerWalk = strangerWalk
          )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper.invoke { Fragments(it) }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Walk {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments.invoke(reader)
        return Walk(
          __typename = __typename,
          fragments = fragments
        )
      }

      fun Mapper(): ResponseFieldMapper<Walk> = ResponseFieldMapper.invoke { Walk(it) }
    }
  }

  /**
   * Branch for FiFeedClappableWalkItem. The definition's branch selects only followedPet and walk,
   * but id and timestamp are still read here because the outer selection on FiFeedItem includes
   * them at the same level.
   */
  data class AsFiFeedClappableWalkItem(
    val __typename: String = "FiFeedClappableWalkItem",
    val id: String,
    val timestamp: Date,
    val followedPet: FollowedPet,
    val walk: Walk
  ) : FiFeedItemDetailFiFeedItem {
    override fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
        writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, timestamp)
        writer.writeObject(RESPONSE_FIELDS[3], followedPet.marshaller())
        writer.writeObject(RESPONSE_FIELDS[4], walk.marshaller())
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID,
            null),
        ResponseField.forCustomType("timestamp", "timestamp", null, false, CustomType.DATETIME,
            null),
        ResponseField.forObject("followedPet", "followedPet", null, false, null),
        ResponseField.forObject("walk", "walk", null, false, null)
      )

      /**
       * Reads in index order 0 to 4. followedPet and walk are each parsed in their own nested
       * object scope before the item is built.
       */
      operator fun invoke(reader: ResponseReader): AsFiFeedClappableWalkItem {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val timestamp = reader.readCustomType<Date>(RESPONSE_FIELDS[2] as
            ResponseField.CustomTypeField)!!
        val followedPet = reader.readObject<FollowedPet>(RESPONSE_FIELDS[3]) { reader ->
          FollowedPet(reader)
        }!!
        val walk = reader.readObject<Walk>(RESPONSE_FIELDS[4]) { reader ->
          Walk(reader)
        }!!
        return AsFiFeedClappableWalkItem(
          __typename = __typename,
          id = id,
          timestamp = timestamp,
          followedPet = followedPet,
          walk = walk
        )
      }

      fun Mapper(): ResponseFieldMapper<AsFiFeedClappableWalkItem> =
          ResponseFieldMapper.invoke { AsFiFeedClappableWalkItem(it) }
    }
  }

  /**
   * Holds the field list, the GraphQL text and the entry points that build a FiFeedItemDetails
   * from a reader.
   */
  companion object {
    /**
     * Indexes 0 to 2 are the common fields. Indexes 3 to 7 are fragment fields that differ only in
     * their type condition, one per branch, and each is used by exactly one readFragment call in
     * invoke.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forCustomType("id", "id", null, false, CustomType.ID,
          null),
      ResponseField.forCustomType("timestamp", "timestamp", null, false, CustomType.DATETIME,
          null),
      ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("FiFeedActivityItem")))),
      ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("FiFeedGenericNotificationItem")))),
      ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("FiFeedGoalStreakItem")))),
      ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("FiFeedRankingUpdateItem")))),
      ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("FiFeedClappableWalkItem"))))
    )

    /**
     * GraphQL text of the fragment these classes mirror. trimMargin strips each line up to and
     * including its leading bar, so indentation after the bar is kept. Changing a selection here
     * without changing the matching RESPONSE_FIELDS and classes leaves the parser reading fields
     * the query no longer selects.
     */
    val FRAGMENT_DEFINITION: String = """fragment FiFeedItemDetails on FiFeedItem {
        |  __typename
        |  id
        |  timestamp
        |  ... on FiFeedActivityItem {
        |    id
        |    activity {
        |      __typename
        |      ...ActivityDetails
        |    }
        |    pet {
        |      __typename
        |      ...BasePetProfile
        |    }
        |  }
        |  ... on FiFeedGenericNotificationItem {
        |    id
        |    title
        |    body {
        |      __typename
        |      ...FormatStringDetails
        |    }
        |    hideTimestamp
        |  }
        |  ... on FiFeedGoalStreakItem {
        |    id
        |    timestamp
        |    numDays
        |    pet {
        |      __typename
        |      ...BasePetProfile
        |    }
        |  }
        |  ... on FiFeedRankingUpdateItem {
        |    id
        |    timestamp
        |    newBreedRank
        |    newOverallRank
        |    pet {
        |      __typename
        |      ...BasePetProfile
        |    }
        |  }
        |  ... on FiFeedClappableWalkItem {
        |    followedPet {
        |      __typename
        |      ...MiniStrangerPet
        |    }
        |    walk {
        |      __typename
        |      ...StrangerWalk
        |    }
        |  }
        |}""".trimMargin()

    /**
     * Reads the common fields first, then tries each branch in index order 3 to 7. A branch whose
     * condition does not match yields null, so a __typename that none of the five conditions lists
     * gives an object with all five branches null rather than an error.
     */
    operator fun invoke(reader: ResponseReader): FiFeedItemDetails {
      val __typename = reader.readString(RESPONSE_FIELDS[0])!!
      val id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
      val timestamp = reader.readCustomType<Date>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)!!
      // The reader passed into the lambda is at the same object level, so the branch rereads the
      // __typename, id and timestamp that were just read above.
      val asFiFeedActivityItem = reader.readFragment<AsFiFeedActivityItem>(RESPONSE_FIELDS[3]) { reader ->
        AsFiFeedActivityItem(reader)
      }
      val asFiFeedGenericNotificationItem =
          reader.readFragment<AsFiFeedGenericNotificationItem>(RESPONSE_FIELDS[4]) { reader ->
        AsFiFeedGenericNotificationItem(reader)
      }
      val asFiFeedGoalStreakItem = reader.readFragment<AsFiFeedGoalStreakItem>(RESPONSE_FIELDS[5]) { reader ->
        AsFiFeedGoalStreakItem(reader)
      }
      val asFiFeedRankingUpdateItem =
          reader.readFragment<AsFiFeedRankingUpdateItem>(RESPONSE_FIELDS[6]) { reader ->
        AsFiFeedRankingUpdateItem(reader)
      }
      val asFiFeedClappableWalkItem =
          reader.readFragment<AsFiFeedClappableWalkItem>(RESPONSE_FIELDS[7]) { reader ->
        AsFiFeedClappableWalkItem(reader)
      }
      // The common fields are kept on the outer object as well as inside the matched branch, and
      // both copies come from the same response values.
      return FiFeedItemDetails(
        __typename = __typename,
        id = id,
        timestamp = timestamp,
        asFiFeedActivityItem = asFiFeedActivityItem,
        asFiFeedGenericNotificationItem = asFiFeedGenericNotificationItem,
        asFiFeedGoalStreakItem = asFiFeedGoalStreakItem,
        asFiFeedRankingUpdateItem = asFiFeedRankingUpdateItem,
        asFiFeedClappableWalkItem = asFiFeedClappableWalkItem
      )
    }

    /**
     * Entry point for Apollo code that expects a mapper for the whole fragment. It delegates each
     * mapping to invoke above.
     */
    fun Mapper(): ResponseFieldMapper<FiFeedItemDetails> = ResponseFieldMapper.invoke { FiFeedItemDetails(it) }
  }
}
