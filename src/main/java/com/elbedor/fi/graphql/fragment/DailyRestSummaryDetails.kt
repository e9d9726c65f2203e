/*
 * Turns an Apollo GraphQL fragment response for a rest summary into immutable Kotlin data classes,
 * and writes those objects back out. Each class pairs a private RESPONSE_FIELDS array with a
 * reading invoke and a writing marshaller, and both index into the same array. So the array order
 * is the contract between reading and writing. Reading starts at the top-level invoke, goes down
 * into Data, then optionally into the ConcreteRestSummaryData fragment, and finally into lists of
 * HourlySleepBar and SleepAmount. Fields the schema marks as required are force-unwrapped, so a
 * missing value throws NullPointerException instead of yielding a partial object.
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

data class DailyRestSummaryDetails(
  val __typename: String = "RestSummary",
  val start: Date,
  val end: Date,
  val data: Data
) : GraphqlFragment {
  /**
   * Writes the fields in RESPONSE_FIELDS index order. The nested Data object is written through
   * its own marshaller, so the nested structure is serialized recursively.
   */
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
    writer.writeString(RESPONSE_FIELDS[0], __typename)
    // The cast is needed because the array is typed as plain ResponseField. Index 1 must stay a
    // forCustomType entry, or this line throws ClassCastException.
    writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, start)
    writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, end)
    writer.writeObject(RESPONSE_FIELDS[3], data.marshaller())
  }

  /**
   * Gives Data's fragment slot a marshaller type. AsConcreteRestSummaryData is the implementation
   * of this interface in this file.
   */
  interface DataRestSummaryDatum {
    fun marshaller(): ResponseFieldMarshaller
  }

  data class HourlySleepBar(
    val __typename: String = "HourlySleepBar",
    val type: SleepType,
    val start: Date,
    val minutesResting: Int,
    val percentResting: Double
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The enum is written as its rawValue string, matching the forEnum field. On reading, that
      // same string goes back through SleepType.safeValueOf.
      writer.writeString(RESPONSE_FIELDS[1], type.rawValue)
      writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, start)
      writer.writeInt(RESPONSE_FIELDS[3], minutesResting)
      writer.writeDouble(RESPONSE_FIELDS[4], percentResting)
    }

    companion object {
      /**
       * Indices 0 to 4 here are hard-coded in both marshaller and invoke, so reordering or
       * inserting an entry means updating both.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forEnum("type", "type", null, false, null),
        ResponseField.forCustomType("start", "start", null, false, CustomType.DATETIME, null),
        ResponseField.forInt("minutesResting", "minutesResting", null, false, null),
        ResponseField.forDouble("percentResting", "percentResting", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): HourlySleepBar {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // The enum arrives as a string and is converted here. How an unrecognized value is handled
        // is decided inside SleepType.safeValueOf.
        val type = SleepType.safeValueOf(reader.readString(RESPONSE_FIELDS[1])!!)
        val start = reader.readCustomType<Date>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)!!
        val minutesResting = reader.readInt(RESPONSE_FIELDS[3])!!
        val percentResting = reader.readDouble(RESPONSE_FIELDS[4])!!
        return HourlySleepBar(
          __typename = __typename,
          type = type,
          start = start,
          minutesResting = minutesResting,
          percentResting = percentResting
        )
      }

      /**
       * Wraps invoke so Apollo APIs that take a ResponseFieldMapper can build this class.
       */
      fun Mapper(): ResponseFieldMapper<HourlySleepBar> = ResponseFieldMapper { responseReader ->
        HourlySleepBar(responseReader)
      }
    }
  }

  data class SleepAmount(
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
       * Reads each field by its RESPONSE_FIELDS index. Any null among the three required values
       * throws at its !! before the object is built.
       */
      operator fun invoke(reader: ResponseReader): SleepAmount {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val type = SleepType.safeValueOf(reader.readString(RESPONSE_FIELDS[1])!!)
        val duration = reader.readInt(RESPONSE_FIELDS[2])!!
        return SleepAmount(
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

  data class AsConcreteRestSummaryData(
    val __typename: String = "ConcreteRestSummaryData",
    val hourlySleepBars: List<HourlySleepBar>,
    val sleepAmounts: List<SleepAmount>
  ) : DataRestSummaryDatum {
    /**
     * Each list is written item by item through the item's own marshaller. The value?. guard only
     * matters if the writer passes a null list, because the properties themselves are non-null.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeList(RESPONSE_FIELDS[1], hourlySleepBars) { value, listItemWriter ->
        value?.forEach { listItemWriter.writeObject(it.marshaller()) }
      }
      writer.writeList(RESPONSE_FIELDS[2], sleepAmounts) { value, listItemWriter ->
        value?.forEach { listItemWriter.writeObject(it.marshaller()) }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forList("hourlySleepBars", "hourlySleepBars", null, false, null),
        ResponseField.forList("sleepAmounts", "sleepAmounts", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): AsConcreteRestSummaryData {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // Reads each list element as an object through HourlySleepBar's invoke. The outer !!
        // rejects a null list, and map { it!! } rejects null elements. For example, a response
        // list of [bar, null] throws on the second element, so no half-filled list is ever
        // returned.
        val hourlySleepBars = reader.readList(RESPONSE_FIELDS[1]) { reader ->
          reader.readObject { HourlySleepBar(it) }
        }!!.map { it!! }
        // Same pattern as hourlySleepBars, but each element is built with SleepAmount's invoke.
        val sleepAmounts = reader.readList(RESPONSE_FIELDS[2]) { reader ->
          reader.readObject { SleepAmount(it) }
        }!!.map { it!! }
        return AsConcreteRestSummaryData(
          __typename = __typename,
          hourlySleepBars = hourlySleepBars,
          sleepAmounts = sleepAmounts
        )
      }

      fun Mapper(): ResponseFieldMapper<AsConcreteRestSummaryData> = ResponseFieldMapper { responseReader ->
        AsConcreteRestSummaryData(responseReader)
      }
    }
  }

  /**
   * Holds the abstract data object. Its concrete contents are present only when the response's
   * type matched the ConcreteRestSummaryData condition.
   */
  data class Data(
    val __typename: String = "RestSummaryData",
    val asConcreteRestSummaryData: AsConcreteRestSummaryData?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // Passes null when the fragment is absent, for example when data's __typename is some type
      // other than ConcreteRestSummaryData.
      writer.writeFragment(asConcreteRestSummaryData?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("ConcreteRestSummaryData"))))
      )

      operator fun invoke(reader: ResponseReader): Data {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // The result is nullable: a non-matching type leaves asConcreteRestSummaryData as null,
        // unlike the force-unwrapped fields elsewhere.
        val asConcreteRestSummaryData = reader.readFragment(RESPONSE_FIELDS[1]) { reader ->
          AsConcreteRestSummaryData(reader)
        }
        return Data(
          __typename = __typename,
          asConcreteRestSummaryData = asConcreteRestSummaryData
        )
      }

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { responseReader ->
        Data(responseReader)
      }
    }
  }

  companion object {
    /**
     * This is the query text sent to the server. trimMargin strips everything up to and including
     * each leading pipe. Its selection set must stay in step with the RESPONSE_FIELDS arrays, or
     * the readers will look up fields the server never returned.
     */
    val FRAGMENT_DEFINITION: String = """
        |fragment DailyRestSummaryDetails on RestSummary {
        |  __typename
        |  start
        |  end
        |  data {
        |    __typename
        |    ... on ConcreteRestSummaryData {
        |      hourlySleepBars {
        |        __typename
        |        type
        |        start
        |        minutesResting
        |        percentResting
        |      }
        |      sleepAmounts {
        |        __typename
        |        type
        |        duration
        |      }
        |    }
        |  }
        |}""".trimMargin()

    /**
     * Indices 0 to 3 are shared by the outer marshaller and invoke. Start and end both use the
     * DATETIME custom type, which is read here as Date.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forCustomType("start", "start", null, false, CustomType.DATETIME, null),
      ResponseField.forCustomType("end", "end", null, false, CustomType.DATETIME, null),
      ResponseField.forObject("data", "data", null, false, null)
    )

    /**
     * Entry point for parsing the fragment. It reads the scalars first, then delegates the nested
     * data object to Data's invoke.
     */
    operator fun invoke(reader: ResponseReader): DailyRestSummaryDetails {
      val __typename = reader.readString(RESPONSE_FIELDS[0])!!
      val start = reader.readCustomType<Date>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
      val end = reader.readCustomType<Date>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)!!
      // data is declared non-null in the constructor, so a null object in the response fails here
      // instead of later.
      val data = reader.readObject<Data>(RESPONSE_FIELDS[3]) { reader ->
        Data(reader)
      }!!
      return DailyRestSummaryDetails(
        __typename = __typename,
        start = start,
        end = end,
        data = data
      )
    }

    /**
     * Adapter that exposes the top-level invoke as a ResponseFieldMapper for Apollo.
     */
    fun Mapper(): ResponseFieldMapper<DailyRestSummaryDetails> = ResponseFieldMapper { responseReader ->
      DailyRestSummaryDetails(responseReader)
    }
  }
}
