/*
 * Reads a DeviceDiagnostics GraphQL fragment response into typed Kotlin values and writes it back
 * out. Each companion `invoke` reads fields from a ResponseReader in the order given by its
 * RESPONSE_FIELDS. The matching marshaller writes the same fields to a ResponseWriter. Each
 * ConnectionRatio list item reads its __typename, then hands the same reader to Fragments, which
 * reads the DeviceConnectionRatioDetails fragment. The Mapper functions wrap `invoke` as
 * ResponseFieldMappers.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.elbedor.fi.graphql.type.DiagnosticStatus

data class DeviceDiagnosticDetails(
  val __typename: String = "DeviceDiagnostics",
  val overallSystemHealth: DiagnosticStatus,
  val connectionRatios: List<ConnectionRatio>
) : GraphqlFragment {
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
    writer.writeString(RESPONSE_FIELDS[0], __typename)
    // The enum is written as its rawValue string, mirroring `invoke`, which reads a string and
    // converts it with DiagnosticStatus.safeValueOf.
    writer.writeString(RESPONSE_FIELDS[1], overallSystemHealth.rawValue)
    writer.writeList(RESPONSE_FIELDS[2], connectionRatios) { value, listItemWriter ->
      	value?.forEach { value ->
      		listItemWriter.writeObject(value.marshaller())
      	}
    }
  }

  data class ConnectionRatio(
    val __typename: String = "DeviceConnectionRatio",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The fragment is written onto the same writer as __typename, so its fields sit at the same
      // level as the ConnectionRatio's fields.
      fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val deviceConnectionRatioDetails: DeviceConnectionRatioDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(deviceConnectionRatioDetails.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          // The `!!` throws if the reader returns no fragment, because the property is non-null.
          val deviceConnectionRatioDetails =
              reader.readFragment<DeviceConnectionRatioDetails>(RESPONSE_FIELDS[0]) { reader ->
              DeviceConnectionRatioDetails.invoke(reader)
          }!!
          return Fragments(
              deviceConnectionRatioDetails = deviceConnectionRatioDetails
          )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { responseReader ->
        	invoke(responseReader)
        }
      }
    }

    companion object {
      /**
       * The two entries are identical; only index 0 is read or written.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): ConnectionRatio {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // Fragments reads from the same reader after __typename, so the fragment's fields come
        // from this same response object.
        val fragments = Fragments.invoke(reader)
        return ConnectionRatio(
            __typename = __typename,
            fragments = fragments
        )
      }

      fun Mapper(): ResponseFieldMapper<ConnectionRatio> = ResponseFieldMapper { responseReader ->
      	invoke(responseReader)
      }
    }
  }

  companion object {
    /**
     * The selection lists __typename, overallSystemHealth and connectionRatios, which are the
     * three fields RESPONSE_FIELDS describes at indices 0, 1 and 2.
     */
    val FRAGMENT_DEFINITION: String = """
    fragment DeviceDiagnosticDetails on DeviceDiagnostics {
      __typename
      overallSystemHealth
      connectionRatios {
        __typename
        ...DeviceConnectionRatioDetails
      }
    }
    """.trimIndent()

    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forEnum("overallSystemHealth", "overallSystemHealth", null, false, null),
      ResponseField.forList("connectionRatios", "connectionRatios", null, false, null)
    )

    operator fun invoke(reader: ResponseReader): DeviceDiagnosticDetails {
      val __typename = reader.readString(RESPONSE_FIELDS[0])!!
      // A missing value throws at `!!`; otherwise the raw string is converted by
      // DiagnosticStatus.safeValueOf.
      val overallSystemHealth = reader.readString(RESPONSE_FIELDS[1])!!.let {
        DiagnosticStatus.safeValueOf(it)
      }
      val connectionRatios = reader.readList<ConnectionRatio>(RESPONSE_FIELDS[2]) { listItemReader ->
        listItemReader.readObject<ConnectionRatio> { objectReader -> ConnectionRatio.invoke(objectReader) }
      }!!.map { it!! }
      return DeviceDiagnosticDetails(
          __typename = __typename,
          overallSystemHealth = overallSystemHealth,
          connectionRatios = connectionRatios
      )
    }

    fun Mapper(): ResponseFieldMapper<DeviceDiagnosticDetails> = ResponseFieldMapper { responseReader ->
    	invoke(responseReader)
    }
  }
}
