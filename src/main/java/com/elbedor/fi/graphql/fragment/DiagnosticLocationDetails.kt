/*
 * Converts a GraphQL Location result, shaped by the fragment text in FRAGMENT_DEFINITION, between
 * Apollo's response reader/writer and Kotlin data classes. Each class pairs a marshaller, which
 * writes its fields, with a companion invoke, which reads them back in matching order through its
 * own RESPONSE_FIELDS table. Place holds the nested place object, and Fragments carries the spread
 * LocationPoint fragment. Mapper() wraps invoke so Apollo can build each class from a
 * ResponseReader.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter

data class DiagnosticLocationDetails(
  val __typename: String = "Location",
  val address: String?,
  val place: Place?,
  val fragments: Fragments
) : GraphqlFragment {
  /**
   * Writes fields in the order invoke reads them: typename, address, then the nested place. A null
   * place writes a null object. The LocationPoint fields are written last, at this same level.
   */
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
    writer.writeString(RESPONSE_FIELDS[0], __typename)
    writer.writeString(RESPONSE_FIELDS[1], address)
    writer.writeObject(RESPONSE_FIELDS[2], place?.marshaller())
    fragments.marshaller().marshal(writer)
  }

  data class Place(
    val __typename: String = "Place",
    val name: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeString(RESPONSE_FIELDS[1], name)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("name", "name", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Place {
        // Both fields are declared non-nullable, so `!!` throws NullPointerException if the
        // response lacks either one.
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val name = reader.readString(RESPONSE_FIELDS[1])!!
        return Place(
          __typename,
          name
        )
      }

      fun Mapper(): ResponseFieldMapper<Place> = ResponseFieldMapper { invoke(it) }
    }
  }

  data class Fragments(
    val locationPoint: LocationPoint
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeFragment(locationPoint.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forFragment("__typename", "__typename", null)
      )

      operator fun invoke(reader: ResponseReader): Fragments {
        // The fragment is read from the parent's own reader and matched through __typename. `!!`
        // makes a missing LocationPoint throw instead of yielding null.
        val locationPoint = reader.readFragment<LocationPoint>(RESPONSE_FIELDS[0]) { reader ->
          LocationPoint.invoke(reader)
        }!!
        return Fragments(
          locationPoint
        )
      }

      fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { invoke(it) }
    }
  }

  companion object {
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forString("address", "address", null, true, null),
      ResponseField.forObject("place", "place", null, true, null),
      ResponseField.forString("__typename", "__typename", null, false, null)
    )

    val FRAGMENT_DEFINITION: String = "fragment DiagnosticLocationDetails on Location {\n" +
        "  __typename\n" +
        "  address\n" +
        "  place {\n" +
        "    __typename\n" +
        "    name\n" +
        "  }\n" +
        "  ...LocationPoint\n" +
        "}"

    operator fun invoke(reader: ResponseReader): DiagnosticLocationDetails {
      val __typename = reader.readString(RESPONSE_FIELDS[0])!!
      // address and place are declared nullable, so they need no `!!`. When place is null,
      // Place.invoke is never called.
      val address = reader.readString(RESPONSE_FIELDS[1])
      val place = reader.readObject<Place>(RESPONSE_FIELDS[2]) { reader ->
        Place.invoke(reader)
      }
      // Passes the same reader, not a nested one, because ...LocationPoint spreads its fields
      // directly into Location.
      val fragments = Fragments.invoke(reader)
      return DiagnosticLocationDetails(
        __typename, address, place, fragments
      )
    }

    fun Mapper(): ResponseFieldMapper<DiagnosticLocationDetails> = ResponseFieldMapper { invoke(it) }
  }
}
