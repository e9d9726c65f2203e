/*
 * Reads and writes a GPSTestResult that can take one of two shapes: a completed test with a
 * report, or a lost connection with a state. The top-level invoke reads __typename, then tries
 * both type-conditioned fragments, and either result may be null. Report nests Location, and State
 * nests a Fragments holder that delegates to DiagnosticLocationDetails or ConnectionStateDetails.
 * In every nested class, invoke and marshaller index the same RESPONSE_FIELDS array, so a field's
 * position must match in both.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.type.CustomType
import com.elbedor.fi.graphql.type.DiagnosticStatus
import java.util.Date

data class GpsTestResultDetails(
  val __typename: String = "GPSTestResult",
  val asGPSTestCompleteResult: AsGPSTestCompleteResult?,
  val asGPSTestConnectionStolenResult: AsGPSTestConnectionStolenResult?
) : GraphqlFragment {
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
    writer.writeString(RESPONSE_FIELDS[0], __typename)
    // Both variants are written in turn, and a variant that was not read passes null through the
    // safe call rather than skipping the writeFragment call.
    writer.writeFragment(asGPSTestCompleteResult?.marshaller())
    writer.writeFragment(asGPSTestConnectionStolenResult?.marshaller())
  }

  /**
   * Lets both variant classes share a single marshaller contract.
   */
  interface GpsTestResultDetailsGPSTestResult {
    fun marshaller(): ResponseFieldMarshaller
  }

  /**
   * Variant chosen when the result's type is GPSTestCompleteResult; it always carries a non-null
   * report.
   */
  data class AsGPSTestCompleteResult(
    val __typename: String = "GPSTestCompleteResult",
    val report: Report
  ) : GpsTestResultDetailsGPSTestResult {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeObject(RESPONSE_FIELDS[1], report.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("report", "report", null, false, null)
      )

      /**
       * The report object is read with a nested reader, and the !! makes a missing report throw
       * instead of yielding a partial result.
       */
      operator fun invoke(reader: ResponseReader): AsGPSTestCompleteResult = AsGPSTestCompleteResult(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        report = reader.readObject<Report>(RESPONSE_FIELDS[1]) { reader ->
          Report.invoke(reader)
        }!!
      )

      fun Mapper(): ResponseFieldMapper<AsGPSTestCompleteResult> = ResponseFieldMapper.invoke { reader ->
        AsGPSTestCompleteResult.invoke(reader)
      }
    }
  }

  /**
   * One test report: whether the fix came from GPS, when it was taken, where, and a
   * DiagnosticStatus for cell strength.
   */
  data class Report(
    val __typename: String = "GPSTestReport",
    val fromGPS: Boolean,
    val date: Date,
    val location: Location,
    val cellStrength: DiagnosticStatus
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeBoolean(RESPONSE_FIELDS[1], fromGPS)
      // The date travels as the DATETIME custom type, and this cast matches index 2, which was
      // built with forCustomType.
      writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, date)
      writer.writeObject(RESPONSE_FIELDS[3], location.marshaller())
      // The enum is written as its rawValue string, and invoke reverses this by passing the read
      // string to DiagnosticStatus.safeValueOf.
      writer.writeString(RESPONSE_FIELDS[4], cellStrength.rawValue)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forBoolean("fromGPS", "fromGPS", null, false, null),
        ResponseField.forCustomType("date", "date", null, false, CustomType.DATETIME, null),
        ResponseField.forObject("location", "location", null, false, null),
        ResponseField.forEnum("cellStrength", "cellStrength", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Report = Report(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        fromGPS = reader.readBoolean(RESPONSE_FIELDS[1])!!,
        date = reader.readCustomType<Date>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)!!,
        location = reader.readObject<Location>(RESPONSE_FIELDS[3]) { reader ->
          Location.invoke(reader)
        }!!,
        cellStrength = DiagnosticStatus.safeValueOf(reader.readString(RESPONSE_FIELDS[4])!!)
      )

      fun Mapper(): ResponseFieldMapper<Report> = ResponseFieldMapper.invoke { reader ->
        Report.invoke(reader)
      }
    }
  }

  /**
   * Location keeps its own __typename and puts the rest of its data in a Fragments holder.
   */
  data class Location(
    val __typename: String = "Location",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The Fragments marshaller runs on this same writer, so the fragment's fields are written
      // beside __typename at the same level, not as a nested object.
      fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val diagnosticLocationDetails: DiagnosticLocationDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(diagnosticLocationDetails.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * The DiagnosticLocationDetails fragment is read from the location's own reader, and the
         * !! makes its absence throw.
         */
        operator fun invoke(reader: ResponseReader): Fragments = Fragments(
          diagnosticLocationDetails = reader.readFragment<DiagnosticLocationDetails>(RESPONSE_FIELDS[0]) { reader ->
            DiagnosticLocationDetails.invoke(reader)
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
       * Fragments.invoke gets the same reader, not a nested one, because the spread fragment's
       * fields sit inside the location object itself.
       */
      operator fun invoke(reader: ResponseReader): Location = Location(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        fragments = Fragments.invoke(reader)
      )

      fun Mapper(): ResponseFieldMapper<Location> = ResponseFieldMapper.invoke { reader ->
        Location.invoke(reader)
      }
    }
  }

  /**
   * Variant chosen when the result's type is GPSTestConnectionStolenResult; it always carries a
   * non-null state.
   */
  data class AsGPSTestConnectionStolenResult(
    val __typename: String = "GPSTestConnectionStolenResult",
    val state: State
  ) : GpsTestResultDetailsGPSTestResult {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeObject(RESPONSE_FIELDS[1], state.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("state", "state", null, false, null)
      )

      /**
       * The state is read with a nested reader and asserted non-null, just as the report is in the
       * other variant.
       */
      operator fun invoke(reader: ResponseReader): AsGPSTestConnectionStolenResult = AsGPSTestConnectionStolenResult(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        state = reader.readObject<State>(RESPONSE_FIELDS[1]) { reader ->
          State.invoke(reader)
        }!!
      )

      fun Mapper(): ResponseFieldMapper<AsGPSTestConnectionStolenResult> = ResponseFieldMapper.invoke { reader ->
        AsGPSTestConnectionStolenResult.invoke(reader)
      }
    }
  }

  /**
   * State mirrors Location: its own __typename, plus a Fragments holder for
   * ConnectionStateDetails.
   */
  data class State(
    val __typename: String = "ConnectionState",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // As in Location, the fragment's fields are written with the same writer, so they share the
      // state object's level.
      fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val connectionStateDetails: ConnectionStateDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(connectionStateDetails.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * The ConnectionStateDetails fragment is read from the state's reader, and the !! makes
         * its absence throw.
         */
        operator fun invoke(reader: ResponseReader): Fragments = Fragments(
          connectionStateDetails = reader.readFragment<ConnectionStateDetails>(RESPONSE_FIELDS[0]) { reader ->
            ConnectionStateDetails.invoke(reader)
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
       * Fragments.invoke reads from the state's own reader, so the fragment's fields are taken
       * from the same object as __typename.
       */
      operator fun invoke(reader: ResponseReader): State = State(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        fragments = Fragments.invoke(reader)
      )

      fun Mapper(): ResponseFieldMapper<State> = ResponseFieldMapper.invoke { reader ->
        State.invoke(reader)
      }
    }
  }

  companion object {
    /**
     * The fragment text spreads DiagnosticLocationDetails and ConnectionStateDetails, so by
     * GraphQL rules any document that sends this fragment must also include those definitions.
     */
    val FRAGMENT_DEFINITION: String = "fragment GpsTestResultDetails on GPSTestResult {\n" +
        "  __typename\n" +
        "  ... on GPSTestCompleteResult {\n" +
        "    report {\n" +
        "      __typename\n" +
        "      fromGPS\n" +
        "      date\n" +
        "      location {\n" +
        "        __typename\n" +
        "        ...DiagnosticLocationDetails\n" +
        "      }\n" +
        "      cellStrength\n" +
        "    }\n" +
        "  }\n" +
        "  ... on GPSTestConnectionStolenResult {\n" +
        "    state {\n" +
        "      __typename\n" +
        "      ...ConnectionStateDetails\n" +
        "    }\n" +
        "  }\n" +
        "}"

    /**
     * Indexes 1 and 2 carry type conditions with the same names as the two inline fragments in
     * FRAGMENT_DEFINITION, and invoke uses one index for each variant.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forFragment("__typename", "__typename", listOf(
          ResponseField.Condition.typeCondition(arrayOf("GPSTestCompleteResult"))
          )),
      ResponseField.forFragment("__typename", "__typename", listOf(
          ResponseField.Condition.typeCondition(arrayOf("GPSTestConnectionStolenResult"))
          ))
    )

    /**
     * Unlike the nested reads, the two variant reads are not asserted with !!, so each may stay
     * null.
     */
    operator fun invoke(reader: ResponseReader): GpsTestResultDetails = GpsTestResultDetails(
      __typename = reader.readString(RESPONSE_FIELDS[0])!!,
      asGPSTestCompleteResult = reader.readFragment<AsGPSTestCompleteResult>(RESPONSE_FIELDS[1]) { reader ->
        AsGPSTestCompleteResult.invoke(reader)
      },
      asGPSTestConnectionStolenResult = reader.readFragment<AsGPSTestConnectionStolenResult>(RESPONSE_FIELDS[2]) { reader ->
        AsGPSTestConnectionStolenResult.invoke(reader)
      }
    )

    fun Mapper(): ResponseFieldMapper<GpsTestResultDetails> = ResponseFieldMapper.invoke { reader ->
      GpsTestResultDetails.invoke(reader)
    }
  }
}
