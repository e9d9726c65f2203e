/*
 * Converts a charging-base GraphQL fragment between Apollo response readers and writers and an
 * immutable Kotlin value. The companion `invoke` reads each field by its index in
 * `RESPONSE_FIELDS` and descends into `Position`, which reads its `Fragments` from that same
 * reader to get the coordinates. Each `marshaller` writes the same fields back in the same index
 * order, so indexes in the reader, the writer and the field array must stay aligned. Required
 * fields are forced with `!!`, so a missing non-null value throws during reading.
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
import com.elbedor.fi.graphql.type.DiagnosticStatus
import java.util.Date

/**
 * Only `position` and `networkName` are nullable here, matching the only two `RESPONSE_FIELDS`
 * entries whose optional flag is true.
 */
data class BaseDetails(
  val __typename: String = "ChargingBase",
  val id: String,
  val baseId: String,
  val name: String,
  val position: Position?,
  val infoLastUpdated: Date,
  val networkName: String?,
  val online: Boolean,
  val onlineQuality: DiagnosticStatus,
  val hasAccuratePosition: Boolean
) : GraphqlFragment {
  override fun marshaller(): ResponseFieldMarshaller {
    // The returned marshaller captures this instance and writes every field in index order 0 to 9
    // whenever Apollo invokes it.
    return ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The cast is needed because the array is typed as plain `ResponseField`, while
      // `writeCustom` needs the custom-type subtype that carries the scalar mapping.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeString(RESPONSE_FIELDS[2], baseId)
      writer.writeString(RESPONSE_FIELDS[3], name)
      // When `position` is null, a null marshaller is passed, so the object field is written as
      // null.
      writer.writeObject(RESPONSE_FIELDS[4], position?.marshaller())
      writer.writeCustom(RESPONSE_FIELDS[5] as ResponseField.CustomTypeField, infoLastUpdated)
      writer.writeString(RESPONSE_FIELDS[6], networkName)
      writer.writeBoolean(RESPONSE_FIELDS[7], online)
      // The enum is written by its raw string, and reading turns that string back into a value
      // through `safeValueOf`.
      writer.writeString(RESPONSE_FIELDS[8], onlineQuality.rawValue)
      writer.writeBoolean(RESPONSE_FIELDS[9], hasAccuratePosition)
    }
  }

  /**
   * Holds the `__typename` of the nested position object plus the data of the fragment spread
   * inside it.
   */
  data class Position(
    val __typename: String = "Position",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        // Fragments are written with the same writer as `__typename`, so the coordinate fields sit
        // at the position level rather than under a further nested object.
        fragments.marshaller().marshal(writer)
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Position = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // Fragments are built from this same reader, so their fields come from the current
        // position object.
        val fragments = Fragments(this)
        return Position(
          __typename = __typename!!,
          fragments = fragments
        )
      }

      fun Mapper(): ResponseFieldMapper<Position> {
        return ResponseFieldMapper { invoke(it) }
      }
    }

    data class Fragments(
      val positionCoordinates: PositionCoordinates
    ) {
      fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller { writer ->
          writer.writeFragment(positionCoordinates.marshaller())
        }
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments  = reader.run {
          // `!!` makes reading fail when the reader returns null for the coordinates fragment.
          val positionCoordinates = readFragment(RESPONSE_FIELDS[0]) { reader ->
            PositionCoordinates(reader)
          }!!
          return Fragments(
            positionCoordinates = positionCoordinates
          )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> {
          return ResponseFieldMapper { invoke(it) }
        }
      }
    }
  }

  companion object {
    /**
     * The query text sent for this fragment; its field order matches the indexes used in
     * `RESPONSE_FIELDS`.
     */
    val FRAGMENT_DEFINITION: String = "fragment BaseDetails on ChargingBase {\n" +
        "  __typename\n" +
        "  id\n" +
        "  baseId\n" +
        "  name\n" +
        "  position {\n" +
        "    __typename\n" +
        "    ...PositionCoordinates\n" +
        "  }\n" +
        "  infoLastUpdated\n" +
        "  networkName\n" +
        "  online\n" +
        "  onlineQuality\n" +
        "  hasAccuratePosition\n" +
        "}"

    /**
     * Position in this array is the key used by both `invoke` and `marshaller`, for example index
     * 5 is `infoLastUpdated` of type DATETIME.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
      ResponseField.forString("baseId", "baseId", null, false, null),
      ResponseField.forString("name", "name", null, false, null),
      ResponseField.forObject("position", "position", null, true, null),
      ResponseField.forCustomType("infoLastUpdated", "infoLastUpdated", null, false, CustomType.DATETIME, null),
      ResponseField.forString("networkName", "networkName", null, true, null),
      ResponseField.forBoolean("online", "online", null, false, null),
      ResponseField.forEnum("onlineQuality", "onlineQuality", null, false, null),
      ResponseField.forBoolean("hasAccuratePosition", "hasAccuratePosition", null, false, null)
    )

    operator fun invoke(reader: ResponseReader): BaseDetails = reader.run {
      val __typename = readString(RESPONSE_FIELDS[0])!!
      // The ID scalar is read as a `String` through its `CustomType.ID` mapping.
      val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
      val baseId = readString(RESPONSE_FIELDS[2])!!
      val name = readString(RESPONSE_FIELDS[3])!!
      val position = readObject(RESPONSE_FIELDS[4]) { reader ->
        Position(reader)
      }
      // The DATETIME scalar must decode to `java.util.Date`, or the typed read does not match this
      // property.
      val infoLastUpdated = readCustomType<Date>(RESPONSE_FIELDS[5] as ResponseField.CustomTypeField)!!
      val networkName = readString(RESPONSE_FIELDS[6])
      val online = readBoolean(RESPONSE_FIELDS[7])!!
      val onlineQuality = readString(RESPONSE_FIELDS[8])!!.let { DiagnosticStatus.safeValueOf(it) }
      val hasAccuratePosition = readBoolean(RESPONSE_FIELDS[9])!!
      return BaseDetails(
        __typename = __typename!!,
        id = id!!,
        baseId = baseId!!,
        name = name!!,
        position = position,
        infoLastUpdated = infoLastUpdated!!,
        networkName = networkName,
        online = online!!,
        onlineQuality = onlineQuality!!,
        hasAccuratePosition = hasAccuratePosition!!
      )
    }

    /**
     * Wraps `invoke` so Apollo can build a `BaseDetails` from any reader it hands over.
     */
    fun Mapper(): ResponseFieldMapper<BaseDetails> {
      return ResponseFieldMapper { invoke(it) }
    }
  }
}
