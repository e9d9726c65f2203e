/*
 * Models the PackRanking fragment, including its nested optional rankChange object, and maps it to
 * and from Apollo responses. Reading starts in the companion's invoke, which reads scalars by
 * position in RESPONSE_FIELDS and hands the rankChange sub-object to RankChange.invoke through
 * readObject. Writing follows the same path through marshaller, which delegates the nested object
 * to RankChange.marshaller. Each class keeps its own private RESPONSE_FIELDS, so indices inside
 * RankChange refer only to its two fields.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader

data class PackRankingDetails(
  val __typename: String = "PackRanking",
  val isPending: Boolean,
  val rankChange: RankChange?,
  val rankNumber: Int,
  val rankPercentile: Int,
  val stepCount: Int
) : GraphqlFragment {
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
    writer.writeString(RESPONSE_FIELDS[0], __typename)
    writer.writeBoolean(RESPONSE_FIELDS[1], isPending)
    // A null rankChange passes null to writeObject, matching the optional field at index 2;
    // otherwise the nested marshaller writes __typename and amount.
    writer.writeObject(RESPONSE_FIELDS[2], rankChange?.marshaller())
    writer.writeInt(RESPONSE_FIELDS[3], rankNumber)
    writer.writeInt(RESPONSE_FIELDS[4], rankPercentile)
    writer.writeInt(RESPONSE_FIELDS[5], stepCount)
  }

  companion object {
    val FRAGMENT_DEFINITION: String = """
    |fragment PackRankingDetails on PackRanking {
    |  __typename
    |  isPending
    |  rankChange {
    |    __typename
    |    amount
    |  }
    |  rankNumber
    |  rankPercentile
    |  stepCount
    |}
    """.trimMargin()

    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forBoolean("isPending", "isPending", null, false, null),
      ResponseField.forObject("rankChange", "rankChange", null, true, null),
      ResponseField.forInt("rankNumber", "rankNumber", null, false, null),
      ResponseField.forInt("rankPercentile", "rankPercentile", null, false, null),
      ResponseField.forInt("stepCount", "stepCount", null, false, null)
    )

    operator fun invoke(reader: ResponseReader): PackRankingDetails = reader.run {
      val __typename = readString(RESPONSE_FIELDS[0])!!
      // This and the three Int fields below are declared non-optional, so each !! throws
      // NullPointerException when the response carries null for that field.
      val isPending = readBoolean(RESPONSE_FIELDS[1])!!
      // readObject gives the lambda a reader for the nested object, and the nullable result type
      // lets rankChange be missing.
      val rankChange = readObject<RankChange>(RESPONSE_FIELDS[2]) { reader ->
        RankChange.invoke(reader)
      }
      val rankNumber = readInt(RESPONSE_FIELDS[3])!!
      val rankPercentile = readInt(RESPONSE_FIELDS[4])!!
      val stepCount = readInt(RESPONSE_FIELDS[5])!!
      PackRankingDetails(
        __typename = __typename,
        isPending = isPending,
        rankChange = rankChange,
        rankNumber = rankNumber,
        rankPercentile = rankPercentile,
        stepCount = stepCount
      )
    }

    fun Mapper(): ResponseFieldMapper<PackRankingDetails> = ResponseFieldMapper.invoke { reader ->
      PackRankingDetails.invoke(reader)
    }
  }

  data class RankChange(
    val __typename: String = "RankChange",
    val amount: Int
  ) {
    /**
     * Writes __typename and then amount, following the positions in RankChange's own
     * RESPONSE_FIELDS rather than the outer array.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeInt(RESPONSE_FIELDS[1], amount)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forInt("amount", "amount", null, false, null)
      )

      /**
       * Unlike the outer companion's invoke, this one is not an operator, so callers must write
       * RankChange.invoke(reader) rather than RankChange(reader).
       */
      fun invoke(reader: ResponseReader): RankChange = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val amount = readInt(RESPONSE_FIELDS[1])!!
        RankChange(
          __typename = __typename,
          amount = amount
        )
      }

      fun Mapper(): ResponseFieldMapper<RankChange> = ResponseFieldMapper.invoke { reader ->
        RankChange.invoke(reader)
      }
    }
  }
}
