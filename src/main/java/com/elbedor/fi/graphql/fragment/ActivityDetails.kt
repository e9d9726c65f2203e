/*
 * Maps one GraphQL Activity object between an Apollo ResponseReader and immutable Kotlin data
 * classes, and writes it back through a ResponseWriter. Reading enters at ActivityDetails.invoke,
 * which pulls the common fields in RESPONSE_FIELDS order. It then tries three type-conditioned
 * fragments, so only the variant matching the response's __typename (Walk, Rest or Play) is built.
 * Every nested class repeats this pattern with its own private RESPONSE_FIELDS table and invoke,
 * and delegates shared field sets to fragment classes read from the same object. Writing mirrors
 * reading: each marshaller writes its fields at the same indices and hands nested objects to their
 * own marshallers. FRAGMENT_DEFINITION, the field tables and the constructor parameter order must
 * stay in step with one another.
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
 * Holds the fields every Activity carries, plus at most one non-null variant among asWalk, asRest
 * and asPlay, chosen by __typename when read. The variants repeat the common fields because their
 * readers read them again from the same object. The __typename default only matters when an
 * instance is built by hand, since invoke always passes the value read from the response.
 */
data class ActivityDetails(
    val __typename: String = "Activity",
    val id: String,
    val start: Date,
    val end: Date,
    val areaName: String?,
    val presentUser: PresentUser?,
    val totalSteps: Int,
    val obfuscated: Boolean,
    val asWalk: AsWalk?,
    val asRest: AsRest?,
    val asPlay: AsPlay?
) : GraphqlFragment {
  /**
   * Writes the common fields in the same index order that invoke reads them, then gives each
   * variant's marshaller to writeFragment. The casts are needed because the table is typed as
   * plain ResponseField, while writeCustom takes the CustomTypeField subtype that forCustomType
   * produced.
   */
  override fun marshaller(): ResponseFieldMarshaller {
    return ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // id and the two timestamps go through writeCustom, so the client's adapters for
      // CustomType.ID and CustomType.DATETIME turn them back into response values.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, start)
      writer.writeCustom(RESPONSE_FIELDS[3] as ResponseField.CustomTypeField, end)
      writer.writeString(RESPONSE_FIELDS[4], areaName)
      // presentUser is optional, so a null value yields a null marshaller instead of a call on a
      // missing object; areaName is the other nullable common field.
      writer.writeObject(RESPONSE_FIELDS[5], presentUser?.marshaller())
      writer.writeInt(RESPONSE_FIELDS[6], totalSteps)
      writer.writeBoolean(RESPONSE_FIELDS[7], obfuscated)
      // Only the variant built while reading is non-null. For __typename Walk, asRest and asPlay
      // are null, so their writeFragment calls receive null and only the Walk fields are added
      // here.
      writer.writeFragment(asWalk?.marshaller())
      writer.writeFragment(asRest?.marshaller())
      writer.writeFragment(asPlay?.marshaller())
    }
  }

  /**
   * Wraps the user object nested under presentUser: it keeps that object's __typename and takes
   * the user fields from the UserDetails fragment held in Fragments. PresentUser1, PresentUser2
   * and PresentUser3 below have the same shape for the Walk, Rest and Play variants, so a change
   * here must be repeated there.
   */
  data class PresentUser(
    val __typename: String = "User",
    val fragments: Fragments
  ) {
    /**
     * Writes __typename first, then lets the Fragments marshaller write the UserDetails fields
     * into the same writer, so both land in one object rather than in a nested one.
     */
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        fragments.marshaller().marshal(writer)
      }
    }

    /**
     * Groups the named fragments spread into the user selection; here that is only UserDetails,
     * read from the same object as the enclosing __typename.
     */
    data class Fragments(
      val userDetails: UserDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller { writer ->
          writer.writeFragment(userDetails.marshaller())
        }
      }

      companion object {
        /**
         * Its conditions list is null, so no type condition limits when readFragment applies this
         * entry.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
          )

        /**
         * Hands the current reader to UserDetails.invoke. The !! makes the fragment mandatory: a
         * null result throws NullPointerException and the whole PresentUser read fails.
         */
        operator fun invoke(reader: ResponseReader): Fragments {
          val userDetails = reader.readFragment<UserDetails>(RESPONSE_FIELDS[0]) { reader ->
            UserDetails.invoke(reader)
          }!!
          return Fragments(userDetails)
        }

        /**
         * Adapts invoke to the ResponseFieldMapper interface for callers that take a mapper rather
         * than a function; each call builds a new mapper.
         */
        fun Mapper(): ResponseFieldMapper<Fragments> {
          return ResponseFieldMapper.invoke { invoke(it) }
        }
      }
    }

    companion object {
      /**
       * Index 0 describes the non-null __typename that invoke reads, and marshaller writes through
       * the same entry.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
        )

      /**
       * Reads __typename before the fragments, both from the reader positioned on the user object.
       * A missing __typename throws through the !!.
       */
      operator fun invoke(reader: ResponseReader): PresentUser {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fragments = PresentUser.Fragments.invoke(reader)
        return PresentUser(__typename, fragments)
      }

      fun Mapper(): ResponseFieldMapper<PresentUser> {
        return ResponseFieldMapper.invoke { invoke(it) }
      }
    }
  }

  /**
   * Common contract of AsWalk, AsRest and AsPlay. Each hands back a marshaller that writes its own
   * fields, which is all ActivityDetails.marshaller needs from them.
   */
  interface ActivityDetailActivity {
    fun marshaller(): ResponseFieldMarshaller
  }

  /**
   * Same shape and reading order as PresentUser; AsWalk's presentUser uses this type.
   */
  data class PresentUser1(
    val __typename: String = "User",
    val fragments: Fragments
  ) {
    /**
     * Writes in the same order as PresentUser.marshaller: __typename, then the UserDetails fields
     * into the same object.
     */
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        fragments.marshaller().marshal(writer)
      }
    }

    data class Fragments(
      val userDetails: UserDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller { writer ->
          writer.writeFragment(userDetails.marshaller())
        }
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
          )

        operator fun invoke(reader: ResponseReader): Fragments {
          // The UserDetails read is mandatory here too; a null result throws through the !!.
          val userDetails = reader.readFragment<UserDetails>(RESPONSE_FIELDS[0]) { reader ->
            UserDetails.invoke(reader)
          }!!
          return Fragments(userDetails)
        }

        fun Mapper(): ResponseFieldMapper<Fragments> {
          return ResponseFieldMapper.invoke { invoke(it) }
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
        )

      /**
       * Reads __typename, then the UserDetails fragment, from the same user object.
       */
      operator fun invoke(reader: ResponseReader): PresentUser1 {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fragments = PresentUser1.Fragments.invoke(reader)
        return PresentUser1(__typename, fragments)
      }

      fun Mapper(): ResponseFieldMapper<PresentUser1> {
        return ResponseFieldMapper.invoke { invoke(it) }
      }
    }
  }

  /**
   * Shared contract of the two mapPath variants, AsUnmatchedPath and AsMapMatchedPath; each writes
   * its own list field through this marshaller.
   */
  interface MapPathMapPath {
    fun marshaller(): ResponseFieldMarshaller
  }

  /**
   * One element of an UnmatchedPath's locations list: its __typename plus the LocationPoint
   * fragment fields read from the same object.
   */
  data class Location(
    val __typename: String = "Location",
    val fragments: Fragments
  ) {
    /**
     * Writes __typename and then the LocationPoint fields into the list element's object.
     */
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        fragments.marshaller().marshal(writer)
      }
    }

    data class Fragments(
      val locationPoint: LocationPoint
    ) {
      fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller { writer ->
          writer.writeFragment(locationPoint.marshaller())
        }
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
          )

        operator fun invoke(reader: ResponseReader): Fragments {
          // LocationPoint is read without a type condition for every location object, and a null
          // result throws.
          val locationPoint = reader.readFragment<LocationPoint>(RESPONSE_FIELDS[0]) { reader ->
            LocationPoint.invoke(reader)
          }!!
          return Fragments(locationPoint)
        }

        fun Mapper(): ResponseFieldMapper<Fragments> {
          return ResponseFieldMapper.invoke { invoke(it) }
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
        )

      /**
       * AsUnmatchedPath.invoke calls this once per list element through Location.Mapper, with the
       * reader positioned on that element.
       */
      operator fun invoke(reader: ResponseReader): Location {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fragments = Location.Fragments.invoke(reader)
        return Location(__typename, fragments)
      }

      fun Mapper(): ResponseFieldMapper<Location> {
        return ResponseFieldMapper.invoke { invoke(it) }
      }
    }
  }

  /**
   * The mapPath variant that is built when __typename is UnmatchedPath. Once read, its locations
   * list is required and holds no null elements.
   */
  data class AsUnmatchedPath(
    val __typename: String = "UnmatchedPath",
    val locations: List<Location>
  ) : MapPathMapPath {
    override fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        // writeList passes the list back as value. The ?. only guards the nullable lambda
        // parameter, because locations itself is non-null. Each element is written as an object
        // through Location.marshaller, in list order.
        writer.writeList(RESPONSE_FIELDS[1], locations) { value, listItemWriter ->
          value?.forEach { value ->
            listItemWriter.writeObject(value.marshaller())
          }
        }
      }
    }

    companion object {
      /**
       * Index 1 is a required list; the list reader in invoke decides how each element is read.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forList("locations", "locations", null, false, null)
        )

      operator fun invoke(reader: ResponseReader): AsUnmatchedPath {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // Each element is read with readObject and Location.Mapper. The !! on the list and map {
        // it!! } make a null list or any null element throw NullPointerException. Example:
        // locations [L1, null] builds L1, then fails on the second element, so no AsUnmatchedPath
        // is returned.
        val locations = reader.readList<Location>(RESPONSE_FIELDS[1]) { listItemReader ->
          listItemReader.readObject<Location> {
            Location.Mapper().map(it)
          }
        }!!.map { it!! }
        return AsUnmatchedPath(__typename, locations)
      }

      fun Mapper(): ResponseFieldMapper<AsUnmatchedPath> {
        return ResponseFieldMapper.invoke { invoke(it) }
      }
    }
  }

  /**
   * One element of a MapMatchedPath's path list, with __typename Position: the object's __typename
   * plus the PositionCoordinates fragment fields.
   */
  data class Path(
    val __typename: String = "Position",
    val fragments: Fragments
  ) {
    /**
     * Writes __typename, then the PositionCoordinates fields, into the element's object.
     */
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        fragments.marshaller().marshal(writer)
      }
    }

    data class Fragments(
      val positionCoordinates: PositionCoordinates
    ) {
      fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller { writer ->
          writer.writeFragment(positionCoordinates.marshaller())
        }
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
          )

        operator fun invoke(reader: ResponseReader): Fragments {
          // PositionCoordinates is read for every path element, and a null result throws.
          val positionCoordinates = reader.readFragment<PositionCoordinates>(RESPONSE_FIELDS[0]) { reader ->
            PositionCoordinates.invoke(reader)
          }!!
          return Fragments(positionCoordinates)
        }

        fun Mapper(): ResponseFieldMapper<Fragments> {
          return ResponseFieldMapper.invoke { invoke(it) }
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
        )

      /**
       * AsMapMatchedPath.invoke calls this once per element through Path.Mapper.
       */
      operator fun invoke(reader: ResponseReader): Path {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fragments = Path.Fragments.invoke(reader)
        return Path(__typename, fragments)
      }

      fun Mapper(): ResponseFieldMapper<Path> {
        return ResponseFieldMapper.invoke { invoke(it) }
      }
    }
  }

  /**
   * The mapPath variant that is built when __typename is MapMatchedPath; its path list is required
   * and, once read, holds no null elements.
   */
  data class AsMapMatchedPath(
    val __typename: String = "MapMatchedPath",
    val path: List<Path>
  ) : MapPathMapPath {
    override fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        // Writes the path elements in list order, each as an object through Path.marshaller.
        writer.writeList(RESPONSE_FIELDS[1], path) { value, listItemWriter ->
          value?.forEach { value ->
            listItemWriter.writeObject(value.marshaller())
          }
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forList("path", "path", null, false, null)
        )

      operator fun invoke(reader: ResponseReader): AsMapMatchedPath {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // The list and each element follow the same null rules as AsUnmatchedPath's locations: a
        // null list or any null element throws.
        val path = reader.readList<Path>(RESPONSE_FIELDS[1]) { listItemReader ->
          listItemReader.readObject<Path> {
            Path.Mapper().map(it)
          }
        }!!.map { it!! }
        return AsMapMatchedPath(__typename, path)
      }

      fun Mapper(): ResponseFieldMapper<AsMapMatchedPath> {
        return ResponseFieldMapper.invoke { invoke(it) }
      }
    }
  }

  /**
   * Holds mapPath's __typename and at most one of the two variants, picked by type conditions when
   * read. If __typename matches neither condition, both variants are null and only __typename is
   * kept.
   */
  data class MapPath(
    val __typename: String = "MapPath",
    val asUnmatchedPath: AsUnmatchedPath?,
    val asMapMatchedPath: AsMapMatchedPath?
  ) {
    /**
     * Writes __typename, then the fields of whichever variant is present into this same object; a
     * null variant passes a null marshaller to writeFragment.
     */
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        writer.writeFragment(asUnmatchedPath?.marshaller())
        writer.writeFragment(asMapMatchedPath?.marshaller())
      }
    }

    companion object {
      /**
       * Entries 1 and 2 carry type conditions on UnmatchedPath and MapMatchedPath, and
       * readFragment uses them to decide which variant to build.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("UnmatchedPath")))),
          ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("MapMatchedPath"))))
        )

      /**
       * Both fragment reads run against the same object. Example: for __typename MapMatchedPath,
       * the first condition fails so asUnmatchedPath is null, and the second matches so
       * AsMapMatchedPath.invoke reads the path list.
       */
      operator fun invoke(reader: ResponseReader): MapPath {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val asUnmatchedPath = reader.readFragment<AsUnmatchedPath>(RESPONSE_FIELDS[1]) { reader ->
          AsUnmatchedPath.invoke(reader)
        }
        val asMapMatchedPath = reader.readFragment<AsMapMatchedPath>(RESPONSE_FIELDS[2]) { reader ->
          AsMapMatchedPath.invoke(reader)
        }
        return MapPath(__typename, asUnmatchedPath, asMapMatchedPath)
      }

      fun Mapper(): ResponseFieldMapper<MapPath> {
        return ResponseFieldMapper.invoke { invoke(it) }
      }
    }
  }

  /**
   * The Walk variant. It repeats the common Activity fields, which its reader reads again from the
   * same object, and adds distance, clapCount and a required mapPath.
   */
  data class AsWalk(
    val __typename: String = "Walk",
    val id: String,
    val start: Date,
    val end: Date,
    val areaName: String?,
    val presentUser: PresentUser1?,
    val totalSteps: Int,
    val obfuscated: Boolean,
    val distance: Double,
    val clapCount: Int,
    val mapPath: MapPath
  ) : ActivityDetailActivity {
    /**
     * Writes the common fields at indices 0 to 7, then the Walk-only fields, in this class's own
     * table order.
     */
    override fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
        writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, start)
        writer.writeCustom(RESPONSE_FIELDS[3] as ResponseField.CustomTypeField, end)
        writer.writeString(RESPONSE_FIELDS[4], areaName)
        writer.writeObject(RESPONSE_FIELDS[5], presentUser?.marshaller())
        writer.writeInt(RESPONSE_FIELDS[6], totalSteps)
        writer.writeBoolean(RESPONSE_FIELDS[7], obfuscated)
        // Indices 8 to 10 refer to this class's table only: index 8 is distance here, while in
        // ActivityDetails' table index 8 is the Walk fragment entry.
        writer.writeDouble(RESPONSE_FIELDS[8], distance)
        writer.writeInt(RESPONSE_FIELDS[9], clapCount)
        writer.writeObject(RESPONSE_FIELDS[10], mapPath.marshaller())
      }
    }

    companion object {
      /**
       * Each entry's nullable flag matches how invoke treats the value: areaName and presentUser
       * are marked true and read without !!, and every other entry is forced with !!.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
          ResponseField.forCustomType("start", "start", null, false, CustomType.DATETIME, null),
          ResponseField.forCustomType("end", "end", null, false, CustomType.DATETIME, null),
          ResponseField.forString("areaName", "areaName", null, true, null),
          ResponseField.forObject("presentUser", "presentUser", null, true, null),
          ResponseField.forInt("totalSteps", "totalSteps", null, false, null),
          ResponseField.forBoolean("obfuscated", "obfuscated", null, false, null),
          ResponseField.forDouble("distance", "distance", null, false, null),
          ResponseField.forInt("clapCount", "clapCount", null, false, null),
          ResponseField.forObject("mapPath", "mapPath", null, false, null)
        )

      operator fun invoke(reader: ResponseReader): AsWalk {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // readCustomType returns what the client's adapter for CustomType.ID produces, typed as
        // String. start and end do the same with CustomType.DATETIME and Date.
        val id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val start = reader.readCustomType<Date>(RESPONSE_FIELDS[2] as
            ResponseField.CustomTypeField)!!
        val end = reader.readCustomType<Date>(RESPONSE_FIELDS[3] as
            ResponseField.CustomTypeField)!!
        val areaName = reader.readString(RESPONSE_FIELDS[4])
        // presentUser may be null in the response, so its result is kept nullable rather than
        // forced.
        val presentUser = reader.readObject<PresentUser1>(RESPONSE_FIELDS[5]) { reader ->
          PresentUser1.invoke(reader)
        }
        val totalSteps = reader.readInt(RESPONSE_FIELDS[6])!!
        val obfuscated = reader.readBoolean(RESPONSE_FIELDS[7])!!
        // distance is read as Double and clapCount as Int; both are required, so a null value
        // throws through !!.
        val distance = reader.readDouble(RESPONSE_FIELDS[8])!!
        val clapCount = reader.readInt(RESPONSE_FIELDS[9])!!
        // mapPath is required, and MapPath.invoke itself picks the path variant from the nested
        // __typename.
        val mapPath = reader.readObject<MapPath>(RESPONSE_FIELDS[10]) { reader -> MapPath.invoke(reader) }!!
        return AsWalk(__typename, id, start, end, areaName, presentUser, totalSteps, obfuscated,
            distance, clapCount, mapPath)
      }

      fun Mapper(): ResponseFieldMapper<AsWalk> {
        return ResponseFieldMapper.invoke { invoke(it) }
      }
    }
  }

  /**
   * Same shape and reading order as PresentUser; AsRest's presentUser uses this type.
   */
  data class PresentUser2(
    val __typename: String = "User",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        fragments.marshaller().marshal(writer)
      }
    }

    data class Fragments(
      val userDetails: UserDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller { writer ->
          writer.writeFragment(userDetails.marshaller())
        }
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
          )

        operator fun invoke(reader: ResponseReader): Fragments {
          // UserDetails is mandatory for a present Rest user; a null result throws.
          val userDetails = reader.readFragment<UserDetails>(RESPONSE_FIELDS[0]) { reader ->
            UserDetails.invoke(reader)
          }!!
          return Fragments(userDetails)
        }

        fun Mapper(): ResponseFieldMapper<Fragments> {
          return ResponseFieldMapper.invoke { invoke(it) }
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
        )

      /**
       * Reads __typename, then the UserDetails fragment, from the same user object.
       */
      operator fun invoke(reader: ResponseReader): PresentUser2 {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fragments = PresentUser2.Fragments.invoke(reader)
        return PresentUser2(__typename, fragments)
      }

      fun Mapper(): ResponseFieldMapper<PresentUser2> {
        return ResponseFieldMapper.invoke { invoke(it) }
      }
    }
  }

  /**
   * The position object of the Rest variant: __typename plus PositionCoordinates fields, read the
   * same way as Path.
   */
  data class Position(
    val __typename: String = "Position",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        fragments.marshaller().marshal(writer)
      }
    }

    data class Fragments(
      val positionCoordinates: PositionCoordinates
    ) {
      fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller { writer ->
          writer.writeFragment(positionCoordinates.marshaller())
        }
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
          )

        operator fun invoke(reader: ResponseReader): Fragments {
          // PositionCoordinates must be present once a position object exists; a null result
          // throws.
          val positionCoordinates = reader.readFragment<PositionCoordinates>(RESPONSE_FIELDS[0]) { reader ->
            PositionCoordinates.invoke(reader)
          }!!
          return Fragments(positionCoordinates)
        }

        fun Mapper(): ResponseFieldMapper<Fragments> {
          return ResponseFieldMapper.invoke { invoke(it) }
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
        )

      operator fun invoke(reader: ResponseReader): Position {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fragments = Position.Fragments.invoke(reader)
        return Position(__typename, fragments)
      }

      fun Mapper(): ResponseFieldMapper<Position> {
        return ResponseFieldMapper.invoke { invoke(it) }
      }
    }
  }

  /**
   * The optional place object of the Rest variant, carrying the PlaceDetails fragment fields.
   */
  data class Place(
    val __typename: String = "Place",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        fragments.marshaller().marshal(writer)
      }
    }

    data class Fragments(
      val placeDetails: PlaceDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller { writer ->
          writer.writeFragment(placeDetails.marshaller())
        }
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
          )

        operator fun invoke(reader: ResponseReader): Fragments {
          // PlaceDetails is mandatory once a place object exists; only the place itself may be
          // null.
          val placeDetails = reader.readFragment<PlaceDetails>(RESPONSE_FIELDS[0]) { reader ->
            PlaceDetails.invoke(reader)
          }!!
          return Fragments(placeDetails)
        }

        fun Mapper(): ResponseFieldMapper<Fragments> {
          return ResponseFieldMapper.invoke { invoke(it) }
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
        )

      operator fun invoke(reader: ResponseReader): Place {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fragments = Place.Fragments.invoke(reader)
        return Place(__typename, fragments)
      }

      fun Mapper(): ResponseFieldMapper<Place> {
        return ResponseFieldMapper.invoke { invoke(it) }
      }
    }
  }

  /**
   * The Rest variant. It repeats the common Activity fields and adds a required position and an
   * optional place.
   */
  data class AsRest(
    val __typename: String = "Rest",
    val id: String,
    val start: Date,
    val end: Date,
    val areaName: String?,
    val presentUser: PresentUser2?,
    val totalSteps: Int,
    val obfuscated: Boolean,
    val position: Position,
    val place: Place?
  ) : ActivityDetailActivity {
    override fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
        writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, start)
        writer.writeCustom(RESPONSE_FIELDS[3] as ResponseField.CustomTypeField, end)
        writer.writeString(RESPONSE_FIELDS[4], areaName)
        writer.writeObject(RESPONSE_FIELDS[5], presentUser?.marshaller())
        writer.writeInt(RESPONSE_FIELDS[6], totalSteps)
        writer.writeBoolean(RESPONSE_FIELDS[7], obfuscated)
        // position is required and always written; place is optional and may pass a null
        // marshaller.
        writer.writeObject(RESPONSE_FIELDS[8], position.marshaller())
        writer.writeObject(RESPONSE_FIELDS[9], place?.marshaller())
      }
    }

    companion object {
      /**
       * Index 8 (position) is marked non-null and index 9 (place) nullable, which matches the !!
       * use in invoke.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
          ResponseField.forCustomType("start", "start", null, false, CustomType.DATETIME, null),
          ResponseField.forCustomType("end", "end", null, false, CustomType.DATETIME, null),
          ResponseField.forString("areaName", "areaName", null, true, null),
          ResponseField.forObject("presentUser", "presentUser", null, true, null),
          ResponseField.forInt("totalSteps", "totalSteps", null, false, null),
          ResponseField.forBoolean("obfuscated", "obfuscated", null, false, null),
          ResponseField.forObject("position", "position", null, false, null),
          ResponseField.forObject("place", "place", null, true, null)
        )

      /**
       * Reads the common fields again, then position and place, in table order.
       */
      operator fun invoke(reader: ResponseReader): AsRest {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val start = reader.readCustomType<Date>(RESPONSE_FIELDS[2] as
            ResponseField.CustomTypeField)!!
        val end = reader.readCustomType<Date>(RESPONSE_FIELDS[3] as
            ResponseField.CustomTypeField)!!
        val areaName = reader.readString(RESPONSE_FIELDS[4])
        val presentUser = reader.readObject<PresentUser2>(RESPONSE_FIELDS[5]) { reader ->
          PresentUser2.invoke(reader)
        }
        val totalSteps = reader.readInt(RESPONSE_FIELDS[6])!!
        val obfuscated = reader.readBoolean(RESPONSE_FIELDS[7])!!
        // position is forced with !! but place is not. A Rest without a place reads fine, while a
        // Rest without a position throws NullPointerException.
        val position = reader.readObject<Position>(RESPONSE_FIELDS[8]) { reader -> Position.invoke(reader) }!!
        val place = reader.readObject<Place>(RESPONSE_FIELDS[9]) { reader -> Place.invoke(reader) }
        return AsRest(__typename, id, start, end, areaName, presentUser, totalSteps, obfuscated,
            position, place)
      }

      fun Mapper(): ResponseFieldMapper<AsRest> {
        return ResponseFieldMapper.invoke { invoke(it) }
      }
    }
  }

  /**
   * Same shape and reading order as PresentUser; AsPlay's presentUser uses this type.
   */
  data class PresentUser3(
    val __typename: String = "User",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        fragments.marshaller().marshal(writer)
      }
    }

    data class Fragments(
      val userDetails: UserDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller { writer ->
          writer.writeFragment(userDetails.marshaller())
        }
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
          )

        operator fun invoke(reader: ResponseReader): Fragments {
          // UserDetails is mandatory for a present Play user; a null result throws.
          val userDetails = reader.readFragment<UserDetails>(RESPONSE_FIELDS[0]) { reader ->
            UserDetails.invoke(reader)
          }!!
          return Fragments(userDetails)
        }

        fun Mapper(): ResponseFieldMapper<Fragments> {
          return ResponseFieldMapper.invoke { invoke(it) }
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
        )

      operator fun invoke(reader: ResponseReader): PresentUser3 {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fragments = PresentUser3.Fragments.invoke(reader)
        return PresentUser3(__typename, fragments)
      }

      fun Mapper(): ResponseFieldMapper<PresentUser3> {
        return ResponseFieldMapper.invoke { invoke(it) }
      }
    }
  }

  /**
   * The position object of the Play variant, with the same structure as Position but its own type.
   */
  data class Position1(
    val __typename: String = "Position",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        fragments.marshaller().marshal(writer)
      }
    }

    data class Fragments(
      val positionCoordinates: PositionCoordinates
    ) {
      fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller { writer ->
          writer.writeFragment(positionCoordinates.marshaller())
        }
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
          )

        operator fun invoke(reader: ResponseReader): Fragments {
          // PositionCoordinates must be present for a Play position; a null result throws.
          val positionCoordinates = reader.readFragment<PositionCoordinates>(RESPONSE_FIELDS[0]) { reader ->
            PositionCoordinates.invoke(reader)
          }!!
          return Fragments(positionCoordinates)
        }

        fun Mapper(): ResponseFieldMapper<Fragments> {
          return ResponseFieldMapper.invoke { invoke(it) }
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
        )

      operator fun invoke(reader: ResponseReader): Position1 {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fragments = Position1.Fragments.invoke(reader)
        return Position1(__typename, fragments)
      }

      fun Mapper(): ResponseFieldMapper<Position1> {
        return ResponseFieldMapper.invoke { invoke(it) }
      }
    }
  }

  /**
   * The optional place object of the Play variant, with the same structure as Place.
   */
  data class Place1(
    val __typename: String = "Place",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        fragments.marshaller().marshal(writer)
      }
    }

    data class Fragments(
      val placeDetails: PlaceDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller { writer ->
          writer.writeFragment(placeDetails.marshaller())
        }
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
          )

        operator fun invoke(reader: ResponseReader): Fragments {
          // PlaceDetails must be present once a Play place exists; a null result throws.
          val placeDetails = reader.readFragment<PlaceDetails>(RESPONSE_FIELDS[0]) { reader ->
            PlaceDetails.invoke(reader)
          }!!
          return Fragments(placeDetails)
        }

        fun Mapper(): ResponseFieldMapper<Fragments> {
          return ResponseFieldMapper.invoke { invoke(it) }
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
        )

      operator fun invoke(reader: ResponseReader): Place1 {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fragments = Place1.Fragments.invoke(reader)
        return Place1(__typename, fragments)
      }

      fun Mapper(): ResponseFieldMapper<Place1> {
        return ResponseFieldMapper.invoke { invoke(it) }
      }
    }
  }

  /**
   * Has the same fields as AsRest, but is built only when __typename is Play, and uses its own
   * nested types PresentUser3, Position1 and Place1.
   */
  data class AsPlay(
    val __typename: String = "Play",
    val id: String,
    val start: Date,
    val end: Date,
    val areaName: String?,
    val presentUser: PresentUser3?,
    val totalSteps: Int,
    val obfuscated: Boolean,
    val position: Position1,
    val place: Place1?
  ) : ActivityDetailActivity {
    /**
     * Writes the common fields, then position unconditionally and place only through a possibly
     * null marshaller.
     */
    override fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
        writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, start)
        writer.writeCustom(RESPONSE_FIELDS[3] as ResponseField.CustomTypeField, end)
        writer.writeString(RESPONSE_FIELDS[4], areaName)
        writer.writeObject(RESPONSE_FIELDS[5], presentUser?.marshaller())
        writer.writeInt(RESPONSE_FIELDS[6], totalSteps)
        writer.writeBoolean(RESPONSE_FIELDS[7], obfuscated)
        writer.writeObject(RESPONSE_FIELDS[8], position.marshaller())
        writer.writeObject(RESPONSE_FIELDS[9], place?.marshaller())
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
          ResponseField.forCustomType("start", "start", null, false, CustomType.DATETIME, null),
          ResponseField.forCustomType("end", "end", null, false, CustomType.DATETIME, null),
          ResponseField.forString("areaName", "areaName", null, true, null),
          ResponseField.forObject("presentUser", "presentUser", null, true, null),
          ResponseField.forInt("totalSteps", "totalSteps", null, false, null),
          ResponseField.forBoolean("obfuscated", "obfuscated", null, false, null),
          ResponseField.forObject("position", "position", null, false, null),
          ResponseField.forObject("place", "place", null, true, null)
        )

      /**
       * Reads in table order. A missing position or any other required field throws, while a
       * missing place or presentUser leaves null.
       */
      operator fun invoke(reader: ResponseReader): AsPlay {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val start = reader.readCustomType<Date>(RESPONSE_FIELDS[2] as
            ResponseField.CustomTypeField)!!
        val end = reader.readCustomType<Date>(RESPONSE_FIELDS[3] as
            ResponseField.CustomTypeField)!!
        val areaName = reader.readString(RESPONSE_FIELDS[4])
        val presentUser = reader.readObject<PresentUser3>(RESPONSE_FIELDS[5]) { reader ->
          PresentUser3.invoke(reader)
        }
        val totalSteps = reader.readInt(RESPONSE_FIELDS[6])!!
        val obfuscated = reader.readBoolean(RESPONSE_FIELDS[7])!!
        // position is required for Play, as it is for Rest.
        val position = reader.readObject<Position1>(RESPONSE_FIELDS[8]) { reader ->
            Position1.invoke(reader) }!!
        val place = reader.readObject<Place1>(RESPONSE_FIELDS[9]) { reader -> Place1.invoke(reader) }
        return AsPlay(__typename, id, start, end, areaName, presentUser, totalSteps, obfuscated,
            position, place)
      }

      fun Mapper(): ResponseFieldMapper<AsPlay> {
        return ResponseFieldMapper.invoke { invoke(it) }
      }
    }
  }

  companion object {
    /**
     * Indices 0 to 7 are the common fields. Indices 8 to 10 are fragment entries whose type
     * conditions select Walk, Rest or Play, and both invoke and marshaller depend on this order.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forCustomType("start", "start", null, false, CustomType.DATETIME, null),
        ResponseField.forCustomType("end", "end", null, false, CustomType.DATETIME, null),
        ResponseField.forString("areaName", "areaName", null, true, null),
        ResponseField.forObject("presentUser", "presentUser", null, true, null),
        ResponseField.forInt("totalSteps", "totalSteps", null, false, null),
        ResponseField.forBoolean("obfuscated", "obfuscated", null, false, null),
        ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("Walk")))),
        ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("Rest")))),
        ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("Play"))))
      )

    /**
     * The GraphQL text of this fragment; trimMargin removes the leading blanks up to each |
     * marker. Its selection must match the RESPONSE_FIELDS tables, because a field added here
     * without a table entry and a reader step is never read into these classes. It spreads
     * UserDetails, LocationPoint, PositionCoordinates and PlaceDetails, whose definitions must
     * appear in any GraphQL document that uses it.
     */
    val FRAGMENT_DEFINITION: String = """
        |fragment ActivityDetails on Activity {
        |  __typename
        |  id
        |  start
        |  end
        |  areaName
        |  presentUser {
        |    __typename
        |    ...UserDetails
        |  }
        |  totalSteps
        |  obfuscated
        |  ... on Walk {
        |    distance
        |    clapCount
        |    mapPath {
        |      __typename
        |      ... on UnmatchedPath {
        |        locations {
        |          __typename
        |          ...LocationPoint
        |        }
        |      }
        |      ... on MapMatchedPath {
        |        path {
        |          __typename
        |          ...PositionCoordinates
        |        }
        |      }
        |    }
        |  }
        |  ... on Rest {
        |    position {
        |      __typename
        |      ...PositionCoordinates
        |    }
        |    place {
        |      __typename
        |      ...PlaceDetails
        |    }
        |  }
        |  ... on Play {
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
     * Reads the common fields first, then tries each variant. Example: for __typename Rest, the
     * Walk and Play conditions fail, so asWalk and asPlay are null, and AsRest.invoke reads the
     * same object again, including id, start and end, plus position and place. A required field
     * missing from the response throws at its !!, so no partly filled ActivityDetails is returned.
     */
    operator fun invoke(reader: ResponseReader): ActivityDetails {
      val __typename = reader.readString(RESPONSE_FIELDS[0])!!
      val id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
      val start = reader.readCustomType<Date>(RESPONSE_FIELDS[2] as
          ResponseField.CustomTypeField)!!
      val end = reader.readCustomType<Date>(RESPONSE_FIELDS[3] as ResponseField.CustomTypeField)!!
      val areaName = reader.readString(RESPONSE_FIELDS[4])
      // presentUser is optional at this level too, so a null object stays null instead of
      // throwing.
      val presentUser = reader.readObject<PresentUser>(RESPONSE_FIELDS[5]) { reader ->
          PresentUser.invoke(reader) }
      val totalSteps = reader.readInt(RESPONSE_FIELDS[6])!!
      val obfuscated = reader.readBoolean(RESPONSE_FIELDS[7])!!
      // readFragment builds the variant only when __typename is among the condition's type names;
      // otherwise it returns null.
      val asWalk = reader.readFragment<AsWalk>(RESPONSE_FIELDS[8]) { reader ->
        AsWalk.invoke(reader)
      }
      val asRest = reader.readFragment<AsRest>(RESPONSE_FIELDS[9]) { reader ->
        AsRest.invoke(reader)
      }
      val asPlay = reader.readFragment<AsPlay>(RESPONSE_FIELDS[10]) { reader ->
        AsPlay.invoke(reader)
      }
      return ActivityDetails(__typename, id, start, end, areaName, presentUser, totalSteps,
          obfuscated, asWalk, asRest, asPlay)
    }

    /**
     * Wraps invoke as a ResponseFieldMapper, returning a new mapper on each call.
     */
    fun Mapper(): ResponseFieldMapper<ActivityDetails> {
      return ResponseFieldMapper.invoke { invoke(it) }
    }
  }
}
