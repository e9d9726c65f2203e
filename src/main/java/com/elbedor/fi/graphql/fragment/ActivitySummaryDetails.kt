/*
 * Converts an activity summary GraphQL fragment in both directions between Apollo responses and
 * Kotlin objects. The companion's invoke reads each field through RESPONSE_FIELDS and builds each
 * daily entry with DailyStep's own invoke. Each marshaller writes the same fields back in the same
 * table order. Each class keeps its own field table, so the index used for a property must match
 * in reading and writing.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.type.CustomType
import java.util.Date

data class ActivitySummaryDetails(
  val __typename: String = "ActivitySummary",
  val start: Date,
  val end: Date,
  val totalSteps: Int,
  val stepGoal: Int,
  val dailySteps: List<DailyStep>,
  val totalDistance: Double
) : GraphqlFragment {
  /**
   * Dates go through writeCustom, so the client's DATETIME adapter converts them rather than this
   * code.
   */
  override fun marshaller(): ResponseFieldMarshaller {
    return ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, start)
      writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, end)
      writer.writeInt(RESPONSE_FIELDS[3], totalSteps)
      writer.writeInt(RESPONSE_FIELDS[4], stepGoal)
      // Each day is written as a nested object by its own marshaller, and a null list writes no
      // items.
      writer.writeList(RESPONSE_FIELDS[5], dailySteps) { value, listItemWriter ->
        value?.forEach { value ->
              listItemWriter.writeObject(value.marshaller())
            }
          }
      writer.writeDouble(RESPONSE_FIELDS[6], totalDistance)
    }
  }

  /**
   * One entry of the dailySteps list, with a field table and reader separate from the outer class.
   */
  data class DailyStep(
    val __typename: String = "DailyStepSummary",
    val date: Date,
    val totalSteps: Int,
    val stepGoal: Int
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, date)
        writer.writeInt(RESPONSE_FIELDS[2], totalSteps)
        writer.writeInt(RESPONSE_FIELDS[3], stepGoal)
      }
    }

    companion object {
      /**
       * Every entry passes false as its nullable flag, which matches the !! on each read in
       * invoke.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("date", "date", null, false, CustomType.DATETIME, null),
        ResponseField.forInt("totalSteps", "totalSteps", null, false, null),
        ResponseField.forInt("stepGoal", "stepGoal", null, false, null)
      )

      /**
       * If the response lacks any field, the !! throws instead of building a partly filled entry.
       */
      operator fun invoke(responseReader: ResponseReader): DailyStep = responseReader.run {
        DailyStep(
          __typename = readString(DailyStep.RESPONSE_FIELDS[0])!!,
          date = readCustomType<Date>(DailyStep.RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
          totalSteps = readInt(DailyStep.RESPONSE_FIELDS[2])!!,
          stepGoal = readInt(DailyStep.RESPONSE_FIELDS[3])!!
        )
      }

      fun Mapper(): ResponseFieldMapper<DailyStep> = ResponseFieldMapper { invoke(it) }
    }
  }
  companion object {
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forCustomType("start", "start", null, false, CustomType.DATETIME, null),
      ResponseField.forCustomType("end", "end", null, false, CustomType.DATETIME, null),
      ResponseField.forInt("totalSteps", "totalSteps", null, false, null),
      ResponseField.forInt("stepGoal", "stepGoal", null, false, null),
      ResponseField.forList("dailySteps", "dailySteps", null, false, null),
      ResponseField.forDouble("totalDistance", "totalDistance", null, false, null)
    )

    /**
     * This query text must match both field tables, because a field added here without a table
     * entry and property is never read.
     */
    val FRAGMENT_DEFINITION: String = "fragment ActivitySummaryDetails on ActivitySummary {\n  __typename\n  start\n  end\n  totalSteps\n  stepGoal\n  dailySteps {\n    __typename\n    date\n    totalSteps\n    stepGoal\n  }\n  totalDistance\n}"

    /**
     * readList calls the lambda once per element, and !!.map { it!! } turns List<DailyStep?> into
     * a non-null list. For example, if one of three entries is null, the whole read throws.
     */
    operator fun invoke(responseReader: ResponseReader): ActivitySummaryDetails = responseReader.run {
      ActivitySummaryDetails(
        __typename = readString(ActivitySummaryDetails.RESPONSE_FIELDS[0])!!,
        start = readCustomType<Date>(ActivitySummaryDetails.RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
        end = readCustomType<Date>(ActivitySummaryDetails.RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)!!,
        totalSteps = readInt(ActivitySummaryDetails.RESPONSE_FIELDS[3])!!,
        stepGoal = readInt(ActivitySummaryDetails.RESPONSE_FIELDS[4])!!,
        dailySteps = readList<DailyStep>(ActivitySummaryDetails.RESPONSE_FIELDS[5]) { reader ->
              reader.readObject<DailyStep> { reader ->
                        DailyStep(reader)
                    }
            }!!.map { it!! },
        totalDistance = readDouble(ActivitySummaryDetails.RESPONSE_FIELDS[6])!!
      )
    }

    /**
     * Wraps invoke so that Apollo can call it as a ResponseFieldMapper when it parses a response
     * containing this fragment.
     */
    fun Mapper(): ResponseFieldMapper<ActivitySummaryDetails> = ResponseFieldMapper { invoke(it) }
  }
}
