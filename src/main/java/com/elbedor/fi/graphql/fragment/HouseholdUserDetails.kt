/*
 * Holds one household user's fields as read from or written to a GraphQL response, matching the
 * query text kept in FRAGMENT_DEFINITION. The marshaller and the reader both pick fields out of
 * the shared RESPONSE_FIELDS array by position. Reordering or inserting entries there therefore
 * has to be matched in both places, or values land in the wrong fields. Mapper wraps the companion
 * invoke so callers that expect a ResponseFieldMapper can use the same reading path.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.type.CustomType
import com.elbedor.fi.graphql.type.UserHouseholdRole

data class HouseholdUserDetails(
  val __typename: String = "HouseholdUser",
  val userId: String,
  val role: UserHouseholdRole,
  val email: String,
  val firstName: String,
  val lastName: String?,
  val phoneNumber: String?
) : GraphqlFragment {
  /**
   * Writes fields in RESPONSE_FIELDS order; lastName and phoneNumber may be written as null
   * because only those two fields are declared optional.
   */
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
    writer.writeString(RESPONSE_FIELDS[0], __typename)
    // userId is declared with forCustomType as CustomType.ID, so it is written through writeCustom
    // with the cast field rather than as a plain string.
    writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, userId)
    // The enum goes out as its raw string, the same form the reader later parses back with
    // safeValueOf.
    writer.writeString(RESPONSE_FIELDS[2], role.rawValue)
    writer.writeString(RESPONSE_FIELDS[3], email)
    writer.writeString(RESPONSE_FIELDS[4], firstName)
    writer.writeString(RESPONSE_FIELDS[5], lastName)
    writer.writeString(RESPONSE_FIELDS[6], phoneNumber)
  }

  companion object {
    val FRAGMENT_DEFINITION: String =
      """
        |fragment HouseholdUserDetails on HouseholdUser {
        |  __typename
        |  userId
        |  role
        |  email
        |  firstName
        |  lastName
        |  phoneNumber
        |}
      """.trimMargin()

    /**
     * The boolean argument marks a field optional. It is true only for lastName and phoneNumber,
     * and the reader applies !! to every other field, so a response missing any of those throws.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("userId", "userId", null, false, CustomType.ID, null),
        ResponseField.forEnum("role", "role", null, false, null),
        ResponseField.forString("email", "email", null, false, null),
        ResponseField.forString("firstName", "firstName", null, false, null),
        ResponseField.forString("lastName", "lastName", null, true, null),
        ResponseField.forString("phoneNumber", "phoneNumber", null, true, null)
    )

    /**
     * Builds an instance from a reader. The role text is converted by
     * UserHouseholdRole.safeValueOf, and the userId custom value is read as a String.
     */
    operator fun invoke(reader: ResponseReader): HouseholdUserDetails =
        HouseholdUserDetails(
            __typename = reader.readString(RESPONSE_FIELDS[0])!!,
            userId = reader.readCustomType<String>(RESPONSE_FIELDS[1] as
                ResponseField.CustomTypeField)!!,
            role = UserHouseholdRole.safeValueOf(reader.readString(RESPONSE_FIELDS[2])!!),
            email = reader.readString(RESPONSE_FIELDS[3])!!,
            firstName = reader.readString(RESPONSE_FIELDS[4])!!,
            lastName = reader.readString(RESPONSE_FIELDS[5]),
            phoneNumber = reader.readString(RESPONSE_FIELDS[6])
        )

    fun Mapper(): ResponseFieldMapper<HouseholdUserDetails> = ResponseFieldMapper { reader ->
      HouseholdUserDetails.invoke(reader)
    }
  }
}
