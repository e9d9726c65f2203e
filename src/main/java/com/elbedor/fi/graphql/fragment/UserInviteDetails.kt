/*
 * Maps the UserInviteDetails GraphQL fragment between Apollo response data and a Kotlin data
 * class. Reading goes through the companion's invoke(reader), or Mapper(), which pulls each field
 * by its position in RESPONSE_FIELDS. Writing goes through marshaller(), which uses the same
 * positions. The nested HouseholdInvite repeats this pattern for its own object, and the outer
 * reader and writer hand that object off to it. Both directions depend on RESPONSE_FIELDS keeping
 * the same order as FRAGMENT_DEFINITION and the constructor fields.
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
import com.elbedor.fi.graphql.type.InviteState
import com.elbedor.fi.graphql.type.UserHouseholdRole
import java.util.Date

data class UserInviteDetails(
  val __typename: String = "UserInvite",
  val state: InviteState,
  val inviteCode: String,
  val phoneNumber: String,
  val firstName: String?,
  val lastName: String?,
  val expirationDate: Date?,
  val householdInvite: HouseholdInvite?
) : GraphqlFragment {
  /**
   * Each write uses a fixed index into RESPONSE_FIELDS, so reordering that array without updating
   * these indices would write values under the wrong field names.
   */
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer: ResponseWriter ->
    writer.writeString(RESPONSE_FIELDS[0], __typename)
    // The enum is written as its rawValue string, which is the same form invoke reads back.
    writer.writeString(RESPONSE_FIELDS[1], state.rawValue)
    writer.writeString(RESPONSE_FIELDS[2], inviteCode)
    writer.writeString(RESPONSE_FIELDS[3], phoneNumber)
    writer.writeString(RESPONSE_FIELDS[4], firstName)
    writer.writeString(RESPONSE_FIELDS[5], lastName)
    // writeCustom only accepts a CustomTypeField, so the entry is cast; a null expirationDate is
    // allowed because its field is declared optional.
    writer.writeCustom(RESPONSE_FIELDS[6] as ResponseField.CustomTypeField,
        expirationDate)
    // When householdInvite is null, null is passed instead of a nested marshaller.
    writer.writeObject(RESPONSE_FIELDS[7], householdInvite?.marshaller())
  }

  companion object {
    /**
     * The fourth argument marks a field as optional: only firstName, lastName, expirationDate and
     * householdInvite are true, which matches the nullable constructor parameters.
     */
    private val RESPONSE_FIELDS = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forEnum("state", "state", null, false, null),
      ResponseField.forString("inviteCode", "inviteCode", null, false, null),
      ResponseField.forString("phoneNumber", "phoneNumber", null, false, null),
      ResponseField.forString("firstName", "firstName", null, true, null),
      ResponseField.forString("lastName", "lastName", null, true, null),
      ResponseField.forCustomType("expirationDate", "expirationDate", null, true,
          CustomType.DATETIME as ScalarType, null),
      ResponseField.forObject("householdInvite", "householdInvite", null, true, null)
    )

    /**
     * trimMargin strips everything up to and including each leading "|", so the fragment text
     * keeps its indentation relative to that bar.
     */
    val FRAGMENT_DEFINITION: String = """
        |fragment UserInviteDetails on UserInvite {
        |  __typename
        |  state
        |  inviteCode
        |  phoneNumber
        |  firstName
        |  lastName
        |  expirationDate
        |  householdInvite {
        |    __typename
        |    role
        |  }
        |}
      """.trimMargin()

    /**
     * The non-optional fields are read with !!, so a null for __typename, state, inviteCode or
     * phoneNumber throws a NullPointerException instead of building an object.
     */
    operator fun invoke(reader: ResponseReader): UserInviteDetails =
      UserInviteDetails(
        __typename = reader.readString(UserInviteDetails.RESPONSE_FIELDS[0])!!,
        state = reader.readString(UserInviteDetails.RESPONSE_FIELDS[1])!!.let {
            InviteState.safeValueOf(it) },
        inviteCode = reader.readString(UserInviteDetails.RESPONSE_FIELDS[2])!!,
        phoneNumber = reader.readString(UserInviteDetails.RESPONSE_FIELDS[3])!!,
        firstName = reader.readString(UserInviteDetails.RESPONSE_FIELDS[4]),
        lastName = reader.readString(UserInviteDetails.RESPONSE_FIELDS[5]),
        expirationDate =
            reader.readCustomType<Date>(UserInviteDetails.RESPONSE_FIELDS[6] as
            ResponseField.CustomTypeField),
        householdInvite =
            reader.readObject<HouseholdInvite>(UserInviteDetails.RESPONSE_FIELDS[7]) { reader ->
          HouseholdInvite(reader) }
      )

    /**
     * Wraps invoke so the fragment can be passed where Apollo expects a ResponseFieldMapper.
     */
    fun Mapper(): ResponseFieldMapper<UserInviteDetails> = ResponseFieldMapper { invoke(it) }
  }

  /**
   * Holds the nested householdInvite object; its role enum is stored as a UserHouseholdRole and
   * written back as its rawValue.
   */
  data class HouseholdInvite(
    val __typename: String = "HouseholdInvite",
    val role: UserHouseholdRole
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer: ResponseWriter ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeString(RESPONSE_FIELDS[1], role.rawValue)
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forEnum("role", "role", null, false, null)
      )

      /**
       * Reads both fields with !!, so a response missing either __typename or role fails here.
       */
      operator fun invoke(reader: ResponseReader): HouseholdInvite =
        HouseholdInvite(
          __typename = reader.readString(UserInviteDetails.HouseholdInvite.RESPONSE_FIELDS[0])!!,
          role = reader.readString(UserInviteDetails.HouseholdInvite.RESPONSE_FIELDS[1])!!.let {
              UserHouseholdRole.safeValueOf(it) }
        )

      fun Mapper(): ResponseFieldMapper<HouseholdInvite> = ResponseFieldMapper { invoke(it) }
    }
  }
}
