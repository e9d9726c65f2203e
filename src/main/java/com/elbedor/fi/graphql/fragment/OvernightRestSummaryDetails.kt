/*
 * Maps a GraphQL OvernightRestSummary fragment from an Apollo response to immutable Kotlin objects
 * and writes it back through marshallers. The top-level reader takes __typename and date, then
 * reads each inline branch only when the response's __typename meets that branch's type condition,
 * leaving the other branch null. Each class keeps its own RESPONSE_FIELDS array, and its reader
 * and marshaller address fields by index into it, so array order, index use and field kind must
 * stay in step. Nested Interruption objects are read and written through the concrete branch's
 * list field.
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
 * Overnight rest session details.
 */
data class OvernightRestSummaryDetails(
  val __typename: String = "OvernightRestSummary",
  val date: Date,
  val asConcreteOvernightRestSummary: AsConcreteOvernightRestSummary?,
  val asUnavailableOvernightRestSummary: AsUnavailableOvernightRestSummary?
) : GraphqlFragment {
  /**
   * Writes the shared fields, then hands each branch's marshaller to writeFragment; a branch that
   * was not read contributes a null marshaller rather than being written.
   */
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
    writer.writeString(RESPONSE_FIELDS[0], __typename)
    // The array is typed as plain ResponseField, so the cast is needed for writeCustom; it only
    // succeeds because index 1 was built with forCustomType, and reordering the array would make
    // it throw ClassCastException.
    writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, date)
    writer.writeFragment(asConcreteOvernightRestSummary?.marshaller())
    writer.writeFragment(asUnavailableOvernightRestSummary?.marshaller())
  }

  /**
   * Holds the fields selected under the ConcreteOvernightRestSummary condition; __typename and
   * date repeat the parent's because the branch is read from the same response object.
   */
  data class AsConcreteOvernightRestSummary(
    val __typename: String = "ConcreteOvernightRestSummary",
    val date: Date,
    val sleepStart: Date,
    val sleepEnd: Date,
    val sleepSeconds: Int,
    val interruptions: List<Interruption>
  ) : OvernightRestSummaryDetailOvernightRestSummary {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, date)
      writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, sleepStart)
      writer.writeCustom(RESPONSE_FIELDS[3] as ResponseField.CustomTypeField, sleepEnd)
      writer.writeInt(RESPONSE_FIELDS[4], sleepSeconds)
      // Each non-null list item is written as a nested object using the Interruption's own
      // marshaller, so list order is kept; an empty list writes no items.
      writer.writeList(RESPONSE_FIELDS[5], interruptions) { value, listItemWriter ->
        value?.forEach { value ->
          listItemWriter.writeObject(value.marshaller())
        }
      }
    }

    companion object {
      /**
       * As an operator invoke, this lets callers build the branch as
       * AsConcreteOvernightRestSummary(reader); every !! throws NullPointerException when the
       * response lacks a value, matching the non-nullable flags in RESPONSE_FIELDS.
       */
      operator fun invoke(reader: ResponseReader): AsConcreteOvernightRestSummary {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val date = reader.readCustomType<Date>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val sleepStart = reader.readCustomType<Date>(RESPONSE_FIELDS[2] as
            ResponseField.CustomTypeField)!!
        val sleepEnd = reader.readCustomType<Date>(RESPONSE_FIELDS[3] as ResponseField.CustomTypeField)!!
        val sleepSeconds = reader.readInt(RESPONSE_FIELDS[4])!!
        // Each list element is read as an object through Interruption's reader; the trailing map
        // with !! turns a null element into an exception, while an empty list yields an empty
        // list.
        val interruptions = reader.readList<Interruption>(RESPONSE_FIELDS[5]) { reader ->
          reader.readObject<Interruption> { reader ->
            Interruption(reader)
          }
        }!!.map { it!! }
        return AsConcreteOvernightRestSummary(__typename, date, sleepStart, sleepEnd, sleepSeconds,
            interruptions)
      }

      /**
       * Wraps invoke so the branch can be passed wherever Apollo expects a ResponseFieldMapper.
       */
      fun Mapper(): ResponseFieldMapper<AsConcreteOvernightRestSummary> = ResponseFieldMapper {
          reader -> invoke(reader) }

      /**
       * Position here is the index contract used by both invoke and marshaller, for example
       * sleepSeconds at 4 is read with readInt and written with writeInt.
       */
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("date", "date", null, false, CustomType.DATETIME, null),
        ResponseField.forCustomType("sleepStart", "sleepStart", null, false, CustomType.DATETIME,
            null),
        ResponseField.forCustomType("sleepEnd", "sleepEnd", null, false, CustomType.DATETIME, null),
        ResponseField.forInt("sleepSeconds", "sleepSeconds", null, false, null),
        ResponseField.forList("interruptions", "interruptions", null, false, null)
      )
    }
  }

  /**
   * Holds the UnavailableOvernightRestSummary branch, whose only field beyond __typename and date
   * is the inProgress flag.
   */
  data class AsUnavailableOvernightRestSummary(
    val __typename: String = "UnavailableOvernightRestSummary",
    val date: Date,
    val inProgress: Boolean
  ) : OvernightRestSummaryDetailOvernightRestSummary {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, date)
      writer.writeBoolean(RESPONSE_FIELDS[2], inProgress)
    }

    companion object {
      /**
       * Reads the three fields in array order; a missing inProgress throws at the !! rather than
       * defaulting to false.
       */
      operator fun invoke(reader: ResponseReader): AsUnavailableOvernightRestSummary {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val date = reader.readCustomType<Date>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val inProgress = reader.readBoolean(RESPONSE_FIELDS[2])!!

        return AsUnavailableOvernightRestSummary(__typename, date, inProgress)
      }

      fun Mapper(): ResponseFieldMapper<AsUnavailableOvernightRestSummary> = ResponseFieldMapper {
          reader -> invoke(reader) }

      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("date", "date", null, false, CustomType.DATETIME, null),
        ResponseField.forBoolean("inProgress", "inProgress", null, false, null)
      )
    }
  }

  /**
   * One element of the concrete branch's interruptions list; both coordinates are doubles and both
   * bounds are DATETIME custom values.
   */
  data class Interruption(
    val __typename: String = "SleepInterruptionSpan",
    val startCoordinate: Double,
    val endCoordinate: Double,
    val start: Date,
    val end: Date
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeDouble(RESPONSE_FIELDS[1], startCoordinate)
      writer.writeDouble(RESPONSE_FIELDS[2], endCoordinate)
      writer.writeCustom(RESPONSE_FIELDS[3] as ResponseField.CustomTypeField, start)
      writer.writeCustom(RESPONSE_FIELDS[4] as ResponseField.CustomTypeField, end)
    }

    companion object {
      /**
       * All five fields are required; any null in the response throws before the object is built.
       */
      operator fun invoke(reader: ResponseReader): Interruption {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val startCoordinate = reader.readDouble(RESPONSE_FIELDS[1])!!
        val endCoordinate = reader.readDouble(RESPONSE_FIELDS[2])!!
        val start = reader.readCustomType<Date>(RESPONSE_FIELDS[3] as ResponseField.CustomTypeField)!!
        val end = reader.readCustomType<Date>(RESPONSE_FIELDS[4] as ResponseField.CustomTypeField)!!

        return Interruption(__typename, startCoordinate, endCoordinate, start, end)
      }

      fun Mapper(): ResponseFieldMapper<Interruption> = ResponseFieldMapper {
          reader -> invoke(reader) }

      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forDouble("startCoordinate", "startCoordinate", null, false, null),
        ResponseField.forDouble("endCoordinate", "endCoordinate", null, false, null),
        ResponseField.forCustomType("start", "start", null, false, CustomType.DATETIME, null),
        ResponseField.forCustomType("end", "end", null, false, CustomType.DATETIME, null)
      )
    }
  }

  /**
   * Lets both branch types expose a marshaller through one shared type, although the parent stores
   * each branch in its own typed field.
   */
  interface OvernightRestSummaryDetailOvernightRestSummary {
    fun marshaller(): ResponseFieldMarshaller
  }

  companion object {
    /**
     * Branch fields come back null unless the response's __typename matches the condition, so a
     * summary typed ConcreteOvernightRestSummary fills only asConcreteOvernightRestSummary.
     */
    operator fun invoke(reader: ResponseReader): OvernightRestSummaryDetails {
      val __typename = reader.readString(RESPONSE_FIELDS[0])!!
      val date = reader.readCustomType<Date>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
      // The lambda runs only when index 2's type condition holds, and it delegates to the branch's
      // own reader with its own RESPONSE_FIELDS.
      val asConcreteOvernightRestSummary = reader.readFragment<AsConcreteOvernightRestSummary>(RESPONSE_FIELDS[2]) { reader ->
        AsConcreteOvernightRestSummary(reader)
      }

      val asUnavailableOvernightRestSummary = reader.readFragment<AsUnavailableOvernightRestSummary>(RESPONSE_FIELDS[3]) { reader ->
        AsUnavailableOvernightRestSummary(reader)
      }

      return OvernightRestSummaryDetails(__typename, date, asConcreteOvernightRestSummary,
        asUnavailableOvernightRestSummary)
    }

    /**
     * Entry point for Apollo to turn a response into this fragment via invoke.
     */
    fun Mapper(): ResponseFieldMapper<OvernightRestSummaryDetails> = ResponseFieldMapper{ reader ->
      invoke(reader) }

    /**
     * Entries 2 and 3 are fragment markers keyed on __typename and carrying a type condition; they
     * are used with readFragment, not readString.
     */
    private val RESPONSE_FIELDS = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forCustomType("date", "date", null, false, CustomType.DATETIME, null),
      ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("ConcreteOvernightRestSummary")))),
      ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("UnavailableOvernightRestSummary"))))
    )

    /**
     * The GraphQL text of the fragment; its selections must match what the readers expect, since a
     * field dropped here would arrive null and hit a !! in the matching reader.
     */
    val FRAGMENT_DEFINITION: String = "fragment OvernightRestSummaryDetails on OvernightRestSummary {\n" +
        "  __typename\n" +
        "  date\n" +
        "  ... on ConcreteOvernightRestSummary {\n" +
        "    sleepStart\n" +
        "    sleepEnd\n" +
        "    sleepSeconds\n" +
        "    interruptions {\n" +
        "      __typename\n" +
        "      startCoordinate\n" +
        "      endCoordinate\n" +
        "      start\n" +
        "      end\n" +
        "    }\n" +
        "  }\n" +
        "  ... on UnavailableOvernightRestSummary {\n" +
        "    inProgress\n" +
        "  }\n" +
        "}"
  }
}
