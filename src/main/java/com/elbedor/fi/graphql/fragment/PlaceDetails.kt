/*
 * Converts a GraphQL place object between Apollo's ResponseReader/ResponseWriter and an immutable
 * Kotlin data class. Reading starts in the companion invoke, which walks RESPONSE_FIELDS in order
 * and hands the nested position object and each coordinates item to the Position and Coordinate
 * readers. Those readers take the __typename field and then the PositionCoordinates fragment
 * through their Fragments holders. Writing through marshaller mirrors this path, pairing each
 * property with the descriptor at the same index. Because the reader and the writer share those
 * indexes, reordering RESPONSE_FIELDS changes both directions at once.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.elbedor.fi.graphql.type.CustomType
import com.elbedor.fi.graphql.type.PlaceType

data class PlaceDetails(
  val __typename: String = "Place",
  val id: String,
  val name: String,
  val address: String?,
  val position: Position,
  val radius: Double,
  /**
   * The type of the place
   */
  val type: PlaceType,
  val coordinates: List<Coordinate>?
) : GraphqlFragment {
  /**
   * Each property is written against the descriptor at the index the reader uses for it, so a
   * value written here is read back into the same property.
   */
  override fun marshaller(): ResponseFieldMarshaller {
    return ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The cast is needed because writeCustom accepts only a CustomTypeField, and index 1 is
      // built with forCustomType using CustomType.ID.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeString(RESPONSE_FIELDS[2], name)
      writer.writeString(RESPONSE_FIELDS[3], address)
      writer.writeObject(RESPONSE_FIELDS[4], position.marshaller())
      writer.writeDouble(RESPONSE_FIELDS[5], radius)
      // The enum is sent as its rawValue string, and the reader turns that string back into a
      // PlaceType with safeValueOf.
      writer.writeString(RESPONSE_FIELDS[6], type.rawValue)
      // A null coordinates list goes straight to writeList, and each present item is written as a
      // nested object through its own marshaller.
      writer.writeList(RESPONSE_FIELDS[7], coordinates) { value, listItemWriter ->
        value?.forEach { listItemWriter.writeObject(it.marshaller()) }
      }
    }
  }

  /**
   * Holds only __typename and the PositionCoordinates fragment, so the position values themselves
   * live in that fragment.
   */
  data class Position(
    val __typename: String = "Position",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller.invoke { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        // The fragment is written into the same writer, so its fields sit beside __typename in the
        // same object and are not nested under a separate key.
        fragments.marshaller().marshal(writer)
      }
    }

    data class Fragments(
      val positionCoordinates: PositionCoordinates
    ) {
      fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller.invoke { writer ->
          writer.writeFragment(positionCoordinates.marshaller())
        }
      }

      companion object {
        /**
         * Holds a single fragment descriptor, and invoke reads the PositionCoordinates fragment
         * through it.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> =
            arrayOf(ResponseField.forFragment("__typename", "__typename", null))

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          // The !! throws a NullPointerException if readFragment yields null, so a position
          // without the fragment data fails the whole read.
          val positionCoordinates = readFragment<PositionCoordinates>(RESPONSE_FIELDS[0]) {
              This -> PositionCoordinates.invoke(This)
          }!!
          Fragments(positionCoordinates)
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper.invoke { reader ->
          invoke(reader)
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * The reader first takes __typename and then hands that same reader to Fragments, so both
       * are read from one response object.
       */
      operator fun invoke(reader: ResponseReader): Position = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments.invoke(reader)
        Position(__typename, fragments)
      }

      fun Mapper(): ResponseFieldMapper<Position> = ResponseFieldMapper.invoke { reader ->
        invoke(reader)
      }
    }
  }

  /**
   * Has the same shape as Position, but it is used for each element of the coordinates list, and
   * its default __typename is also "Position".
   */
  data class Coordinate(
    val __typename: String = "Position",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller.invoke { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        fragments.marshaller().marshal(writer)
      }
    }

    data class Fragments(
      val positionCoordinates: PositionCoordinates
    ) {
      fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller.invoke { writer ->
          writer.writeFragment(positionCoordinates.marshaller())
        }
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> =
            arrayOf(ResponseField.forFragment("__typename", "__typename", null))

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          val positionCoordinates = readFragment<PositionCoordinates>(RESPONSE_FIELDS[0]) {
              This -> PositionCoordinates.invoke(This)
          }!!
          Fragments(positionCoordinates)
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper.invoke { reader ->
          invoke(reader)
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Coordinate = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments.invoke(reader)
        Coordinate(__typename, fragments)
      }

      fun Mapper(): ResponseFieldMapper<Coordinate> = ResponseFieldMapper.invoke { reader ->
        invoke(reader)
      }
    }
  }

  companion object {
    /**
     * The entries follow the order of the marshaller and the reader. Only address and coordinates
     * are marked nullable, matching the two nullable constructor parameters.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forString("name", "name", null, false, null),
        ResponseField.forString("address", "address", null, true, null),
        ResponseField.forObject("position", "position", null, false, null),
        ResponseField.forDouble("radius", "radius", null, false, null),
        ResponseField.forEnum("type", "type", null, false, null),
        ResponseField.forList("coordinates", "coordinates", null, true, null)
    )

    /**
     * This string is the query text for the fragment. It spreads PositionCoordinates, whose own
     * definition is not inside this string.
     */
    val FRAGMENT_DEFINITION: String =
        "fragment PlaceDetails on Place {\n" +
            "  __typename\n" +
            "  id\n" +
            "  name\n" +
            "  address\n" +
            "  position {\n" +
            "    __typename\n" +
            "    ...PositionCoordinates\n" +
            "  }\n" +
            "  radius\n" +
            "  type\n" +
            "  coordinates {\n" +
            "    __typename\n" +
            "    ...PositionCoordinates\n" +
            "  }\n" +
            "}"

    /**
     * Each !! turns a missing required field into a NullPointerException, while address and
     * coordinates keep their nulls.
     */
    operator fun invoke(reader: ResponseReader): PlaceDetails = reader.run {
      val __typename = readString(RESPONSE_FIELDS[0])!!
      val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
      val name = readString(RESPONSE_FIELDS[2])!!
      val address = readString(RESPONSE_FIELDS[3])
      val position = readObject<Position>(RESPONSE_FIELDS[4]) { This -> Position.invoke(This) }!!
      val radius = readDouble(RESPONSE_FIELDS[5])!!
      // The enum arrives as a plain string, and PlaceType.safeValueOf then maps it to the enum.
      val type = readString(RESPONSE_FIELDS[6])!!.let { PlaceType.safeValueOf(it) }
      // A null list gives null coordinates, but a single null element inside a present list makes
      // map throw at it!!.
      val coordinates = readList<Coordinate>(RESPONSE_FIELDS[7]) { This ->
        This.readObject<Coordinate> { This -> Coordinate.invoke(This) }
      }?.map { it!! }
      PlaceDetails(__typename, id, name, address, position, radius, type, coordinates)
    }

    /**
     * Wraps invoke so that callers expecting a ResponseFieldMapper can build a PlaceDetails from a
     * reader.
     */
    fun Mapper(): ResponseFieldMapper<PlaceDetails> = ResponseFieldMapper.invoke { reader ->
      invoke(reader)
    }
  }
}
