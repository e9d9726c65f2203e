/*
 * Holds a position's latitude and longitude as read from a GraphQL response, and can write them
 * back out in the same shape. Reading and writing both index RESPONSE_FIELDS, so slot 0 is the
 * type name, slot 1 latitude and slot 2 longitude in both directions. The companion's invoke
 * builds an instance from a reader, and Mapper wraps invoke for Apollo.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader

data class PositionCoordinates(
  val __typename: String = "Position",
  val latitude: Double,
  val longitude: Double
) : GraphqlFragment {
  override fun marshaller(): ResponseFieldMarshaller {
    // The write order and indexes must match RESPONSE_FIELDS, which mirrors the field order in
    // FRAGMENT_DEFINITION.
    return ResponseFieldMarshaller {
      it.writeString(RESPONSE_FIELDS[0], __typename)
      it.writeDouble(RESPONSE_FIELDS[1], latitude)
      it.writeDouble(RESPONSE_FIELDS[2], longitude)
    }
  }

  companion object {
    val FRAGMENT_DEFINITION: String = """
        |fragment PositionCoordinates on Position {
        |  __typename
        |  latitude
        |  longitude
        |}
        """.trimMargin()

    /**
     * Each field is declared non-null by the false argument, which is why invoke asserts every
     * read with !!.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forDouble("latitude", "latitude", null, false, null),
        ResponseField.forDouble("longitude", "longitude", null, false, null)
        )

    operator fun invoke(reader: ResponseReader): PositionCoordinates {
      // A missing value here throws a NullPointerException rather than yielding a partial object.
      val __typename = reader.readString(RESPONSE_FIELDS[0])!!
      val latitude = reader.readDouble(RESPONSE_FIELDS[1])!!
      val longitude = reader.readDouble(RESPONSE_FIELDS[2])!!

      return PositionCoordinates(
          __typename = __typename,
          latitude = latitude,
          longitude = longitude
      )
    }

    /**
     * Each call returns a new mapper that only forwards its reader to invoke.
     */
    fun Mapper(): ResponseFieldMapper<PositionCoordinates> = ResponseFieldMapper { invoke(it) }
  }
}
