/*
 * Holds the ActivityGoal fragment's typename and target score. The companion's invoke and Mapper
 * build it from a response reader, and marshaller writes it back using the same field table.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader

data class ActivityGoalDetails(
  val __typename: String = "ActivityGoal",
  val targetScore: Int
) : GraphqlFragment {
  /**
   * Writes fields by index into RESPONSE_FIELDS, so the order here must match that array and the
   * reading order in invoke.
   */
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
    it.writeString(RESPONSE_FIELDS[0], __typename)
    it.writeInt(RESPONSE_FIELDS[1], targetScore)
  }

  companion object {
    val FRAGMENT_DEFINITION: String = "fragment ActivityGoalDetails on ActivityGoal {\n" +
        "  __typename\n" +
        "  targetScore\n" +
        "}"

    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forString("__typename",
        "__typename", null, false, null), ResponseField.forInt("targetScore", "targetScore", null,
        false, null))

    /**
     * Passes the typename read from the response in place of the default value; a null from either
     * read makes !! throw NullPointerException.
     */
    @JvmStatic
    operator fun invoke(reader: ResponseReader): ActivityGoalDetails =
        ActivityGoalDetails(reader.readString(RESPONSE_FIELDS[0])!!,
        reader.readInt(RESPONSE_FIELDS[1])!!)

    fun Mapper(): ResponseFieldMapper<ActivityGoalDetails> =
        ResponseFieldMapper.invoke<ActivityGoalDetails> {
      invoke(it)
    }
  }
}
