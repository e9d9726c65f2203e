/*
 * Converts one PetRankingCategory object of a GraphQL response to and from a Kotlin value through
 * the Apollo runtime. RESPONSE_FIELDS fixes seven fields in one order. The marshaller writes them
 * by index and invoke reads them back by the same indexes, so the array, both methods and
 * FRAGMENT_DEFINITION must change together. Mapper wraps invoke so the runtime can build the
 * fragment from a reader.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.type.CustomType
import com.elbedor.fi.graphql.type.PetRankingCategoryType

data class PetRankingCategoryDetails(
  val __typename: String = "PetRankingCategory",
  val categoryId: String,
  val name: String,
  val type: PetRankingCategoryType,
  val description: String?,
  val rankNumber: Int,
  val rankPercentile: Int
) : GraphqlFragment {
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      writer ->
    writer.writeString(RESPONSE_FIELDS[0], __typename)
    // The cast holds only because index 1 is built with forCustomType; reordering the array would
    // make it throw ClassCastException.
    writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, categoryId)
    writer.writeString(RESPONSE_FIELDS[2], name)
    // The enum is written as its raw string, the same form that invoke later passes to
    // safeValueOf.
    writer.writeString(RESPONSE_FIELDS[3], type.rawValue)
    writer.writeString(RESPONSE_FIELDS[4], description)
    writer.writeInt(RESPONSE_FIELDS[5], rankNumber)
    writer.writeInt(RESPONSE_FIELDS[6], rankPercentile)
  }

  companion object {
    /**
     * The boolean argument marks whether a field may be null. Only description passes true, which
     * matches the one read in invoke without !!.
     */
    private val RESPONSE_FIELDS = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forCustomType("categoryId", "categoryId", null, false, CustomType.ID, null),
      ResponseField.forString("name", "name", null, false, null),
      ResponseField.forEnum("type", "type", null, false, null),
      ResponseField.forString("description", "description", null, true,
          null),
      ResponseField.forInt("rankNumber", "rankNumber", null, false, null),
      ResponseField.forInt("rankPercentile", "rankPercentile", null, false, null)
    )

    /**
     * Its field list mirrors RESPONSE_FIELDS entry for entry.
     */
    val FRAGMENT_DEFINITION: String = """
        |fragment PetRankingCategoryDetails on PetRankingCategory {
        |  __typename
        |  categoryId
        |  name
        |  type
        |  description
        |  rankNumber
        |  rankPercentile
        |}
        """.trimMargin()

    operator fun invoke(reader: ResponseReader): PetRankingCategoryDetails = reader.run {
      // Each !! throws NullPointerException if a non-nullable field comes back null.
      val __typename = readString(RESPONSE_FIELDS[0])!!
      val categoryId = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
      val name = readString(RESPONSE_FIELDS[2])!!
      val type = readString(RESPONSE_FIELDS[3])!!.let { PetRankingCategoryType.safeValueOf(it) }
      val description = readString(RESPONSE_FIELDS[4])
      val rankNumber = readInt(RESPONSE_FIELDS[5])!!
      val rankPercentile = readInt(RESPONSE_FIELDS[6])!!
      PetRankingCategoryDetails(
        __typename = __typename,
        categoryId = categoryId,
        name = name,
        type = type,
        description = description,
        rankNumber = rankNumber,
        rankPercentile = rankPercentile
      )
    }

    /**
     * Hands invoke to the runtime as a ResponseFieldMapper.
     */
    fun Mapper(): ResponseFieldMapper<PetRankingCategoryDetails> = ResponseFieldMapper {
        responseReader ->
      invoke(responseReader)
    }
  }
}
