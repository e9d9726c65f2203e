/*
 * Maps a Location fragment from a GraphQL response to typed Kotlin values and back. Reading starts
 * at the companion invoke, which reads __typename, date as a DATETIME custom scalar, the nullable
 * errorRadius and the position object. Position reads its own __typename and then passes the same
 * reader to Fragments, which reads PositionCoordinates. Writing takes the reverse path, with each
 * level's marshaller writing its fields and calling the marshaller one level down. Each level
 * keeps its own private RESPONSE_FIELDS array, which its reader and writer index alike.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.type.CustomType
import java.util.Date

data class LocationPoint(
  val __typename: String = "Location",
  val date: Date,
  val errorRadius: Double?,
  val position: Position
) : GraphqlFragment {
  override fun marshaller(): ResponseFieldMarshaller {
    return ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The cast is needed because writeCustom takes a CustomTypeField. It holds because index 1
      // is built with forCustomType.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, date)
      // errorRadius may be null, and index 2 is declared nullable, so a null value is written as
      // is.
      writer.writeDouble(RESPONSE_FIELDS[2], errorRadius)
      writer.writeObject(RESPONSE_FIELDS[3], position.marshaller())
    }
  }

  data class Position(
    val __typename: String = "Position",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        // The fragment's fields go into the same writer as the Position object. They are not
        // nested under a field of their own.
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


        /**
         * The result is forced non-null, so a null from readFragment makes the parse fail with
         * NullPointerException.
         */
        operator fun invoke(reader: ResponseReader): Fragments = Fragments(
             positionCoordinates = reader.readFragment<PositionCoordinates>(RESPONSE_FIELDS[0], {
              PositionCoordinates(it)
            })!!
        )

        fun Mapper(): ResponseFieldMapper<Fragments> {
          return ResponseFieldMapper { invoke(it) }
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null), 
        ResponseField.forString("__typename", "__typename", null, false, null)
      )


      /**
       * Fragments reads from this same reader, so the PositionCoordinates fields come from the
       * Position object itself.
       */
      operator fun invoke(reader: ResponseReader): Position = Position(
           __typename = reader.readString(RESPONSE_FIELDS[0])!!,
           fragments = Fragments.invoke(reader)
      )

      fun Mapper(): ResponseFieldMapper<Position> {
        return ResponseFieldMapper { invoke(it) }
      }
    }
  }

  companion object {
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null), 
      ResponseField.forCustomType("date", "date", null, false, CustomType.DATETIME, null), 
      ResponseField.forDouble("errorRadius", "errorRadius", null, true, null), 
      ResponseField.forObject("position", "position", null, false, null)
    )

    val FRAGMENT_DEFINITION: String =
        "fragment LocationPoint on Location {\n  __typename\n  date\n  errorRadius\n  position {\n    __typename\n    ...PositionCoordinates\n  }\n}"


    operator fun invoke(reader: ResponseReader): LocationPoint = LocationPoint(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          date = reader.readCustomType<Date>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
          errorRadius = reader.readDouble(RESPONSE_FIELDS[2]),
          position = reader.readObject<Position>(RESPONSE_FIELDS[3]) { reader ->
            Position(reader)
          }!!
    )

    fun Mapper(): ResponseFieldMapper<LocationPoint> {
      return ResponseFieldMapper { invoke(it) }
    }
  }
}
