/*
 * Maps one notification-setting record between a GraphQL response and a Kotlin value, following
 * the same pattern as the other fragments. invoke reads eight fields in the order set by
 * RESPONSE_FIELDS, and marshaller writes them through the same descriptors and indices.
 * settingType is the one typed field: it is read as a string and passed to
 * PetNotificationSettingType.safeValueOf, and it is written back as its rawValue. Any field added
 * to FRAGMENT_DEFINITION needs an entry at the same index in the array, invoke and marshaller.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.type.PetNotificationSettingType

data class PetNotificationSettingDetails(
  val __typename: String = "PetNotificationSetting",
  val settingType: PetNotificationSettingType,
  val title: String,
  val description: String?,
  val pushEligible: Boolean,
  val smsEligible: Boolean,
  val pushEnabled: Boolean,
  val smsEnabled: Boolean
) : GraphqlFragment {
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The enum is written as its rawValue string, the string form that invoke reads and
      // converts.
      writer.writeString(RESPONSE_FIELDS[1], settingType.rawValue)
      writer.writeString(RESPONSE_FIELDS[2], title)
      writer.writeString(RESPONSE_FIELDS[3], description)
      writer.writeBoolean(RESPONSE_FIELDS[4], pushEligible)
      writer.writeBoolean(RESPONSE_FIELDS[5], smsEligible)
      writer.writeBoolean(RESPONSE_FIELDS[6], pushEnabled)
      writer.writeBoolean(RESPONSE_FIELDS[7], smsEnabled)
    }

  companion object {
    /**
     * settingType is declared with forEnum but goes through readString and writeString.
     * description is the only nullable field, which matches its String? type.
     */
    private val RESPONSE_FIELDS = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forEnum("settingType", "settingType", null, false, null),
      ResponseField.forString("title", "title", null, false, null),
      ResponseField.forString("description", "description", null, true, null),
      ResponseField.forBoolean("pushEligible", "pushEligible", null, false, null),
      ResponseField.forBoolean("smsEligible", "smsEligible", null, false, null),
      ResponseField.forBoolean("pushEnabled", "pushEnabled", null, false, null),
      ResponseField.forBoolean("smsEnabled", "smsEnabled", null, false, null)
    )

    val FRAGMENT_DEFINITION: String = """fragment PetNotificationSettingDetails on PetNotificationSetting {
  __typename
  settingType
  title
  description
  pushEligible
  smsEligible
  pushEnabled
  smsEnabled
}"""

    operator fun invoke(reader: ResponseReader): PetNotificationSettingDetails = with(reader) {
      val __typename = readString(RESPONSE_FIELDS[0])!!
      // The raw string must be non-null because of the !!, and the enum is then produced by
      // safeValueOf.
      val settingType = PetNotificationSettingType.safeValueOf(readString(RESPONSE_FIELDS[1])!!)

      val title = readString(RESPONSE_FIELDS[2])!!
      val description = readString(RESPONSE_FIELDS[3])
      // Each of the four flags uses !!, so a null flag in the response throws rather than
      // defaulting to false.
      val pushEligible = readBoolean(RESPONSE_FIELDS[4])!!
      val smsEligible = readBoolean(RESPONSE_FIELDS[5])!!
      val pushEnabled = readBoolean(RESPONSE_FIELDS[6])!!
      val smsEnabled = readBoolean(RESPONSE_FIELDS[7])!!
      PetNotificationSettingDetails(
        __typename = __typename,
        settingType = settingType,
        title = title,
        description = description,
        pushEligible = pushEligible,
        smsEligible = smsEligible,
        pushEnabled = pushEnabled,
        smsEnabled = smsEnabled
      )
    }

    /**
     * Creates a new mapper on each call, and that mapper just delegates to invoke.
     */
    fun Mapper(): ResponseFieldMapper<PetNotificationSettingDetails> = ResponseFieldMapper { invoke(it)
        }
  }
}
