/*
 * Maps one GraphQL ConnectionState object between Apollo's response reader and writer and the
 * Kotlin data classes, following the query text in FRAGMENT_DEFINITION. Parsing starts at the
 * outer companion invoke. It reads __typename and the DATETIME date, then offers the same object
 * to five type-conditioned fragment reads. Each variant's own invoke reads __typename and date
 * again, plus its own field, from that object, and nested objects go through User or ChargingBase.
 * Writing runs the other way through the marshaller chain, and each class's private
 * RESPONSE_FIELDS indices are shared by its read and write code.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.elbedor.fi.graphql.type.CustomType
import java.util.Date

/**
 * Holds the common fields plus one nullable slot per concrete connection type. Each type condition
 * names a different type, so a single __typename can fill at most one slot while parsing.
 */
data class ConnectionStateDetails(
  val __typename: String = "ConnectionState",
  val date: Date,
  val asConnectedToUser: AsConnectedToUser?,
  val asConnectedToBase: AsConnectedToBase?,
  val asConnectedToCellular: AsConnectedToCellular?,
  val asConnectedToWifi: AsConnectedToWifi?,
  val asUnknownConnectivity: AsUnknownConnectivity?
) : GraphqlFragment {
  /**
   * Writes typename and date under the outer keys, then passes each variant's marshaller to
   * writeFragment. An absent variant passes null through the safe call. The present variant writes
   * __typename and date again under the same keys, plus its own field.
   */
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
    writer.writeString(RESPONSE_FIELDS[0], __typename)
    // The cast holds only because index 1 is built with forCustomType. Reordering RESPONSE_FIELDS
    // would make this and the matching read fail with ClassCastException at runtime.
    writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, date)
    writer.writeFragment(asConnectedToUser?.marshaller())
    writer.writeFragment(asConnectedToBase?.marshaller())
    writer.writeFragment(asConnectedToCellular?.marshaller())
    writer.writeFragment(asConnectedToWifi?.marshaller())
    writer.writeFragment(asUnknownConnectivity?.marshaller())
  }

  /**
   * Common supertype of the five As variants, so any filled slot can be written through its
   * marshaller without knowing which one it is.
   */
  interface ConnectionStateDetailConnectionState {
    fun marshaller(): ResponseFieldMarshaller
  }

  /**
   * Nested user object of a ConnectedToUser state. Its only direct field is __typename, and
   * everything else comes through Fragments via UserDetails.
   */
  data class User(
    val __typename: String = "User",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // Fragments writes into this same writer rather than a nested object, mirroring how
      // Fragments(reader) reads from the user's own reader.
      fragments.marshaller().marshal(writer)
    }

    /**
     * Groups the named fragment spreads selected on the user, which here is only UserDetails.
     */
    data class Fragments(
      val userDetails: UserDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(userDetails.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * The fragment field has no conditions, so this same reader is handed to UserDetails. The
         * !! throws NullPointerException if the reader yields null.
         */
        operator fun invoke(reader: ResponseReader): Fragments = Fragments(
          userDetails = reader.readFragment(RESPONSE_FIELDS[0], { UserDetails(it) })!!
        )

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { Fragments(it) }
      }
    }

    companion object {
      /**
       * Both entries are identical, and User reads and writes only index 0.
       */
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * Reads __typename, then builds Fragments from the same reader. A missing or null __typename
       * fails at the !! before any fragment is read.
       */
      operator fun invoke(reader: ResponseReader): User = User(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        fragments = Fragments(reader)
      )

      fun Mapper(): ResponseFieldMapper<User> = ResponseFieldMapper { User(it) }
    }
  }

  /**
   * Variant filled when __typename is ConnectedToUser. It reads date from the same object as the
   * outer fragment, so both hold the same value after parsing.
   */
  data class AsConnectedToUser(
    val __typename: String = "ConnectedToUser",
    val date: Date,
    val user: User
  ) : ConnectionStateDetailConnectionState {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, date)
      // writeObject nests the user's fields under the user key, whereas the Fragments marshaller
      // writes flat into its writer.
      writer.writeObject(RESPONSE_FIELDS[2], user.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("date", "date", null, false, CustomType.DATETIME, null),
        ResponseField.forObject("user", "user", null, false, null)
      )

      /**
       * All three fields are non-optional. A null __typename, date or user ends in
       * NullPointerException at the !! rather than a null property.
       */
      operator fun invoke(reader: ResponseReader): AsConnectedToUser = AsConnectedToUser(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        date = reader.readCustomType<Date>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
        user = reader.readObject(RESPONSE_FIELDS[2], { User(it) })!!
      )

      fun Mapper(): ResponseFieldMapper<AsConnectedToUser> = ResponseFieldMapper { AsConnectedToUser(it) }
    }
  }

  /**
   * The base a ConnectedToBase state points to, selecting only its typename and ID.
   */
  data class ChargingBase(
    val __typename: String = "ChargingBase",
    val id: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // id stays a plain String, yet it is written through the CustomType.ID field, matching the
      // readCustomType<String> call in invoke.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null)
      )

      operator fun invoke(reader: ResponseReader): ChargingBase = ChargingBase(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
      )

      fun Mapper(): ResponseFieldMapper<ChargingBase> = ResponseFieldMapper { ChargingBase(it) }
    }
  }

  data class AsConnectedToBase(
    val __typename: String = "ConnectedToBase",
    val date: Date,
    val chargingBase: ChargingBase
  ) : ConnectionStateDetailConnectionState {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, date)
      writer.writeObject(RESPONSE_FIELDS[2], chargingBase.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("date", "date", null, false, CustomType.DATETIME, null),
        ResponseField.forObject("chargingBase", "chargingBase", null, false, null)
      )

      /**
       * chargingBase is read as a nested object through ChargingBase's own invoke. Like date, it
       * must be present or the !! throws.
       */
      operator fun invoke(reader: ResponseReader): AsConnectedToBase = AsConnectedToBase(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        date = reader.readCustomType<Date>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
        chargingBase = reader.readObject(RESPONSE_FIELDS[2], { ChargingBase(it) })!!
      )

      fun Mapper(): ResponseFieldMapper<AsConnectedToBase> = ResponseFieldMapper { AsConnectedToBase(it) }
    }
  }

  /**
   * signalStrengthPercent is nullable. Its field is built with optional true, invoke reads it
   * without !!, and writeInt passes null through. No range check is applied, so a value such as
   * 140 is stored as it arrives.
   */
  data class AsConnectedToCellular(
    val __typename: String = "ConnectedToCellular",
    val date: Date,
    val signalStrengthPercent: Int?
  ) : ConnectionStateDetailConnectionState {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, date)
      writer.writeInt(RESPONSE_FIELDS[2], signalStrengthPercent)
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("date", "date", null, false, CustomType.DATETIME, null),
        ResponseField.forInt("signalStrengthPercent", "signalStrengthPercent", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): AsConnectedToCellular = AsConnectedToCellular(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        date = reader.readCustomType<Date>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
        signalStrengthPercent = reader.readInt(RESPONSE_FIELDS[2])
      )

      fun Mapper(): ResponseFieldMapper<AsConnectedToCellular> = ResponseFieldMapper {
        AsConnectedToCellular(it)
      }
    }
  }

  /**
   * Unlike the cellular and unknown variants, ssid is required: invoke asserts it with !!, so a
   * null SSID aborts parsing of the whole fragment.
   */
  data class AsConnectedToWifi(
    val __typename: String = "ConnectedToWifi",
    val date: Date,
    val ssid: String
  ) : ConnectionStateDetailConnectionState {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, date)
      writer.writeString(RESPONSE_FIELDS[2], ssid)
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("date", "date", null, false, CustomType.DATETIME, null),
        ResponseField.forString("ssid", "ssid", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): AsConnectedToWifi = AsConnectedToWifi(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        date = reader.readCustomType<Date>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
        ssid = reader.readString(RESPONSE_FIELDS[2])!!
      )

      fun Mapper(): ResponseFieldMapper<AsConnectedToWifi> = ResponseFieldMapper { AsConnectedToWifi(it) }
    }
  }

  /**
   * unknownConnectivity is optional and read without !!. True, false and null all survive a read
   * followed by a write unchanged.
   */
  data class AsUnknownConnectivity(
    val __typename: String = "UnknownConnectivity",
    val date: Date,
    val unknownConnectivity: Boolean?
  ) : ConnectionStateDetailConnectionState {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, date)
      writer.writeBoolean(RESPONSE_FIELDS[2], unknownConnectivity)
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("date", "date", null, false, CustomType.DATETIME, null),
        ResponseField.forBoolean("unknownConnectivity", "unknownConnectivity", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): AsUnknownConnectivity = AsUnknownConnectivity(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        date = reader.readCustomType<Date>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
        unknownConnectivity = reader.readBoolean(RESPONSE_FIELDS[2])
      )

      fun Mapper(): ResponseFieldMapper<AsUnknownConnectivity> = ResponseFieldMapper {
        AsUnknownConnectivity(it)
      }
    }
  }

  companion object {
    /**
     * trimMargin strips each line up to and including its leading bar, leaving the fragment text.
     * Its selections must stay in step with the RESPONSE_FIELDS arrays and invoke functions, since
     * values are read by the response keys listed there.
     */
    val FRAGMENT_DEFINITION: String = """fragment ConnectionStateDetails on ConnectionState {
      |  __typename
      |  date
      |  ... on ConnectedToUser {
      |    user {
      |      __typename
      |      ...UserDetails
      |    }
      |  }
      |  ... on ConnectedToBase {
      |    chargingBase {
      |      __typename
      |      id
      |    }
      |  }
      |  ... on ConnectedToCellular {
      |    signalStrengthPercent
      |  }
      |  ... on ConnectedToWifi {
      |    ssid
      |  }
      |  ... on UnknownConnectivity {
      |    unknownConnectivity
      |  }
      |}""".trimMargin()

    /**
     * Entries 2 to 6 all use the key __typename with a type condition. The reader compares the
     * object's __typename with the condition's name and either runs the variant reader or returns
     * null. For example, __typename ConnectedToWifi matches only index 5, so only
     * asConnectedToWifi is filled.
     */
    private val RESPONSE_FIELDS = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forCustomType("date", "date", null, false, CustomType.DATETIME, null),
      ResponseField.forFragment(
        "__typename",
        "__typename",
        listOf(ResponseField.Condition.typeCondition(arrayOf("ConnectedToUser")))
      ),
      ResponseField.forFragment(
        "__typename",
        "__typename",
        listOf(ResponseField.Condition.typeCondition(arrayOf("ConnectedToBase")))
      ),
      ResponseField.forFragment(
        "__typename",
        "__typename",
        listOf(ResponseField.Condition.typeCondition(arrayOf("ConnectedToCellular")))
      ),
      ResponseField.forFragment(
        "__typename",
        "__typename",
        listOf(ResponseField.Condition.typeCondition(arrayOf("ConnectedToWifi")))
      ),
      ResponseField.forFragment(
        "__typename",
        "__typename",
        listOf(ResponseField.Condition.typeCondition(arrayOf("UnknownConnectivity")))
      )
    )

    /**
     * Reads the shared fields first, then tries each variant in turn on the same reader. The
     * variant reads carry no !!, so non-matching ones stay null, while a missing __typename or
     * date throws.
     */
    operator fun invoke(reader: ResponseReader): ConnectionStateDetails = ConnectionStateDetails(
      __typename = reader.readString(RESPONSE_FIELDS[0])!!,
      date = reader.readCustomType<Date>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
      asConnectedToUser = reader.readFragment(RESPONSE_FIELDS[2], { AsConnectedToUser(it) }),
      asConnectedToBase = reader.readFragment(RESPONSE_FIELDS[3], { AsConnectedToBase(it) }),
      asConnectedToCellular = reader.readFragment(RESPONSE_FIELDS[4], { AsConnectedToCellular(it)
          }),
      asConnectedToWifi = reader.readFragment(RESPONSE_FIELDS[5], { AsConnectedToWifi(it) }),
      asUnknownConnectivity = reader.readFragment(RESPONSE_FIELDS[6], { AsUnknownConnectivity(it)
          })
    )

    /**
     * Wraps invoke as a ResponseFieldMapper so Apollo can build this fragment from a response
     * reader. The nested Mapper functions follow the same pattern for their own classes.
     */
    fun Mapper(): ResponseFieldMapper<ConnectionStateDetails> = ResponseFieldMapper { ConnectionStateDetails(it) }
  }
}
