/*
 * Input object pairing a paging cursor with a direction; its marshaller writes both as string
 * fields of the request variables.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

/**
 * A paging instruction for queries based on cursors.
 */
data class PagingInstruction(
  val cursor: String,
  val direction: PagingDirection
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    writer.writeString("cursor", cursor)
    // The enum travels as its rawValue text, not as the Kotlin constant name.
    writer.writeString("direction", direction.rawValue)
  }
}
