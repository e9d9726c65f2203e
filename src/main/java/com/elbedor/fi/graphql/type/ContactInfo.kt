/*
 * Builds a contact input from names, phone numbers and emails. Each of the four fields is written
 * only when its Input is defined, so fields left at the default absent are omitted.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

data class ContactInfo(
  val givenName: Input<String> = Input.absent(),
  val familyName: Input<String> = Input.absent(),
  val phoneNumbers: Input<List<String>> = Input.absent(),
  val emails: Input<List<String>> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    if (givenName.defined) {
      writer.writeString("givenName", givenName.value)
    }
    if (familyName.defined) {
      writer.writeString("familyName", familyName.value)
    }
    if (phoneNumbers.defined) {
      // A defined Input whose value is null maps through ?.let to a null ListWriter; otherwise
      // each string is written in list order.
      writer.writeList("phoneNumbers", phoneNumbers.value?.let { list ->
        InputFieldWriter.ListWriter { listItemWriter ->
          list.forEach { listItemWriter.writeString(it) }
        }
      })
    }
    if (emails.defined) {
      writer.writeList("emails", emails.value?.let { list ->
        InputFieldWriter.ListWriter { listItemWriter ->
          list.forEach { listItemWriter.writeString(it) }
        }
      })
    }
  }
}
