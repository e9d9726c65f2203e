/*
 * Converts the StrangerWalk GraphQL fragment between Apollo response readers and writers and an
 * immutable Kotlin value. The fragment carries a walk's id, distance, step and clap counts, and
 * whether it was clapped. invoke reads each field from RESPONSE_FIELDS by index and builds the
 * data class. marshaller writes the same fields back in the same order, and Mapper wraps invoke as
 * a ResponseFieldMapper. FRAGMENT_DEFINITION holds the query text whose selection set matches
 * those six fields.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.type.CustomType

data class StrangerWalk(
  val __typename: String = "StrangerWalk",
  val id: String,
  val distance: Double,
  val stepCount: Int,
  val clapCount: Int,
  val clapped: Boolean
) : GraphqlFragment {
  public override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
    writer.writeString(StrangerWalk.RESPONSE_FIELDS[0], __typename)
    // The array is typed as plain ResponseField, so the id entry must be cast to CustomTypeField
    // for writeCustom; it was built with forCustomType, so the cast holds.
    writer.writeCustom(StrangerWalk.RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
    writer.writeDouble(StrangerWalk.RESPONSE_FIELDS[2], distance)
    writer.writeInt(StrangerWalk.RESPONSE_FIELDS[3], stepCount)
    writer.writeInt(StrangerWalk.RESPONSE_FIELDS[4], clapCount)
    writer.writeBoolean(StrangerWalk.RESPONSE_FIELDS[5], clapped)
  }

  public companion object {
    /**
     * All six fields are declared non-null, which is why invoke asserts each read with !!; the
     * indices here are the ones both invoke and marshaller rely on.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null), 
      ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null), 
      ResponseField.forDouble("distance", "distance", null, false, null), 
      ResponseField.forInt("stepCount", "stepCount", null, false, null), 
      ResponseField.forInt("clapCount", "clapCount", null, false, null), 
      ResponseField.forBoolean("clapped", "clapped", null, false, null)
    )

    public val FRAGMENT_DEFINITION: String =
        "fragment StrangerWalk on StrangerWalk {\n  __typename\n  id\n  distance\n  stepCount\n  clapCount\n  clapped\n}"

    public operator fun invoke(reader: ResponseReader): StrangerWalk {
      val __typename = reader.readString(RESPONSE_FIELDS[0])!!
      // The ID custom type is read back as a String. A missing value throws NullPointerException
      // here, and the same holds for each read below.
      val id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
      val distance = reader.readDouble(RESPONSE_FIELDS[2])!!
      val stepCount = reader.readInt(RESPONSE_FIELDS[3])!!
      val clapCount = reader.readInt(RESPONSE_FIELDS[4])!!
      val clapped = reader.readBoolean(RESPONSE_FIELDS[5])!!
      return StrangerWalk(
        __typename = __typename,
        id = id,
        distance = distance,
        stepCount = stepCount,
        clapCount = clapCount,
        clapped = clapped
      )
    }

    public fun Mapper(): ResponseFieldMapper<StrangerWalk> = ResponseFieldMapper {
        invoke(it) }
  }
}
