/*
 * Holds one day's activity summary from a GraphQL response and can write it back out. Reading goes
 * through each companion's invoke, which pulls fields by index from its own RESPONSE_FIELDS array.
 * Writing goes through marshaller, which uses the same indices. The outer summary handles its
 * hourly entries by calling HourlyStep's invoke or marshaller once per list item. Each field must
 * keep the same array index across the array, the reads and the writes.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarType
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.elbedor.fi.graphql.type.CustomType
import java.util.Date

data class DailyActivitySummaryDetails(
  val __typename: String = "ActivitySummary",
  val start: Date,
  val totalSteps: Int,
  val stepGoal: Int,
  val totalDistance: Double,
  val hourlySteps: List<HourlyStep>
) : GraphqlFragment {
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
    writer.writeString(RESPONSE_FIELDS[0], __typename)
    // The cast is needed because writeCustom accepts only a CustomTypeField, which carries the
    // DATETIME scalar type for the Date.
    writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, start)
    writer.writeInt(RESPONSE_FIELDS[2], totalSteps)
    writer.writeInt(RESPONSE_FIELDS[3], stepGoal)
    writer.writeDouble(RESPONSE_FIELDS[4], totalDistance)
    // The lambda writes nothing when handed null, but hourlySteps is non-null, so every element is
    // written.
    writer.writeList(RESPONSE_FIELDS[5], hourlySteps) { value: List<HourlyStep>?, listItemWriter:
        ResponseWriter.ListItemWriter ->
      if (value != null) {
        for (item in value) {
          // Each hour is written as a nested object using HourlyStep's own field array, not the
          // outer one.
          listItemWriter.writeObject(item.marshaller())
        }
      }
    }
  }

  data class HourlyStep(
    val __typename: String = "TimeBoundStepCount",
    val start: Date,
    val steps: Int,
    val percentActive: Double
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, start)
      writer.writeInt(RESPONSE_FIELDS[2], steps)
      writer.writeDouble(RESPONSE_FIELDS[3], percentActive)
    }

    companion object {
      /**
       * This private array shadows the outer one inside HourlyStep, so index 3 here is
       * percentActive, while in the outer array it is stepGoal.
       */
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("start", "start", null, false,
            CustomType.DATETIME as ScalarType, null),
        ResponseField.forInt("steps", "steps", null, false, null),
        ResponseField.forDouble("percentActive", "percentActive", null, false, null)
      )

      /**
       * Every field is required, so a missing or null value makes !! throw a NullPointerException
       * instead of returning a partial object.
       */
      operator fun invoke(reader: ResponseReader): HourlyStep {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!

        val start = reader.readCustomType<Date>(RESPONSE_FIELDS[1] as
            ResponseField.CustomTypeField)!!

        val steps = reader.readInt(RESPONSE_FIELDS[2])!!

        val percentActive = reader.readDouble(RESPONSE_FIELDS[3])!!

        return HourlyStep(
          __typename = __typename,
          start = start,
          steps = steps,
          percentActive = percentActive
        )
      }

      /**
       * Wraps invoke so that Apollo can use it wherever a ResponseFieldMapper is expected.
       */
      fun Mapper(): ResponseFieldMapper<HourlyStep> = ResponseFieldMapper { reader ->
        HourlyStep(reader)
      }
    }
  }

  companion object {
    /**
     * The selection lists the same fields in the same order as RESPONSE_FIELDS, including the
     * nested hourlySteps fields.
     */
    val FRAGMENT_DEFINITION: String =
        "fragment DailyActivitySummaryDetails on ActivitySummary {\n  __typename\n  start\n  totalSteps\n  stepGoal\n  totalDistance\n  hourlySteps {\n    __typename\n    start\n    steps\n    percentActive\n  }\n}"

    private val RESPONSE_FIELDS = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forCustomType("start", "start", null, false, CustomType.DATETIME as ScalarType,
          null),
      ResponseField.forInt("totalSteps", "totalSteps", null, false, null),
      ResponseField.forInt("stepGoal", "stepGoal", null, false, null),
      ResponseField.forDouble("totalDistance", "totalDistance", null, false, null),
      ResponseField.forList("hourlySteps", "hourlySteps", null, false, null)
    )

    operator fun invoke(reader: ResponseReader): DailyActivitySummaryDetails {
      val __typename = reader.readString(RESPONSE_FIELDS[0])!!

      val start = reader.readCustomType<Date>(RESPONSE_FIELDS[1] as
          ResponseField.CustomTypeField)!!

      val totalSteps = reader.readInt(RESPONSE_FIELDS[2])!!

      val stepGoal = reader.readInt(RESPONSE_FIELDS[3])!!

      val totalDistance = reader.readDouble(RESPONSE_FIELDS[4])!!

      // The outer !! rejects a missing list, and map { it!! } rejects any null entry, so a list
      // such as [hour, null] throws. An empty list yields an empty hourlySteps.
      val hourlySteps = reader.readList<HourlyStep>(RESPONSE_FIELDS[5]) {
        it.readObject<HourlyStep> {
          HourlyStep.invoke(it)
        }
      }!!.map { it!! }

      return DailyActivitySummaryDetails(
        __typename = __typename,
        start = start,
        totalSteps = totalSteps,
        stepGoal = stepGoal,
        totalDistance = totalDistance,
        hourlySteps = hourlySteps
      )
    }

    /**
     * Same adapter role as HourlyStep.Mapper, but for the whole summary.
     */
    fun Mapper(): ResponseFieldMapper<DailyActivitySummaryDetails> = ResponseFieldMapper { reader ->
      DailyActivitySummaryDetails(reader)
    }
  }
}
