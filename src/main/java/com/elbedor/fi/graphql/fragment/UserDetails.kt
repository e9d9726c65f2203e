/*
 * Maps a GraphQL fragment on User to a Kotlin value and back. invoke, called directly or through
 * Mapper, reads seven fields from a ResponseReader by their slot in RESPONSE_FIELDS, and
 * marshaller writes the same slots in the same order. id goes through the CustomType.ID adapter as
 * a String, and FRAGMENT_DEFINITION is the query text that selects these same fields.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.type.CustomType

data class UserDetails(
  val __typename: String = "User",
  val id: String,
  val email: String,
  val firstName: String,
  val lastName: String?,
  val phoneNumber: String?,
  val fiNewsNotificationsEnabled: Boolean
) : GraphqlFragment {
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
    writer.writeString(RESPONSE_FIELDS[0], __typename)
    // The cast is needed because RESPONSE_FIELDS is typed as plain ResponseField, and slot 1 is
    // built with forCustomType, so the cast holds.
    writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
    writer.writeString(RESPONSE_FIELDS[2], email)
    writer.writeString(RESPONSE_FIELDS[3], firstName)
    writer.writeString(RESPONSE_FIELDS[4], lastName)
    writer.writeString(RESPONSE_FIELDS[5], phoneNumber)
    writer.writeBoolean(RESPONSE_FIELDS[6], fiNewsNotificationsEnabled)
  }

  companion object {
    /**
     * Slots 4 and 5 (lastName and phoneNumber) are the only ones marked nullable, so every other
     * field must be present in a response.
     */
    private val RESPONSE_FIELDS:Array<ResponseField> = arrayOf(
	      ResponseField.forString("__typename", "__typename", null, false, null),
	      ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
	      ResponseField.forString("email", "email", null, false, null),
	      ResponseField.forString("firstName", "firstName", null, false, null),
	      ResponseField.forString("lastName", "lastName", null, true, null),
	      ResponseField.forString("phoneNumber", "phoneNumber", null, true, null),
	      ResponseField.forBoolean("fiNewsNotificationsEnabled", "fiNewsNotificationsEnabled", null,
	          false, null)
    )

    val FRAGMENT_DEFINITION: String = "fragment UserDetails on User {\n" +
        "  __typename\n" +
        "  id\n" +
        "  email\n" +
        "  firstName\n" +
        "  lastName\n" +
        "  phoneNumber\n" +
        "  fiNewsNotificationsEnabled\n" +
        "}"

    operator fun invoke(reader: ResponseReader): UserDetails = UserDetails(
      __typename = reader.readString(RESPONSE_FIELDS[0])!!,
      id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
      email = reader.readString(RESPONSE_FIELDS[2])!!,
      firstName = reader.readString(RESPONSE_FIELDS[3])!!,
      lastName = reader.readString(RESPONSE_FIELDS[4]),
      phoneNumber = reader.readString(RESPONSE_FIELDS[5]),
      fiNewsNotificationsEnabled = reader.readBoolean(RESPONSE_FIELDS[6])!!
    )

    fun Mapper(): ResponseFieldMapper<UserDetails> = ResponseFieldMapper { invoke(it) }
  }
}
