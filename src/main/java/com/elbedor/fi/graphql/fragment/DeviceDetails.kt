/*
 * Converts one GraphQL Device selection between Apollo's ResponseReader/ResponseWriter and an
 * immutable Kotlin value. The companion's invoke reads every field at the indices listed in
 * RESPONSE_FIELDS and builds DeviceDetails, and marshaller writes the same values back at the same
 * indices. Each object-valued field becomes a nested class holding its __typename and a Fragments
 * holder. That holder hands reading and writing to a separate detail fragment type, either
 * OperationParamsDetails, ConnectionStateDetails or LedColorDetails. FRAGMENT_DEFINITION is the
 * query text whose selections line up with RESPONSE_FIELDS, so the query, the descriptors, invoke
 * and marshaller must change together.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.elbedor.fi.graphql.type.CustomType
import com.elbedor.fi.graphql.type.ModuleCapability
import com.google.gson.JsonObject

/**
 * Holds one Device as parsed from a response. subscriptionId is the only nullable property, so a
 * null anywhere else makes parsing fail instead of yielding a partly filled object.
 */
data class DeviceDetails(
  val __typename: String = "Device",
  val id: String,
  val moduleId: String,
  val info: JsonObject,
  val subscriptionId: String?,
  val hasActiveSubscription: Boolean,
  val hasSubscriptionOverride: Boolean,
  val operationParams: OperationParams,
  val lastConnectionState: LastConnectionState,
  val ledColor: LedColor,
  val availableLedColors: List<AvailableLedColor>,
  val capabilities: List<ModuleCapability>
) : GraphqlFragment {
  /**
   * Writes each property under the ResponseField at the matching index. A value written at the
   * wrong index ends up under the wrong response name, because that name comes from the descriptor
   * and not from the property.
   */
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer: ResponseWriter ->
    writer.writeString(RESPONSE_FIELDS[0], __typename)
    // id and info are declared as custom scalars (ID and JSON). The cast to CustomTypeField lets
    // writeCustom pick the scalar adapter registered for that type.
    writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
    writer.writeString(RESPONSE_FIELDS[2], moduleId)
    writer.writeCustom(RESPONSE_FIELDS[3] as ResponseField.CustomTypeField, info)
    writer.writeString(RESPONSE_FIELDS[4], subscriptionId)
    writer.writeBoolean(RESPONSE_FIELDS[5], hasActiveSubscription)
    writer.writeBoolean(RESPONSE_FIELDS[6], hasSubscriptionOverride)
    // A nested object is written through its own marshaller, which emits its __typename and then
    // the embedded fragment's fields into that same object.
    writer.writeObject(RESPONSE_FIELDS[7], operationParams.marshaller())
    writer.writeObject(RESPONSE_FIELDS[8], lastConnectionState.marshaller())
    writer.writeObject(RESPONSE_FIELDS[9], ledColor.marshaller())
    // The lambda receives the list passed in and writes each entry as an object through the
    // entry's own marshaller.
    writer.writeList(RESPONSE_FIELDS[10], availableLedColors) { value, listItemWriter ->
      value?.forEach { listItemWriter.writeObject(it.marshaller()) }
    }
    // Capabilities are written by their rawValue string, which is the form that safeValueOf reads
    // back in invoke.
    writer.writeList(RESPONSE_FIELDS[11], capabilities) { value, listItemWriter ->
      value?.forEach { listItemWriter.writeString(it.rawValue) }
    }
  }

  companion object {
    /**
     * trimMargin strips each line up to and including its leading '|', so the stored text is the
     * fragment with its own indentation only. The spreads inside it refer to three other
     * fragments, and GraphQL requires their definitions to appear in the same request document.
     */
    val FRAGMENT_DEFINITION: String = """
        |fragment DeviceDetails on Device {
        |  __typename
        |  id
        |  moduleId
        |  info
        |  subscriptionId
        |  hasActiveSubscription
        |  hasSubscriptionOverride
        |  operationParams {
        |    __typename
        |    ...OperationParamsDetails
        |  }
        |  lastConnectionState(ignoreOffline: true) {
        |    __typename
        |    ...ConnectionStateDetails
        |  }
        |  ledColor {
        |    __typename
        |    ...LedColorDetails
        |  }
        |  availableLedColors {
        |    __typename
        |    ...LedColorDetails
        |  }
        |  capabilities
        |}
        """.trimMargin()

    /**
     * Descriptors in read and write order. The fourth argument of the forString, forBoolean,
     * forObject and forList calls (the fifth for forCustomType) is the optional flag, and only
     * subscriptionId has it set to true. lastConnectionState carries the ignoreOffline argument so
     * that it matches the query text.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forString("moduleId", "moduleId", null, false, null),
        ResponseField.forCustomType("info", "info", null, false, CustomType.JSON, null),
        ResponseField.forString("subscriptionId", "subscriptionId", null, true, null),
        ResponseField.forBoolean("hasActiveSubscription", "hasActiveSubscription", null, false,
            null),
        ResponseField.forBoolean("hasSubscriptionOverride", "hasSubscriptionOverride", null, false,
            null),
        ResponseField.forObject("operationParams", "operationParams", null, false, null),
        ResponseField.forObject("lastConnectionState", "lastConnectionState", mapOf<String,
            Any>("ignoreOffline" to "true"), false, null),
        ResponseField.forObject("ledColor", "ledColor", null, false, null),
        ResponseField.forList("availableLedColors", "availableLedColors", null, false, null),
        ResponseField.forList("capabilities", "capabilities", null, false, null)
    )

    /**
     * Reads the fields in RESPONSE_FIELDS order. Each non-nullable field is unwrapped with !!, so
     * a response whose moduleId is null throws NullPointerException and the whole Device is lost,
     * not just that field.
     */
    operator fun invoke(reader: ResponseReader): DeviceDetails {
      val __typename = reader.readString(RESPONSE_FIELDS[0])!!
      // readCustomType converts the raw value with the adapter registered for CustomType.ID. info
      // relies on the JSON adapter producing a Gson JsonObject.
      val id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
      val moduleId = reader.readString(RESPONSE_FIELDS[2])!!
      val info = reader.readCustomType<JsonObject>(RESPONSE_FIELDS[3] as ResponseField.CustomTypeField)!!
      val subscriptionId = reader.readString(RESPONSE_FIELDS[4])
      val hasActiveSubscription = reader.readBoolean(RESPONSE_FIELDS[5])!!
      val hasSubscriptionOverride = reader.readBoolean(RESPONSE_FIELDS[6])!!
      // The lambda's reader parameter shadows the outer one and reads only inside the nested
      // operationParams object.
      val operationParams = reader.readObject<OperationParams>(RESPONSE_FIELDS[7]) { reader ->
          OperationParams.invoke(reader)
      }!!
      val lastConnectionState = reader.readObject<LastConnectionState>(RESPONSE_FIELDS[8]) { reader
          -> LastConnectionState.invoke(reader) }!!
      val ledColor = reader.readObject<LedColor>(RESPONSE_FIELDS[9]) { reader -> LedColor.invoke(reader) }!!
      // Both the list and its entries must be non-null. The trailing !! rejects a null list, and
      // map { it!! } rejects any null entry, which turns List<T?> into List<T>.
      val availableLedColors = reader.readList<AvailableLedColor>(RESPONSE_FIELDS[10]) {
          listItemReader ->
        listItemReader.readObject<AvailableLedColor> { reader -> AvailableLedColor.invoke(reader) }
      }!!.map { it!! }
      // Each raw string is turned into a ModuleCapability by safeValueOf. Any null entry that
      // comes out of this lambda is rejected by the following map { it!! }.
      val capabilities = reader.readList<ModuleCapability>(RESPONSE_FIELDS[11]) { listItemReader ->
        ModuleCapability.safeValueOf(listItemReader.readString())
      }!!.map { it!! }
      return DeviceDetails(
          __typename = __typename,
	        id = id,
	        moduleId = moduleId,
	        info = info,
	        subscriptionId = subscriptionId,
	        hasActiveSubscription = hasActiveSubscription,
	        hasSubscriptionOverride = hasSubscriptionOverride,
	        operationParams = operationParams,
	        lastConnectionState = lastConnectionState,
	        ledColor = ledColor,
	        availableLedColors = availableLedColors,
	        capabilities = capabilities)
    }

    /**
     * Wraps invoke as a ResponseFieldMapper for Apollo calls that take a mapper object instead of
     * a function.
     */
    fun Mapper(): ResponseFieldMapper<DeviceDetails> = ResponseFieldMapper { reader -> invoke(reader)
        }
  }

  /**
   * Wrapper for operationParams. It stores the __typename reported for that object together with
   * the fragment data read from the same object.
   */
  data class OperationParams(
    val __typename: String = "OperationParams",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The fragment's fields go straight into this object's writer rather than into a child
      // object, matching how the spread is written in the query text.
      fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * Reads __typename first and then passes the same reader to Fragments, so the fragment reads
       * its fields at this object's level.
       */
      operator fun invoke(reader: ResponseReader): OperationParams {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments.invoke(reader)
        return OperationParams(
            __typename = __typename,
	          fragments = fragments)
      }

      fun Mapper(): ResponseFieldMapper<OperationParams> = ResponseFieldMapper { reader ->
          invoke(reader) }
    }

    data class Fragments(
      val operationParamsDetails: OperationParamsDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(operationParamsDetails.marshaller())
      }

      companion object {
        /**
         * A single fragment descriptor under the __typename key, which readFragment receives when
         * it reads OperationParamsDetails from the current object.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          // The !! means that if readFragment returns null, parsing of the enclosing Device stops
          // with an exception.
          val operationParamsDetails = reader.readFragment<OperationParamsDetails>(RESPONSE_FIELDS[0]) { reader ->
              OperationParamsDetails.invoke(reader) }!!
          return Fragments(
              operationParamsDetails = operationParamsDetails)
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { reader -> invoke(reader)
            }
      }
    }
  }

  /**
   * Same shape as OperationParams, applied to lastConnectionState. The default __typename is
   * ConnectionState.
   */
  data class LastConnectionState(
    val __typename: String = "ConnectionState",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * Reads in the same order as OperationParams.invoke: __typename first, then the
       * ConnectionStateDetails fragment from the same reader.
       */
      operator fun invoke(reader: ResponseReader): LastConnectionState {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments.invoke(reader)
        return LastConnectionState(
            __typename = __typename,
	          fragments = fragments)
      }

      fun Mapper(): ResponseFieldMapper<LastConnectionState> = ResponseFieldMapper { reader ->
          invoke(reader) }
    }

    data class Fragments(
      val connectionStateDetails: ConnectionStateDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(connectionStateDetails.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          // The !! means that if readFragment returns null for ConnectionStateDetails, the whole
          // Device parse fails.
          val connectionStateDetails = reader.readFragment<ConnectionStateDetails>(RESPONSE_FIELDS[0]) { reader ->
              ConnectionStateDetails.invoke(reader) }!!
          return Fragments(
              connectionStateDetails = connectionStateDetails)
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { reader -> invoke(reader)
            }
      }
    }
  }

  /**
   * Wraps the single ledColor object, with LedColorDetails carrying its fields.
   */
  data class LedColor(
    val __typename: String = "LedColor",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * Reads __typename and then the LedColorDetails fragment at the same object level.
       */
      operator fun invoke(reader: ResponseReader): LedColor {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments.invoke(reader)
        return LedColor(
            __typename = __typename,
	          fragments = fragments)
      }

      fun Mapper(): ResponseFieldMapper<LedColor> = ResponseFieldMapper { reader -> invoke(reader) }
    }

    data class Fragments(
      val ledColorDetails: LedColorDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(ledColorDetails.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          val ledColorDetails = reader.readFragment<LedColorDetails>(RESPONSE_FIELDS[0]) { reader ->
              LedColorDetails.invoke(reader) }!!
          return Fragments(
              ledColorDetails = ledColorDetails)
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { reader -> invoke(reader)
            }
      }
    }
  }

  /**
   * Has the same structure and default __typename as LedColor but is a distinct class. An
   * AvailableLedColor therefore cannot be assigned to ledColor, or the reverse, without building a
   * new wrapper from its LedColorDetails.
   */
  data class AvailableLedColor(
    val __typename: String = "LedColor",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * Called once per list entry from the readList lambda in DeviceDetails.invoke, each time
       * with a reader scoped to that entry.
       */
      operator fun invoke(reader: ResponseReader): AvailableLedColor {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments.invoke(reader)
        return AvailableLedColor(
            __typename = __typename,
	          fragments = fragments)
      }

      fun Mapper(): ResponseFieldMapper<AvailableLedColor> = ResponseFieldMapper { reader ->
          invoke(reader) }
    }

    data class Fragments(
      val ledColorDetails: LedColorDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(ledColorDetails.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          // A null result from readFragment for any single entry makes the whole
          // availableLedColors list, and with it the Device, fail to parse.
          val ledColorDetails = reader.readFragment<LedColorDetails>(RESPONSE_FIELDS[0]) { reader ->
              LedColorDetails.invoke(reader) }!!
          return Fragments(
              ledColorDetails = ledColorDetails)
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { reader -> invoke(reader)
            }
      }
    }
  }
}
