/*
 * Converts the RestSummary GraphQL fragment between Apollo response readers and writers and a tree
 * of immutable data classes. Reading starts at RestSummaryDetails.invoke or its Mapper. That reads
 * its own fields, then calls each nested companion invoke for every daily rest, its sleep amounts,
 * and the summary data. marshaller walks the same tree back out, with each level writing its
 * fields and passing children to their own marshallers. Every class reaches its private
 * RESPONSE_FIELDS array by position, so reads, writes and array entries must stay in the same
 * order.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.type.CustomType
import com.elbedor.fi.graphql.type.SleepType
import java.util.Date

/**
 * Root model of the fragment; every property except __typename must be supplied, because the
 * reader rejects nulls for all of them.
 */
data class RestSummaryDetails(
  val __typename: String = "RestSummary",
  val start: Date,
  val end: Date,
  val dailyRests: List<DailyRest>,
  val data: Data
) : GraphqlFragment {
  /**
   * Writes fields in RESPONSE_FIELDS order; indices 1 and 2 are cast to CustomTypeField because
   * writeCustom needs that type, so reordering the array would make these casts fail at runtime.
   */
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
    writer.writeString(RESPONSE_FIELDS[0], __typename)
    writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, start)
    writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, end)
    // The lambda receives the list and writes each DailyRest as a nested object through that
    // item's own marshaller.
    writer.writeList(RESPONSE_FIELDS[3], dailyRests) { value, listItemWriter ->
      value?.forEach { value -> listItemWriter.writeObject(value.marshaller()) }
    }
    writer.writeObject(RESPONSE_FIELDS[4], data.marshaller())
  }

  companion object {
    /**
     * Each entry passes false as the optional flag, marking the field required; start and end use
     * the DATETIME custom scalar, which converts them to and from Date.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forCustomType("start", "start", null, false, CustomType.DATETIME, null),
      ResponseField.forCustomType("end", "end", null, false, CustomType.DATETIME, null),
      ResponseField.forList("dailyRests", "dailyRests", null, false, null),
      ResponseField.forObject("data", "data", null, false, null)
    )
    /**
     * Query text for this fragment; its selections must match the fields that the nested invoke
     * functions read, or reads will find missing values.
     */
    val FRAGMENT_DEFINITION: String =
        "fragment RestSummaryDetails on RestSummary {\n  __typename\n  start\n  end\n  dailyRests {\n    __typename\n    date\n    ... on ConcreteDailyRestSummary {\n      sleepAmounts {\n        __typename\n        type\n        duration\n      }\n    }\n  }\n  data {\n    __typename\n    ... on ConcreteRestSummaryData {\n      sleepAmounts {\n        __typename\n        type\n        duration\n      }\n    }\n  }\n}"

    /**
     * Every read ends in !!, so a null or missing field throws instead of producing a partial
     * object.
     */
    operator fun invoke(reader: ResponseReader): RestSummaryDetails = reader.run {
      val __typename = readString(RESPONSE_FIELDS[0])!!
      val start = readCustomType<Date>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
      val end = readCustomType<Date>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)!!
      // readList yields a list whose items may be null; map { it!! } rejects any null entry, e.g.
      // [rest, null] throws on the second item rather than dropping it.
      val dailyRests = readList(RESPONSE_FIELDS[3]) { reader ->
        reader.readObject<DailyRest>
        { reader ->
          DailyRest.invoke(reader)
        }
      }!!.map { it!! }
      // The data object is parsed by Data.invoke on a reader scoped to that object.
      val data = readObject<Data>(RESPONSE_FIELDS[4]) { reader ->
        Data(reader)
      }!!
      RestSummaryDetails(
        __typename = __typename,
        start = start,
        end = end,
        dailyRests = dailyRests,
        data = data
      )
    }

    /**
     * Adapts invoke to Apollo's ResponseFieldMapper so the fragment can be parsed where a mapper
     * is expected.
     */
    fun Mapper(): ResponseFieldMapper<RestSummaryDetails> = ResponseFieldMapper { responseReader ->
      RestSummaryDetails(responseReader)
    }
  }

  /**
   * Implemented only by AsConcreteDailyRestSummary in this file; it exposes nothing beyond
   * marshaller.
   */
  interface DailyRestDailyRestSummary {
    fun marshaller(): ResponseFieldMarshaller
  }

  /**
   * One sleep entry inside a concrete daily rest; SleepAmount1 has the same shape but is a
   * distinct type used under Data.
   */
  data class SleepAmount(
    val __typename: String = "SleepAmount",
    val type: SleepType,
    val duration: Int
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The enum is written as its rawValue string, matching the readString plus safeValueOf path
      // in invoke, so values round-trip.
      writer.writeString(RESPONSE_FIELDS[1], type.rawValue)
      writer.writeInt(RESPONSE_FIELDS[2], duration)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forEnum("type", "type", null, false, null),
        ResponseField.forInt("duration", "duration", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): SleepAmount = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // Enum fields are read as plain strings and then converted to SleepType.
        val type = SleepType.safeValueOf(readString(RESPONSE_FIELDS[1])!!)
        val duration = readInt(RESPONSE_FIELDS[2])!!
        SleepAmount(
          __typename = __typename,
          type = type,
          duration = duration
        )
      }

      fun Mapper(): ResponseFieldMapper<SleepAmount> = ResponseFieldMapper { responseReader ->
        SleepAmount(responseReader)
      }
    }
  }

  /**
   * Fields present only when a daily rest's runtime type is ConcreteDailyRestSummary; __typename
   * and date are read again here, inside the fragment.
   */
  data class AsConcreteDailyRestSummary(
    val __typename: String = "ConcreteDailyRestSummary",
    val date: Date,
    val sleepAmounts: List<SleepAmount>
  ) : DailyRestDailyRestSummary {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, date)
      // Each SleepAmount is written as a nested object through its own marshaller.
      writer.writeList(RESPONSE_FIELDS[2], sleepAmounts) { value, listItemWriter ->
        value?.forEach { value -> listItemWriter.writeObject(value.marshaller()) }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("date", "date", null, false, CustomType.DATETIME, null),
        ResponseField.forList("sleepAmounts", "sleepAmounts", null, false, null)
      )

      /**
       * Runs on the reader that readFragment passes in, so it reads fields from the same daily
       * rest object as DailyRest.invoke.
       */
      operator fun invoke(reader: ResponseReader): AsConcreteDailyRestSummary = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val date = readCustomType<Date>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        // Null list entries are rejected the same way as in the root reader.
        val sleepAmounts = readList(RESPONSE_FIELDS[2]) { reader ->
          reader.readObject<SleepAmount>
          { reader ->
            SleepAmount.invoke(reader)
          }
        }!!.map { it!! }
        AsConcreteDailyRestSummary(
          __typename = __typename,
          date = date,
          sleepAmounts = sleepAmounts
        )
      }

      fun Mapper(): ResponseFieldMapper<AsConcreteDailyRestSummary> =
          ResponseFieldMapper { responseReader ->
        AsConcreteDailyRestSummary(responseReader)
      }
    }
  }

  /**
   * One daily rest. __typename and date are always read, while the concrete part is nullable
   * because it depends on the runtime type.
   */
  data class DailyRest(
    val __typename: String = "DailyRestSummary",
    val date: Date,
    val asConcreteDailyRestSummary: AsConcreteDailyRestSummary?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, date)
      // Writes the concrete part's fields only when it exists; a null marshaller adds nothing
      // after __typename and date.
      writer.writeFragment(asConcreteDailyRestSummary?.marshaller())
    }

    companion object {
      /**
       * The fragment entry reuses the __typename name and carries a type condition listing
       * ConcreteDailyRestSummary, which decides whether the concrete part is read.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("date", "date", null, false, CustomType.DATETIME, null),
        ResponseField.forFragment("__typename", "__typename", listOf(
              ResponseField.Condition.typeCondition(
                  arrayOf("ConcreteDailyRestSummary")
              ))
            )
      )

      operator fun invoke(reader: ResponseReader): DailyRest = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val date = readCustomType<Date>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        // Returns null when the type condition is not met. For example, a daily rest whose
        // __typename is some other type still gets its date, but asConcreteDailyRestSummary is
        // null.
        val asConcreteDailyRestSummary =
            readFragment<AsConcreteDailyRestSummary>(RESPONSE_FIELDS[2]) { reader ->
          AsConcreteDailyRestSummary.invoke(reader)
        }
        DailyRest(
          __typename = __typename,
          date = date,
          asConcreteDailyRestSummary = asConcreteDailyRestSummary
        )
      }

      fun Mapper(): ResponseFieldMapper<DailyRest> = ResponseFieldMapper { responseReader ->
        DailyRest(responseReader)
      }
    }
  }

  /**
   * Implemented only by AsConcreteRestSummaryData in this file.
   */
  interface DataRestSummaryDatum {
    fun marshaller(): ResponseFieldMarshaller
  }

  /**
   * Same fields and reading logic as SleepAmount, but a separate class, so lists of the two types
   * cannot be swapped.
   */
  data class SleepAmount1(
    val __typename: String = "SleepAmount",
    val type: SleepType,
    val duration: Int
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeString(RESPONSE_FIELDS[1], type.rawValue)
      writer.writeInt(RESPONSE_FIELDS[2], duration)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forEnum("type", "type", null, false, null),
        ResponseField.forInt("duration", "duration", null, false, null)
      )

      /**
       * Reads the enum as a string and the duration as a required Int; either one missing throws.
       */
      operator fun invoke(reader: ResponseReader): SleepAmount1 = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val type = SleepType.safeValueOf(readString(RESPONSE_FIELDS[1])!!)
        val duration = readInt(RESPONSE_FIELDS[2])!!
        SleepAmount1(
          __typename = __typename,
          type = type,
          duration = duration
        )
      }

      fun Mapper(): ResponseFieldMapper<SleepAmount1> = ResponseFieldMapper { responseReader ->
        SleepAmount1(responseReader)
      }
    }
  }

  /**
   * Contents of Data when its runtime type is ConcreteRestSummaryData; it holds the aggregate
   * sleep amounts, with no date.
   */
  data class AsConcreteRestSummaryData(
    val __typename: String = "ConcreteRestSummaryData",
    val sleepAmounts: List<SleepAmount1>
  ) : DataRestSummaryDatum {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // Each SleepAmount1 is written as a nested object through its own marshaller.
      writer.writeList(RESPONSE_FIELDS[1], sleepAmounts) { value, listItemWriter ->
        value?.forEach { value -> listItemWriter.writeObject(value.marshaller()) }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forList("sleepAmounts", "sleepAmounts", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): AsConcreteRestSummaryData = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // A null list or null entry throws, as with the other lists.
        val sleepAmounts = readList(RESPONSE_FIELDS[1]) { reader ->
          reader.readObject<SleepAmount1>
          { reader ->
            SleepAmount1.invoke(reader)
          }
        }!!.map { it!! }
        AsConcreteRestSummaryData(
          __typename = __typename,
          sleepAmounts = sleepAmounts
        )
      }

      fun Mapper(): ResponseFieldMapper<AsConcreteRestSummaryData> =
          ResponseFieldMapper { responseReader ->
        AsConcreteRestSummaryData(responseReader)
      }
    }
  }

  /**
   * Summary data wrapper, typed by __typename. Only the ConcreteRestSummaryData shape is modelled;
   * other types leave asConcreteRestSummaryData null.
   */
  data class Data(
    val __typename: String = "RestSummaryData",
    val asConcreteRestSummaryData: AsConcreteRestSummaryData?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // When the concrete part is null, only __typename is written.
      writer.writeFragment(asConcreteRestSummaryData?.marshaller())
    }

    companion object {
      /**
       * The fragment entry's type condition names ConcreteRestSummaryData, so readFragment only
       * parses the concrete fields for that type.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forFragment("__typename", "__typename", listOf(
              ResponseField.Condition.typeCondition(
                  arrayOf("ConcreteRestSummaryData")
              ))
            )
      )

      /**
       * Reads __typename first, then tries the typed fragment on the same object.
       */
      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val asConcreteRestSummaryData =
            readFragment<AsConcreteRestSummaryData>(RESPONSE_FIELDS[1]) { reader ->
          AsConcreteRestSummaryData.invoke(reader)
        }
        Data(
          __typename = __typename,
          asConcreteRestSummaryData = asConcreteRestSummaryData
        )
      }

      /**
       * Lets Data be parsed wherever a ResponseFieldMapper is required.
       */
      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { responseReader ->
        Data(responseReader)
      }
    }
  }
}
