package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

/**
 * UpdateUserInput is used to update a user.
 */
data class UpdateUserInput(
  /**
   * The ID of the user
   */
  val subjectId: String,
  /**
   * New first name
   */
  val firstName: Input<String> = Input.absent(),
  /**
   * New last name
   */
  val lastName: Input<String> = Input.absent(),
  /**
   * New phone number
   */
  val phoneNumber: Input<String> = Input.absent(),
  /**
   * New note
   */
  val note: Input<String> = Input.absent(),
  /**
   * Email of the user
   */
  val email: Input<String> = Input.absent()
): InputType {
  /**
   * Only fields whose Input is defined are sent; absent ones are left out so the update does not
   * touch them.
   */
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller {
    // subjectId is a plain String, not an Input, so it is always written as the ID of the user.
    it.writeCustom("subjectId", CustomType.ID, subjectId)
    if (firstName.defined) {
      it.writeString("firstName", firstName.value)
    }
    if (lastName.defined) {
      it.writeString("lastName", lastName.value)
    }
    if (phoneNumber.defined) {
      it.writeString("phoneNumber", phoneNumber.value)
    }
    if (note.defined) {
      it.writeString("note", note.value)
    }
    if (email.defined) {
      it.writeString("email", email.value)
    }
  }
}
