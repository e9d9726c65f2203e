/*
 * Input object for one notification setting; settingType is always written, while pushEnabled and
 * smsEnabled are written only when defined, so a caller can omit either channel.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

/**
 * A pet notification setting input
 */
data class PetNotificationSettingInput(
  val settingType: PetNotificationSettingType,
  val pushEnabled: Input<Boolean?> = Input.absent(),
  val smsEnabled: Input<Boolean?> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    writer.writeString("settingType", settingType.rawValue)
    // A defined Input whose value is null still writes the key with null; only an absent Input
    // leaves it out.
    if (pushEnabled.defined) {
      writer.writeBoolean("pushEnabled", pushEnabled.value)
    }
    if (smsEnabled.defined) {
      writer.writeBoolean("smsEnabled", smsEnabled.value)
    }
  }
}
