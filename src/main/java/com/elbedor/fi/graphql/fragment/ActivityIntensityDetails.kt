/*
 * Holds an ActivityIntensity fragment's typename, date and intensity value. The companion's invoke
 * and Mapper build it from a response reader, and marshaller writes the three fields back; both
 * look up fields in RESPONSE_FIELDS by index.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.type.CustomType

import java.util.Date

data class ActivityIntensityDetails(
  val __typename: String = "ActivityIntensity",
  val date: Date,
  val intensity: Int
) : GraphqlFragment {
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
    it.writeString(RESPONSE_FIELDS[0], __typename)
    // The cast is needed because the array is typed as plain ResponseField; index 1 was built with
    // forCustomType, so it holds a CustomTypeField.
    it.writeCustom(RESPONSE_FIELDS[1] as
        ResponseField.CustomTypeField, date)
    it.writeInt(RESPONSE_FIELDS[2], intensity)
  }

  companion object {
    val FRAGMENT_DEFINITION: String = "fragment ActivityIntensityDetails on ActivityIntensity {\n" +
        "  __typename\n" +
        "  date\n" +
        "  intensity\n" +
        "}"

    /**
     * Index 1 is declared as the DATETIME custom scalar, so the date goes through the reader's or
     * writer's handling of that type rather than a plain string.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forString("__typename",
        "__typename", null, false, null), ResponseField.forCustomType("date", "date", null, false,
        CustomType.DATETIME, null), ResponseField.forInt("intensity", "intensity", null, false,
        null))

    /**
     * The custom value is cast to Date; any null read makes !! throw NullPointerException.
     */
    @JvmStatic
    operator fun invoke(reader: ResponseReader): ActivityIntensityDetails =
        ActivityIntensityDetails(reader.readString(RESPONSE_FIELDS[0])!!,
        reader.readCustomType<Date>(RESPONSE_FIELDS[1] as
        ResponseField.CustomTypeField)!!, reader.readInt(RESPONSE_FIELDS[2])!!)

    fun Mapper(): ResponseFieldMapper<ActivityIntensityDetails> =
        ResponseFieldMapper.invoke<ActivityIntensityDetails> {
      invoke(it)
    }
  }
}
