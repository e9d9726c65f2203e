/*
 * Converts one GraphQL OngoingActivity selection between Apollo's ResponseReader/ResponseWriter
 * and immutable Kotlin data classes, in both directions. Reading starts at the companion's invoke.
 * It pulls each shared field through its ResponseField descriptor, then tries two fragments that
 * carry type conditions, so at most one of asOngoingWalk or asOngoingRest is filled for a given
 * __typename. Each nested object (users, uncertainty info, positions, paths, places) has its own
 * small wrapper class whose Fragments holder hands the same reader or writer to another fragment
 * type's invoke or marshaller. Writing walks the same tree back out through the marshaller()
 * methods. Every numeric index used in marshal and invoke must stay aligned with that class's
 * RESPONSE_FIELDS array and with FRAGMENT_DEFINITION.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarType
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.elbedor.fi.graphql.type.CustomType
import com.elbedor.fi.graphql.type.ObfuscatedReason
import java.util.Date

data class OngoingActivityDetails(
  val __typename: String = "OngoingActivity",
  val start: Date,
  val presentUser: PresentUser?,
  val areaName: String?,
  val lastReportTimestamp: Date,
  val obfuscatedReason: ObfuscatedReason,
  val shouldShowDuration: Boolean?,
  val totalSteps: Int,
  val uncertaintyInfo: UncertaintyInfo?,
  val asOngoingWalk: AsOngoingWalk?,
  val asOngoingRest: AsOngoingRest?
) : GraphqlFragment {
  /**
   * Builds a new marshaller object on every call. It writes the shared fields through the
   * descriptors at indexes 0 to 8, then lets whichever variant is present write its own fields
   * into the same object.
   */
  override fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
    override fun marshal(writer: ResponseWriter) {
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // This cast works only because RESPONSE_FIELDS[1] was created with forCustomType. If entries
      // in the array are reordered, it fails with a ClassCastException when the object is written,
      // not when it is built.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, start)
      // When presentUser is null, a null marshaller is passed, so the field is written as null
      // rather than skipped.
      writer.writeObject(RESPONSE_FIELDS[2], presentUser?.marshaller())
      writer.writeString(RESPONSE_FIELDS[3], areaName)
      writer.writeCustom(RESPONSE_FIELDS[4] as ResponseField.CustomTypeField, lastReportTimestamp)
      writer.writeString(RESPONSE_FIELDS[5], obfuscatedReason.rawValue)
      writer.writeBoolean(RESPONSE_FIELDS[6], shouldShowDuration)
      writer.writeInt(RESPONSE_FIELDS[7], totalSteps)
      writer.writeObject(RESPONSE_FIELDS[8], uncertaintyInfo?.marshaller())
      // Both fragment writes always run. When the instance comes from invoke, at most one variant
      // is non-null, because each is read under a different __typename condition. The present
      // variant writes the shared fields again under the same names, plus its own extra fields.
      writer.writeFragment(asOngoingWalk?.marshaller())
      writer.writeFragment(asOngoingRest?.marshaller())
    }
  }

  /**
   * Wrapper for the root's user object. Only __typename is read directly, and every other user
   * field comes from the UserDetails fragment held in Fragments.
   */
  data class PresentUser(
    val __typename: String = "User",
    val fragments: Fragments
  ) {
    /**
     * Writes the type name, then passes the same writer on, so the UserDetails fields end up in
     * this same object rather than in a nested one.
     */
    fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        fragments.marshaller().marshal(writer)
      }
    }

    data class Fragments(
      val userDetails: UserDetails
    ) {
      /**
       * writeFragment lets UserDetails write straight into the enclosing object. Because
       * userDetails is non-null, its marshaller is always invoked.
       */
      fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
        override fun marshal(writer: ResponseWriter) {
          writer.writeFragment(userDetails.marshaller())
        }
      }

      companion object {
        /**
         * This fragment descriptor has no conditions, so UserDetails is read for every user
         * object, whatever its __typename.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          // The !! makes the UserDetails part mandatory. If the reader gives back null, building
          // the whole presentUser object fails with a NullPointerException.
          val userDetails = reader.readFragment<UserDetails>(RESPONSE_FIELDS[0], UserDetails.Companion::invoke)!!
          return Fragments(
            userDetails = userDetails
          )
        }

        /**
         * Wraps invoke in Apollo's ResponseFieldMapper interface, for callers that expect a mapper
         * object instead of a function.
         */
        fun Mapper(): ResponseFieldMapper<PresentUser.Fragments> = ResponseFieldMapper { invoke(it) }
      }
    }

    companion object {
      /**
       * Index 0 is the non-null __typename descriptor, which invoke asserts and marshal writes.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): PresentUser {
        // Example: an object with "__typename":"User" yields "User" here. A missing or null type
        // name throws at this line, before the fragment is read.
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // Fragments reads from the same reader, so the UserDetails fields come from this same JSON
        // object and not from a child object.
        val fragments = Fragments(reader)
        return PresentUser(
          __typename = __typename,
          fragments = fragments
        )
      }

      /**
       * Same adapter pattern as the other Mapper functions: the returned mapper simply delegates
       * to invoke.
       */
      fun Mapper(): ResponseFieldMapper<PresentUser> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * Wrapper for the root's uncertaintyInfo object. It pairs the read __typename with an
   * UncertaintyInfoDetails fragment, in the same way PresentUser pairs it with UserDetails.
   */
  data class UncertaintyInfo(
    val __typename: String = "UncertaintyInfo",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        fragments.marshaller().marshal(writer)
      }
    }

    data class Fragments(
      val uncertaintyInfoDetails: UncertaintyInfoDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
        override fun marshal(writer: ResponseWriter) {
          writer.writeFragment(uncertaintyInfoDetails.marshaller())
        }
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          // The !! makes UncertaintyInfoDetails required whenever the uncertaintyInfo object
          // itself is present. The object as a whole may still be null at the root.
          val uncertaintyInfoDetails =
              reader.readFragment<UncertaintyInfoDetails>(RESPONSE_FIELDS[0], UncertaintyInfoDetails.Companion::invoke)!!
          return Fragments(
            uncertaintyInfoDetails = uncertaintyInfoDetails
          )
        }

        fun Mapper(): ResponseFieldMapper<UncertaintyInfo.Fragments> = ResponseFieldMapper { invoke(it) }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): UncertaintyInfo {
        // The type name must be present, in the same way as in PresentUser, or reading stops here
        // with a NullPointerException.
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments(reader)
        return UncertaintyInfo(
          __typename = __typename,
          fragments = fragments
        )
      }

      fun Mapper(): ResponseFieldMapper<UncertaintyInfo> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * Common type shared by the walk and rest variants, so each exposes marshaller() with the same
   * signature. The root still keeps the two variants in separately typed fields.
   */
  interface OngoingActivityDetailOngoingActivity {
    fun marshaller(): ResponseFieldMarshaller
  }

  /**
   * Same shape as PresentUser, but used only by AsOngoingWalk, so the walk variant owns its nested
   * types and does not share the root's PresentUser class.
   */
  data class PresentUser1(
    val __typename: String = "User",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        fragments.marshaller().marshal(writer)
      }
    }

    data class Fragments(
      val userDetails: UserDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
        override fun marshal(writer: ResponseWriter) {
          writer.writeFragment(userDetails.marshaller())
        }
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          // Works like the root user's fragment read: UserDetails is mandatory and a null result
          // throws.
          val userDetails = reader.readFragment<UserDetails>(RESPONSE_FIELDS[0], UserDetails.Companion::invoke)!!
          return Fragments(
            userDetails = userDetails
          )
        }

        fun Mapper(): ResponseFieldMapper<PresentUser1.Fragments> = ResponseFieldMapper { invoke(it) }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): PresentUser1 {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments(reader)
        return PresentUser1(
          __typename = __typename,
          fragments = fragments
        )
      }

      fun Mapper(): ResponseFieldMapper<PresentUser1> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * Counterpart of UncertaintyInfo used only inside AsOngoingWalk. It reads and writes through an
   * UncertaintyInfoDetails fragment in the same way.
   */
  data class UncertaintyInfo1(
    val __typename: String = "UncertaintyInfo",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        fragments.marshaller().marshal(writer)
      }
    }

    data class Fragments(
      val uncertaintyInfoDetails: UncertaintyInfoDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
        override fun marshal(writer: ResponseWriter) {
          writer.writeFragment(uncertaintyInfoDetails.marshaller())
        }
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          val uncertaintyInfoDetails =
              reader.readFragment<UncertaintyInfoDetails>(RESPONSE_FIELDS[0], UncertaintyInfoDetails.Companion::invoke)!!
          return Fragments(
            uncertaintyInfoDetails = uncertaintyInfoDetails
          )
        }

        fun Mapper(): ResponseFieldMapper<UncertaintyInfo1.Fragments> = ResponseFieldMapper { invoke(it) }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): UncertaintyInfo1 {
        // The walk's uncertainty object is rejected here if it lacks __typename, even though the
        // object itself is optional.
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments(reader)
        return UncertaintyInfo1(
          __typename = __typename,
          fragments = fragments
        )
      }

      fun Mapper(): ResponseFieldMapper<UncertaintyInfo1> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * One element of the walk's positions list. Its default __typename is "Location", and its
   * coordinate data lives entirely in the LocationPoint fragment.
   */
  data class Position(
    val __typename: String = "Location",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        fragments.marshaller().marshal(writer)
      }
    }

    data class Fragments(
      val locationPoint: LocationPoint
    ) {
      fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
        override fun marshal(writer: ResponseWriter) {
          writer.writeFragment(locationPoint.marshaller())
        }
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          // If LocationPoint yields null, this throws, and because it runs inside the list read,
          // the whole positions list and the walk variant fail with it.
          val locationPoint = reader.readFragment<LocationPoint>(RESPONSE_FIELDS[0], LocationPoint.Companion::invoke)!!
          return Fragments(
            locationPoint = locationPoint
          )
        }

        fun Mapper(): ResponseFieldMapper<Position.Fragments> = ResponseFieldMapper { invoke(it) }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Position {
        // The __typename read here is kept as-is; the "Location" default applies only when a
        // Position is constructed by hand.
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments(reader)
        return Position(
          __typename = __typename,
          fragments = fragments
        )
      }

      fun Mapper(): ResponseFieldMapper<Position> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * One element of the walk's path list. Its default __typename is "Position", and it carries a
   * PositionCoordinates fragment.
   */
  data class Path(
    val __typename: String = "Position",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        fragments.marshaller().marshal(writer)
      }
    }

    data class Fragments(
      val positionCoordinates: PositionCoordinates
    ) {
      fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
        override fun marshal(writer: ResponseWriter) {
          writer.writeFragment(positionCoordinates.marshaller())
        }
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          val positionCoordinates =
              reader.readFragment<PositionCoordinates>(RESPONSE_FIELDS[0], PositionCoordinates.Companion::invoke)!!
          return Fragments(
            positionCoordinates = positionCoordinates
          )
        }

        fun Mapper(): ResponseFieldMapper<Path.Fragments> = ResponseFieldMapper { invoke(it) }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Path {
        // As with the other wrappers, the type name is required and the PositionCoordinates
        // fragment is read from the same object.
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments(reader)
        return Path(
          __typename = __typename,
          fragments = fragments
        )
      }

      fun Mapper(): ResponseFieldMapper<Path> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * Walk-only view of the activity. Besides distance, positions and path, it repeats every shared
   * root field, read again from the same JSON object, so a caller holding only this value still
   * has the full activity data.
   */
  data class AsOngoingWalk(
    val __typename: String = "OngoingWalk",
    val start: Date,
    val presentUser: PresentUser1?,
    val areaName: String?,
    val lastReportTimestamp: Date,
    val obfuscatedReason: ObfuscatedReason,
    val shouldShowDuration: Boolean?,
    val totalSteps: Int,
    val uncertaintyInfo: UncertaintyInfo1?,
    val distance: Double,
    val positions: List<Position>,
    val path: List<Path>
  ) : OngoingActivityDetailOngoingActivity {
    /**
     * Writes the shared fields under the same indexes as the root marshaller, followed by distance
     * and the two lists.
     */
    override fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, start)
        writer.writeObject(RESPONSE_FIELDS[2], presentUser?.marshaller())
        writer.writeString(RESPONSE_FIELDS[3], areaName)
        writer.writeCustom(RESPONSE_FIELDS[4] as ResponseField.CustomTypeField, lastReportTimestamp)
        writer.writeString(RESPONSE_FIELDS[5], obfuscatedReason.rawValue)
        writer.writeBoolean(RESPONSE_FIELDS[6], shouldShowDuration)
        writer.writeInt(RESPONSE_FIELDS[7], totalSteps)
        writer.writeObject(RESPONSE_FIELDS[8], uncertaintyInfo?.marshaller())
        // distance is a non-null Double; invoke asserts it, so it never reaches this line as null.
        writer.writeDouble(RESPONSE_FIELDS[9], distance)
        // The lambda receives the list being written. forEach emits one object per element, so an
        // empty positions list writes an array with no items.
        writer.writeList(RESPONSE_FIELDS[10], positions) { value, listItemWriter ->
          value?.forEach { value ->
            listItemWriter.writeObject(value.marshaller())
          }
        }
        writer.writeList(RESPONSE_FIELDS[11], path) { value, listItemWriter ->
          value?.forEach { value ->
            listItemWriter.writeObject(value.marshaller())
          }
        }
      }
    }

    companion object {
      /**
       * marshal and invoke refer to this array by number: indexes 0 to 8 are the shared fields, 9
       * is distance, 10 is positions and 11 is path. The nullable flag (fourth argument) is true
       * only for presentUser, areaName, shouldShowDuration and uncertaintyInfo, which are exactly
       * the fields read without !!.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("start", "start", null, false, CustomType.DATETIME as ScalarType, null),
        ResponseField.forObject("presentUser", "presentUser", null, true, null),
        ResponseField.forString("areaName", "areaName", null, true, null),
        ResponseField.forCustomType("lastReportTimestamp", "lastReportTimestamp", null, false, CustomType.DATETIME as
            ScalarType, null),
        ResponseField.forEnum("obfuscatedReason", "obfuscatedReason", null, false, null),
        ResponseField.forBoolean("shouldShowDuration", "shouldShowDuration", null, true, null),
        ResponseField.forInt("totalSteps", "totalSteps", null, false, null),
        ResponseField.forObject("uncertaintyInfo", "uncertaintyInfo", null, true, null),
        ResponseField.forDouble("distance", "distance", null, false, null),
        ResponseField.forList("positions", "positions", null, false, null),
        ResponseField.forList("path", "path", null, false, null)
      )

      /**
       * Reads every field from the reader it was handed, which the root passes in only when
       * __typename matches "OngoingWalk". Any missing required field aborts the whole variant with
       * a NullPointerException.
       */
      operator fun invoke(reader: ResponseReader): AsOngoingWalk {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val start = reader.readCustomType<Date>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        // A JSON null for presentUser gives null here, and the PresentUser1 lambda never runs.
        val presentUser = reader.readObject<PresentUser1>(RESPONSE_FIELDS[2]) { reader ->
          PresentUser1(reader)
        }
        val areaName = reader.readString(RESPONSE_FIELDS[3])
        val lastReportTimestamp = reader.readCustomType<Date>(RESPONSE_FIELDS[4] as ResponseField.CustomTypeField)!!
        val obfuscatedReason = reader.readString(RESPONSE_FIELDS[5])!!.let {
          ObfuscatedReason.safeValueOf(it)
        }
        val shouldShowDuration = reader.readBoolean(RESPONSE_FIELDS[6])
        // Example: "totalSteps": 4200 gives 4200. An absent or null value throws, and no
        // AsOngoingWalk is built.
        val totalSteps = reader.readInt(RESPONSE_FIELDS[7])!!
        val uncertaintyInfo = reader.readObject<UncertaintyInfo1>(RESPONSE_FIELDS[8]) { reader ->
          UncertaintyInfo1(reader)
        }
        val distance = reader.readDouble(RESPONSE_FIELDS[9])!!
        // Each list item is read as an object and turned into a Position. The !! rejects a missing
        // list and map { it!! } rejects null items, so [] gives an empty list, two objects give a
        // list of two, and [null] throws.
        val positions = reader.readList<Position>(RESPONSE_FIELDS[10]) { reader ->
          reader.readObject<Position> { reader ->
            Position(reader)
          }
        }!!.map { it!! }
        // Follows the same rules as positions: the path list and each of its items must be
        // non-null, while an empty array is accepted.
        val path = reader.readList<Path>(RESPONSE_FIELDS[11]) { reader ->
          reader.readObject<Path> { reader ->
            Path(reader)
          }
        }!!.map { it!! }
        return AsOngoingWalk(
          __typename = __typename,
          start = start,
          presentUser = presentUser,
          areaName = areaName,
          lastReportTimestamp = lastReportTimestamp,
          obfuscatedReason = obfuscatedReason,
          shouldShowDuration = shouldShowDuration,
          totalSteps = totalSteps,
          uncertaintyInfo = uncertaintyInfo,
          distance = distance,
          positions = positions,
          path = path
        )
      }

      fun Mapper(): ResponseFieldMapper<AsOngoingWalk> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * User wrapper used only by AsOngoingRest. Its structure and null rules match PresentUser.
   */
  data class PresentUser2(
    val __typename: String = "User",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        fragments.marshaller().marshal(writer)
      }
    }

    data class Fragments(
      val userDetails: UserDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
        override fun marshal(writer: ResponseWriter) {
          writer.writeFragment(userDetails.marshaller())
        }
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          // UserDetails is mandatory for the rest variant's user too; a null result throws here.
          val userDetails = reader.readFragment<UserDetails>(RESPONSE_FIELDS[0], UserDetails.Companion::invoke)!!
          return Fragments(
            userDetails = userDetails
          )
        }

        fun Mapper(): ResponseFieldMapper<PresentUser2.Fragments> = ResponseFieldMapper { invoke(it) }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): PresentUser2 {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments(reader)
        return PresentUser2(
          __typename = __typename,
          fragments = fragments
        )
      }

      fun Mapper(): ResponseFieldMapper<PresentUser2> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * Uncertainty wrapper used only by AsOngoingRest, reading through UncertaintyInfoDetails like
   * the other two copies.
   */
  data class UncertaintyInfo2(
    val __typename: String = "UncertaintyInfo",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        fragments.marshaller().marshal(writer)
      }
    }

    data class Fragments(
      val uncertaintyInfoDetails: UncertaintyInfoDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
        override fun marshal(writer: ResponseWriter) {
          writer.writeFragment(uncertaintyInfoDetails.marshaller())
        }
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          val uncertaintyInfoDetails =
              reader.readFragment<UncertaintyInfoDetails>(RESPONSE_FIELDS[0], UncertaintyInfoDetails.Companion::invoke)!!
          return Fragments(
            uncertaintyInfoDetails = uncertaintyInfoDetails
          )
        }

        fun Mapper(): ResponseFieldMapper<UncertaintyInfo2.Fragments> = ResponseFieldMapper { invoke(it) }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): UncertaintyInfo2 {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments(reader)
        return UncertaintyInfo2(
          __typename = __typename,
          fragments = fragments
        )
      }

      fun Mapper(): ResponseFieldMapper<UncertaintyInfo2> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * The rest variant's single position. It carries a PositionCoordinates fragment, like Path does,
   * but it is read as one required object rather than as list items.
   */
  data class Position1(
    val __typename: String = "Position",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        fragments.marshaller().marshal(writer)
      }
    }

    data class Fragments(
      val positionCoordinates: PositionCoordinates
    ) {
      fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
        override fun marshal(writer: ResponseWriter) {
          writer.writeFragment(positionCoordinates.marshaller())
        }
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          // A null PositionCoordinates throws here, and because position is required, reading the
          // whole rest variant fails as well.
          val positionCoordinates = reader.readFragment<PositionCoordinates>(RESPONSE_FIELDS[0],
              PositionCoordinates.Companion::invoke)!!
          return Fragments(
            positionCoordinates = positionCoordinates
          )
        }

        fun Mapper(): ResponseFieldMapper<Position1.Fragments> = ResponseFieldMapper { invoke(it) }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Position1 {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments(reader)
        return Position1(
          __typename = __typename,
          fragments = fragments
        )
      }

      fun Mapper(): ResponseFieldMapper<Position1> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * Optional place of a rest, whose fields come from the PlaceDetails fragment.
   */
  data class Place(
    val __typename: String = "Place",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        fragments.marshaller().marshal(writer)
      }
    }

    data class Fragments(
      val placeDetails: PlaceDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
        override fun marshal(writer: ResponseWriter) {
          writer.writeFragment(placeDetails.marshaller())
        }
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          // Whenever a place object is present, PlaceDetails must be readable from it, or reading
          // fails here.
          val placeDetails = reader.readFragment<PlaceDetails>(RESPONSE_FIELDS[0], PlaceDetails.Companion::invoke)!!
          return Fragments(
            placeDetails = placeDetails
          )
        }

        fun Mapper(): ResponseFieldMapper<Place.Fragments> = ResponseFieldMapper { invoke(it) }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Place {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments(reader)
        return Place(
          __typename = __typename,
          fragments = fragments
        )
      }

      fun Mapper(): ResponseFieldMapper<Place> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * Rest-only view of the activity. It repeats the shared fields and adds a required position and
   * an optional place.
   */
  data class AsOngoingRest(
    val __typename: String = "OngoingRest",
    val start: Date,
    val presentUser: PresentUser2?,
    val areaName: String?,
    val lastReportTimestamp: Date,
    val obfuscatedReason: ObfuscatedReason,
    val shouldShowDuration: Boolean?,
    val totalSteps: Int,
    val uncertaintyInfo: UncertaintyInfo2?,
    val position: Position1,
    val place: Place?
  ) : OngoingActivityDetailOngoingActivity {
    /**
     * Writes the shared fields through indexes 0 to 8, then position and place at 9 and 10.
     */
    override fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, start)
        writer.writeObject(RESPONSE_FIELDS[2], presentUser?.marshaller())
        writer.writeString(RESPONSE_FIELDS[3], areaName)
        writer.writeCustom(RESPONSE_FIELDS[4] as ResponseField.CustomTypeField, lastReportTimestamp)
        writer.writeString(RESPONSE_FIELDS[5], obfuscatedReason.rawValue)
        writer.writeBoolean(RESPONSE_FIELDS[6], shouldShowDuration)
        writer.writeInt(RESPONSE_FIELDS[7], totalSteps)
        writer.writeObject(RESPONSE_FIELDS[8], uncertaintyInfo?.marshaller())
        // Because position is non-null, its marshaller is always passed; place may pass null and
        // is then written as null.
        writer.writeObject(RESPONSE_FIELDS[9], position.marshaller())
        writer.writeObject(RESPONSE_FIELDS[10], place?.marshaller())
      }
    }

    companion object {
      /**
       * Indexes 0 to 8 match the walk and root arrays. Index 9 is the required position and index
       * 10 is the nullable place.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("start", "start", null, false, CustomType.DATETIME as ScalarType, null),
        ResponseField.forObject("presentUser", "presentUser", null, true, null),
        ResponseField.forString("areaName", "areaName", null, true, null),
        ResponseField.forCustomType("lastReportTimestamp", "lastReportTimestamp", null, false, CustomType.DATETIME as
            ScalarType, null),
        ResponseField.forEnum("obfuscatedReason", "obfuscatedReason", null, false, null),
        ResponseField.forBoolean("shouldShowDuration", "shouldShowDuration", null, true, null),
        ResponseField.forInt("totalSteps", "totalSteps", null, false, null),
        ResponseField.forObject("uncertaintyInfo", "uncertaintyInfo", null, true, null),
        ResponseField.forObject("position", "position", null, false, null),
        ResponseField.forObject("place", "place", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): AsOngoingRest {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val start = reader.readCustomType<Date>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val presentUser = reader.readObject<PresentUser2>(RESPONSE_FIELDS[2]) { reader ->
          PresentUser2(reader)
        }
        val areaName = reader.readString(RESPONSE_FIELDS[3])
        val lastReportTimestamp = reader.readCustomType<Date>(RESPONSE_FIELDS[4] as ResponseField.CustomTypeField)!!
        val obfuscatedReason = reader.readString(RESPONSE_FIELDS[5])!!.let {
          ObfuscatedReason.safeValueOf(it)
        }
        val shouldShowDuration = reader.readBoolean(RESPONSE_FIELDS[6])
        val totalSteps = reader.readInt(RESPONSE_FIELDS[7])!!
        val uncertaintyInfo = reader.readObject<UncertaintyInfo2>(RESPONSE_FIELDS[8]) { reader ->
          UncertaintyInfo2(reader)
        }
        // The !! makes position mandatory: a rest object without it fails to read. place, read
        // next, may come back null without error.
        val position = reader.readObject<Position1>(RESPONSE_FIELDS[9]) { reader ->
          Position1(reader)
        }!!
        val place = reader.readObject<Place>(RESPONSE_FIELDS[10]) { reader ->
          Place(reader)
        }
        return AsOngoingRest(
          __typename = __typename,
          start = start,
          presentUser = presentUser,
          areaName = areaName,
          lastReportTimestamp = lastReportTimestamp,
          obfuscatedReason = obfuscatedReason,
          shouldShowDuration = shouldShowDuration,
          totalSteps = totalSteps,
          uncertaintyInfo = uncertaintyInfo,
          position = position,
          place = place
        )
      }

      fun Mapper(): ResponseFieldMapper<AsOngoingRest> = ResponseFieldMapper { invoke(it) }
    }
  }

  companion object {
    /**
     * GraphQL text of the selection, kept in step with the ResponseField arrays below. trimMargin
     * strips each line up to and including its leading bar, so the text starts at column zero. The
     * fragments it spreads (UserDetails, UncertaintyInfoDetails, LocationPoint,
     * PositionCoordinates, PlaceDetails) must also be defined in any GraphQL document that uses
     * this text.
     */
    val FRAGMENT_DEFINITION: String = """
        |fragment OngoingActivityDetails on OngoingActivity {
        |  __typename
        |  start
        |  presentUser {
        |    __typename
        |    ...UserDetails
        |  }
        |  areaName
        |  lastReportTimestamp
        |  obfuscatedReason
        |  shouldShowDuration
        |  totalSteps
        |  uncertaintyInfo {
        |    __typename
        |    ...UncertaintyInfoDetails
        |  }
        |  ... on OngoingWalk {
        |    distance
        |    positions {
        |      __typename
        |      ...LocationPoint
        |    }
        |    path {
        |      __typename
        |      ...PositionCoordinates
        |    }
        |  }
        |  ... on OngoingRest {
        |    position {
        |      __typename
        |      ...PositionCoordinates
        |    }
        |    place {
        |      __typename
        |      ...PlaceDetails
        |    }
        |  }
        |}
        """.trimMargin()

    /**
     * Indexes 0 to 8 are ordinary data fields. Indexes 9 and 10 are fragment descriptors whose
     * type condition is checked against __typename, so "OngoingWalk" lets index 9 read and
     * "OngoingRest" lets index 10 read.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forCustomType("start", "start", null, false, CustomType.DATETIME as ScalarType, null),
      ResponseField.forObject("presentUser", "presentUser", null, true, null),
      ResponseField.forString("areaName", "areaName", null, true, null),
      ResponseField.forCustomType("lastReportTimestamp", "lastReportTimestamp", null, false, CustomType.DATETIME as
          ScalarType, null),
      ResponseField.forEnum("obfuscatedReason", "obfuscatedReason", null, false, null),
      ResponseField.forBoolean("shouldShowDuration", "shouldShowDuration", null, true, null),
      ResponseField.forInt("totalSteps", "totalSteps", null, false, null),
      ResponseField.forObject("uncertaintyInfo", "uncertaintyInfo", null, true, null),
      ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("OngoingWalk")))),
      ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("OngoingRest"))))
    )

    /**
     * Reads the shared fields in array order, asserting the required ones. It then offers the same
     * reader to both variants, and whichever variant is read fetches the shared fields again for
     * itself.
     */
    operator fun invoke(reader: ResponseReader): OngoingActivityDetails {
      val __typename = reader.readString(RESPONSE_FIELDS[0])!!
      val start = reader.readCustomType<Date>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
      val presentUser = reader.readObject<PresentUser>(RESPONSE_FIELDS[2]) { reader ->
        PresentUser(reader)
      }
      // areaName is nullable in the descriptor, so a JSON null passes through as null without an
      // assertion.
      val areaName = reader.readString(RESPONSE_FIELDS[3])
      val lastReportTimestamp = reader.readCustomType<Date>(RESPONSE_FIELDS[4] as ResponseField.CustomTypeField)!!
      // Same conversion as in the variants: the string must be present, then it is mapped through
      // safeValueOf.
      val obfuscatedReason = reader.readString(RESPONSE_FIELDS[5])!!.let {
        ObfuscatedReason.safeValueOf(it)
      }
      val shouldShowDuration = reader.readBoolean(RESPONSE_FIELDS[6])
      val totalSteps = reader.readInt(RESPONSE_FIELDS[7])!!
      // Optional nested object: null here means the uncertaintyInfo field was null in the
      // response.
      val uncertaintyInfo = reader.readObject<UncertaintyInfo>(RESPONSE_FIELDS[8]) { reader ->
        UncertaintyInfo(reader)
      }
      // Example: when __typename is "OngoingRest", this returns null and the next call builds
      // AsOngoingRest. For any other type name both variants stay null while the shared fields are
      // still filled.
      val asOngoingWalk = reader.readFragment<AsOngoingWalk>(RESPONSE_FIELDS[9]) { reader ->
        AsOngoingWalk(reader)
      }
      val asOngoingRest = reader.readFragment<AsOngoingRest>(RESPONSE_FIELDS[10]) { reader ->
        AsOngoingRest(reader)
      }
      // The __typename read from the response replaces the "OngoingActivity" default, so the value
      // reflects the concrete subtype.
      return OngoingActivityDetails(
        __typename = __typename,
        start = start,
        presentUser = presentUser,
        areaName = areaName,
        lastReportTimestamp = lastReportTimestamp,
        obfuscatedReason = obfuscatedReason,
        shouldShowDuration = shouldShowDuration,
        totalSteps = totalSteps,
        uncertaintyInfo = uncertaintyInfo,
        asOngoingWalk = asOngoingWalk,
        asOngoingRest = asOngoingRest
      )
    }

    /**
     * Entry point for Apollo callers: the returned mapper turns a ResponseReader positioned on an
     * OngoingActivity object into OngoingActivityDetails by delegating to invoke.
     */
    fun Mapper(): ResponseFieldMapper<OngoingActivityDetails> = ResponseFieldMapper { invoke(it) }
  }
}
