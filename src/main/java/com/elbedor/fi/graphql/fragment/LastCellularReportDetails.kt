/*
 * Converts a GraphQL fragment over a diagnostic location report between Apollo response readers
 * and writers and immutable Kotlin values. Parsing enters through invoke or Mapper on the
 * companion and reads four fields by their index in RESPONSE_FIELDS. The nested location is handed
 * to Location, which passes its fragment spread on to Fragments and DiagnosticLocationDetails.
 * Writing follows the same path through the marshaller methods, so each index in a field array
 * must stay matched with its read and write calls.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.type.CustomType
import java.util.Date

data class LastCellularReportDetails(
  val __typename: String = "DeviceDiagnosticLocationReport",
  val date: Date,
  val location: Location,
  val fromGPS: Boolean
) : GraphqlFragment {
  /**
   * Writes fields in the same index order the reader uses; date goes through writeCustom so the
   * DATETIME custom type handles the Date conversion.
   */
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
    writer.writeString(RESPONSE_FIELDS[0], __typename)
    writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, date)
    writer.writeObject(RESPONSE_FIELDS[2], location.marshaller())
    writer.writeBoolean(RESPONSE_FIELDS[3], fromGPS)
  }

  companion object {
    /**
     * Every field is declared non-nullable, which matches the !! on each read in invoke.
     */
    private val RESPONSE_FIELDS = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forCustomType("date", "date", null, false, CustomType.DATETIME, null),
      ResponseField.forObject("location", "location", null, false, null),
      ResponseField.forBoolean("fromGPS", "fromGPS", null, false, null)
    )

    /**
     * This text spreads DiagnosticLocationDetails, so that fragment's definition has to be sent
     * along with this one for a query to be valid.
     */
    val FRAGMENT_DEFINITION: String = """
        fragment LastCellularReportDetails on DeviceDiagnosticLocationReport {
          __typename
          date
          location {
            __typename
            ...DiagnosticLocationDetails
          }
          fromGPS
        }
        """.trimIndent()

    /**
     * A missing or null field makes !! throw a NullPointerException instead of building a partial
     * object.
     */
    operator fun invoke(reader: ResponseReader): LastCellularReportDetails = reader.run {
      LastCellularReportDetails(
        __typename = readString(RESPONSE_FIELDS[0])!!,
        date = readCustomType<Date>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
        location = readObject<Location>(RESPONSE_FIELDS[2]) { reader -> Location(reader) }!!,
        fromGPS = readBoolean(RESPONSE_FIELDS[3])!!
      )
    }

    /**
     * Wraps invoke for Apollo calls that expect a ResponseFieldMapper rather than a function.
     */
    fun Mapper(): ResponseFieldMapper<LastCellularReportDetails> = object :
      ResponseFieldMapper<LastCellularReportDetails> {
      override fun map(responseReader: ResponseReader): LastCellularReportDetails = responseReader.run {
        invoke(this)
      }
    }
  }

  data class Location(
    val __typename: String = "Location",
    val fragments: Fragments
  ) {
    /**
     * Writes __typename, then lets Fragments write the spread's fields into the same writer, so
     * they sit flat inside the location object.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * Fragments reads from this same reader, so the spread's fields come from the location
       * object itself and not from a nested object.
       */
      operator fun invoke(reader: ResponseReader): Location = reader.run {
        Location(
          __typename = readString(RESPONSE_FIELDS[0])!!,
          fragments = Fragments(this)
        )
      }

      fun Mapper(): ResponseFieldMapper<Location> = object : ResponseFieldMapper<Location> {
        override fun map(responseReader: ResponseReader): Location = responseReader.run {
          invoke(this)
        }
      }
    }

    data class Fragments(
      val diagnosticLocationDetails: DiagnosticLocationDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(diagnosticLocationDetails.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * A null result from readFragment is turned into a NullPointerException by !!.
         */
        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          Fragments(
            diagnosticLocationDetails = readFragment(RESPONSE_FIELDS[0]) { reader ->
              com.elbedor.fi.graphql.fragment.DiagnosticLocationDetails(reader)
            }!!
          )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = object : ResponseFieldMapper<Fragments> {
          override fun map(responseReader: ResponseReader): Fragments = responseReader.run {
            invoke(this)
          }
        }
      }
    }
  }
}
