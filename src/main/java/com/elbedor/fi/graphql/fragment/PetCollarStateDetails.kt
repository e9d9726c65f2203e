/*
 * Converts a GraphQL fragment on PetCollarState between Apollo response readers and writers and
 * Kotlin data classes. The top-level invoke reads __typename and timestamp, then makes two
 * type-conditioned fragment reads that fill the NeedsReportsState or HasReportsState view. The
 * HasReportsState view reads two nested objects. Each one reads its own __typename and hands the
 * same reader to a Fragments holder, which reads a named fragment. Each marshaller writes fields
 * in the same order and at the same RESPONSE_FIELDS indexes that its invoke reads them.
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
 * Holds the fields shared by every PetCollarState plus two nullable subtype views, and a view is
 * meant to be filled only when the concrete type matches its condition.
 */
data class PetCollarStateDetails(
  val __typename: String = "PetCollarState",
  val timestamp: Date,
  val asNeedsReportsState: AsNeedsReportsState?,
  val asHasReportsState: AsHasReportsState?
) : GraphqlFragment {
  /**
   * Writes the shared fields and then each subtype view's fields through writeFragment. A view
   * that is absent passes null instead of a marshaller.
   */
  override fun marshaller(): ResponseFieldMarshaller {
    return ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The cast holds because index 1 is built with forCustomType, and writeCustom accepts only a
      // CustomTypeField.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, timestamp)
      writer.writeFragment(asNeedsReportsState?.marshaller())
      writer.writeFragment(asHasReportsState?.marshaller())
    }
  }

  /**
   * Common type for the two subtype views, so either one can supply a marshaller for the parent's
   * writeFragment calls.
   */
  interface PetCollarStateDetailPetCollarState {
    fun marshaller(): ResponseFieldMarshaller
  }

  /**
   * Repeats __typename and timestamp because the inline fragment reads them again from the same
   * response object as the parent.
   */
  data class AsNeedsReportsState(
    val __typename: String = "NeedsReportsState",
    val timestamp: Date,
    val needsCollar: Boolean,
    val needsReports: Boolean
  ) : PetCollarStateDetailPetCollarState {
    override fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
      		            writer.writeString(RESPONSE_FIELDS[0], __typename)
      		            writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, timestamp)
    			writer.writeBoolean(RESPONSE_FIELDS[2], needsCollar)
    			writer.writeBoolean(RESPONSE_FIELDS[3], needsReports)
      }
    }

    companion object {
      /**
       * Indexes 0 to 3 are used positionally by both marshaller and invoke, so reordering this
       * array breaks both sides.
       */
      private val RESPONSE_FIELDS = arrayOf(ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("timestamp", "timestamp", null, false, CustomType.DATETIME, null),
        ResponseField.forBoolean("needsCollar", "needsCollar", null, false, null),
        ResponseField.forBoolean("needsReports", "needsReports", null, false, null))

      /**
       * Every field is declared non-optional, and each !! throws a NullPointerException if the
       * reader returns null for that field.
       */
      operator fun invoke(reader: ResponseReader): AsNeedsReportsState {
      		            return AsNeedsReportsState(
      		                __typename = reader.readString(RESPONSE_FIELDS[0])!!,
      		                timestamp = reader.readCustomType<Date>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
      			needsCollar = reader.readBoolean(RESPONSE_FIELDS[2])!!,
      			needsReports = reader.readBoolean(RESPONSE_FIELDS[3])!!
      		            )
      }

      /**
       * Wraps invoke in the ResponseFieldMapper form that Apollo reader APIs take.
       */
      fun Mapper(): ResponseFieldMapper<AsNeedsReportsState> =
          ResponseFieldMapper<AsNeedsReportsState> { invoke(it) }
    }
  }

  data class AsHasReportsState(
    val __typename: String = "HasReportsState",
    val timestamp: Date,
    val collarStatus: CollarStatus,
    val ongoingActivity: OngoingActivity
  ) : PetCollarStateDetailPetCollarState {
    override fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
      		            writer.writeString(RESPONSE_FIELDS[0], __typename)
      		            writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, timestamp)
    			// writeObject nests the sub-object's fields under the collarStatus key. Index 3
    			// does the same for ongoingActivity on the next line.
    			writer.writeObject(RESPONSE_FIELDS[2], collarStatus.marshaller())
    			writer.writeObject(RESPONSE_FIELDS[3], ongoingActivity.marshaller())
      }
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("timestamp", "timestamp", null, false, CustomType.DATETIME, null),
        ResponseField.forObject("collarStatus", "collarStatus", null, false, null),
        ResponseField.forObject("ongoingActivity", "ongoingActivity", null, false, null))

      /**
       * Each readObject callback receives a reader scoped to the nested object, and the !! rejects
       * a missing collarStatus or ongoingActivity.
       */
      operator fun invoke(reader: ResponseReader): AsHasReportsState {
      		            return AsHasReportsState(
      		                __typename = reader.readString(RESPONSE_FIELDS[0])!!,
      		                timestamp = reader.readCustomType<Date>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
      			collarStatus = reader.readObject<CollarStatus>(RESPONSE_FIELDS[2]) { reader ->
      				CollarStatus.invoke(reader)
      			}!!,
      			ongoingActivity = reader.readObject<OngoingActivity>(RESPONSE_FIELDS[3]) { reader ->
      				OngoingActivity.invoke(reader)
      			}!!
      		            )
      }

      fun Mapper(): ResponseFieldMapper<AsHasReportsState> =
          ResponseFieldMapper<AsHasReportsState> { invoke(it) }
    }
  }

  /**
   * A nested object that has only its __typename plus whatever the CollarStatusDetails fragment
   * contributes.
   */
  data class CollarStatus(
    val __typename: String = "CollarStatus",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
      		            writer.writeString(RESPONSE_FIELDS[0], __typename)
      		            // The fragment writes into this same writer rather than a nested object,
      		            // because the named fragment's fields sit beside __typename on one object.
      		            fragments.marshaller().marshal(writer)
      }
    }

    data class Fragments(
      val collarStatusDetails: CollarStatusDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller { writer ->
          writer.writeFragment(collarStatusDetails.marshaller())
        }
      }

      companion object {
        /**
         * A fragment field with null conditions, so the read is not restricted by type.
         */
        private val RESPONSE_FIELDS = arrayOf(ResponseField.forFragment("__typename", "__typename", null))


        operator fun invoke(reader: ResponseReader): Fragments {
          		            // The !! makes a null fragment result fail here rather than later.
          		            return Fragments(
          		                collarStatusDetails = reader.readFragment<CollarStatusDetails>(RESPONSE_FIELDS[0]) { reader ->
          			CollarStatusDetails.invoke(reader)
          		}!!
          		            )
          }

        fun Mapper(): ResponseFieldMapper<Fragments> =
            ResponseFieldMapper<Fragments> { invoke(it) }
      }
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(ResponseField.forString("__typename", "__typename", null, false, null), ResponseField.forString("__typename", "__typename", null, false, null))

      /**
       * The same reader goes to Fragments, so CollarStatusDetails reads from this object's level
       * and not from a child.
       */
      operator fun invoke(reader: ResponseReader): CollarStatus {
      		            return CollarStatus(
      		                __typename = reader.readString(RESPONSE_FIELDS[0])!!,
      		                fragments = Fragments(reader)
      		            )
      }

      fun Mapper(): ResponseFieldMapper<CollarStatus> =
          ResponseFieldMapper<CollarStatus> { invoke(it) }
    }
  }

  /**
   * Same layout as CollarStatus, but its fragment holder reads OngoingActivityDetails.
   */
  data class OngoingActivity(
    val __typename: String = "OngoingActivity",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
      		            writer.writeString(RESPONSE_FIELDS[0], __typename)
      		            // As in CollarStatus, the fragment's fields are written flat into this
      		            // object's writer.
      		            fragments.marshaller().marshal(writer)
      }
    }

    data class Fragments(
      val ongoingActivityDetails: OngoingActivityDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller { writer ->
          writer.writeFragment(ongoingActivityDetails.marshaller())
        }
      }

      companion object {
        private val RESPONSE_FIELDS = arrayOf(ResponseField.forFragment("__typename", "__typename", null))


        /**
         * Reads OngoingActivityDetails without a type condition and throws through !! if the
         * result is null.
         */
        operator fun invoke(reader: ResponseReader): Fragments {
          		            return Fragments(
          		                ongoingActivityDetails = reader.readFragment<OngoingActivityDetails>(RESPONSE_FIELDS[0]) { reader ->
          			OngoingActivityDetails.invoke(reader)
          		}!!
          		            )
          }

        fun Mapper(): ResponseFieldMapper<Fragments> =
            ResponseFieldMapper<Fragments> { invoke(it) }
      }
    }

    companion object {
      /**
       * Only index 0 is read or written here, and it carries __typename.
       */
      private val RESPONSE_FIELDS = arrayOf(ResponseField.forString("__typename", "__typename", null, false, null), ResponseField.forString("__typename", "__typename", null, false, null))

      operator fun invoke(reader: ResponseReader): OngoingActivity {
      		            return OngoingActivity(
      		                __typename = reader.readString(RESPONSE_FIELDS[0])!!,
      		                fragments = Fragments(reader)
      		            )
      }

      fun Mapper(): ResponseFieldMapper<OngoingActivity> =
          ResponseFieldMapper<OngoingActivity> { invoke(it) }
    }
  }

  companion object {
    /**
     * Query text for this fragment. Its selections match the readers below: the two inline
     * fragments correspond to RESPONSE_FIELDS indexes 2 and 3, and the two named spreads
     * correspond to the Fragments holders. A field added here without a matching reader and writer
     * is never read.
     */
    val FRAGMENT_DEFINITION: String =
        "fragment PetCollarStateDetails on PetCollarState {\n" +
        "  __typename\n" +
        "  timestamp\n" +
        "  ... on NeedsReportsState {\n" +
        "    needsCollar\n" +
        "    needsReports\n" +
        "  }\n" +
        "  ... on HasReportsState {\n" +
        "    collarStatus {\n" +
        "      __typename\n" +
        "      ...CollarStatusDetails\n" +
        "    }\n" +
        "    ongoingActivity {\n" +
        "      __typename\n" +
        "      ...OngoingActivityDetails\n" +
        "    }\n" +
        "  }\n" +
        "}"

    /**
     * Indexes 2 and 3 carry the type conditions NeedsReportsState and HasReportsState, and those
     * conditions decide which subtype view invoke fills.
     */
    private val RESPONSE_FIELDS = arrayOf(ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forCustomType("timestamp", "timestamp", null, false, CustomType.DATETIME, null),
      ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("NeedsReportsState")))),
      ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("HasReportsState")))))


    /**
     * Mapper form of invoke, for Apollo calls that take a ResponseFieldMapper.
     */
    fun Mapper(): ResponseFieldMapper<PetCollarStateDetails> =
        ResponseFieldMapper<PetCollarStateDetails> { invoke(it) }

    /**
     * The subtype reads have no !!, so a condition that does not match leaves its view null. For
     * example, a response whose __typename is "HasReportsState" fills asHasReportsState and leaves
     * asNeedsReportsState null.
     */
    operator fun invoke(reader: ResponseReader): PetCollarStateDetails {
      	            return PetCollarStateDetails(
      	                __typename = reader.readString(RESPONSE_FIELDS[0])!!,
      	                timestamp = reader.readCustomType<Date>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
      		asNeedsReportsState = reader.readFragment<AsNeedsReportsState>(RESPONSE_FIELDS[2]) { reader ->
      			AsNeedsReportsState.invoke(reader)
      		},
      		asHasReportsState = reader.readFragment<AsHasReportsState>(RESPONSE_FIELDS[3]) { reader ->
      			AsHasReportsState.invoke(reader)
      		}
      	            )
      }
  }
}
