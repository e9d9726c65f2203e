/*
 * Maps a step-count distribution (average, bucket size and a list of buckets) between a GraphQL
 * response and a Kotlin data class. Reading goes through the companion invoke operators, which
 * read fields by position in each class's RESPONSE_FIELDS table. Writing goes through marshaller,
 * which walks the same table. Each bucket is written and read through the nested Bucket class's
 * own marshaller and invoke.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader

data class StepCountDistributionResult(
  val __typename: String = "StepCountDistribution",
  val averageStepCount: Int,
  val buckets: List<Bucket>,
  val bucketSize: Int
) : GraphqlFragment {
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
    writer.writeString(RESPONSE_FIELDS[0], __typename)
    writer.writeInt(RESPONSE_FIELDS[1], averageStepCount)
    // Each bucket writes itself through its own marshaller and field table; a null list reaches
    // the lambda as null, and the safe call then writes no items.
    writer.writeList(RESPONSE_FIELDS[2], buckets) { value, listItemWriter ->
         value?.forEach { value ->
          listItemWriter.writeObject(value.marshaller())}
         }
    writer.writeInt(RESPONSE_FIELDS[3], bucketSize)  }

  data class Bucket(
    val __typename: String = "StepCountDistributionBucket",
    val steps: Int,
    val percentage: Double,
    val percentile: Int
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeInt(RESPONSE_FIELDS[1], steps)
      writer.writeDouble(RESPONSE_FIELDS[2], percentage)
      writer.writeInt(RESPONSE_FIELDS[3], percentile)    }

    companion object {
      /**
       * Kept apart from the outer table; indices 0 to 3 must match the order used by marshaller
       * and invoke, or values land in the wrong fields.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
         ResponseField.forString("__typename", "__typename", null, false, null),
         ResponseField.forInt("steps", "steps", null, false, null),
         ResponseField.forDouble("percentage", "percentage", null, false, null),
         ResponseField.forInt("percentile", "percentile", null, false, null)       )
      operator fun invoke(reader: ResponseReader): StepCountDistributionResult.Bucket = reader.run {
        // Every field is declared non-null, so a missing or null value throws NullPointerException
        // here rather than falling back to a default.
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val steps = readInt(RESPONSE_FIELDS[1])!!
        val percentage = readDouble(RESPONSE_FIELDS[2])!!
        val percentile = readInt(RESPONSE_FIELDS[3])!!
        Bucket(__typename, steps, percentage, percentile)
      }

      fun Mapper(): ResponseFieldMapper<Bucket> = ResponseFieldMapper { invoke(it) }
    }
  }

  companion object {
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
       ResponseField.forString("__typename", "__typename", null, false, null),
       ResponseField.forInt("averageStepCount", "averageStepCount", null, false, null),
       ResponseField.forList("buckets", "buckets", null, false, null),
       ResponseField.forInt("bucketSize", "bucketSize", null, false, null)     )
    
    /**
     * Names the same fields, nested the same way, as the two RESPONSE_FIELDS tables expect to
     * read.
     */
    val FRAGMENT_DEFINITION: String = """fragment StepCountDistributionResult on StepCountDistribution {
  __typename
  averageStepCount
  buckets {
    __typename
    steps
    percentage
    percentile
  }
  bucketSize
}"""
    operator fun invoke(reader: ResponseReader): StepCountDistributionResult = reader.run {
      val __typename = readString(RESPONSE_FIELDS[0])!!
      val averageStepCount = readInt(RESPONSE_FIELDS[1])!!
      // Each element is read as a nested object through Bucket.invoke; a null list or a null
      // element throws through the double-bang operators.
      val buckets = readList<Bucket>(RESPONSE_FIELDS[2]) { listItemReader ->
        listItemReader.readObject<Bucket> { Bucket(it) }
      }!!.map { it!! }
      val bucketSize = readInt(RESPONSE_FIELDS[3])!!
      StepCountDistributionResult(__typename, averageStepCount, buckets, bucketSize)
    }
    
    /**
     * Wraps invoke as a ResponseFieldMapper for callers that take that interface.
     */
    fun Mapper(): ResponseFieldMapper<StepCountDistributionResult> = ResponseFieldMapper { invoke(it) }
  }
}
