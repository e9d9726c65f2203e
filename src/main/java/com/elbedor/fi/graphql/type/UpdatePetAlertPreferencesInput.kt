/*
 * Builds the GraphQL input for changing a pet's alert preferences. petId is required and is always
 * written, while every other field is written only when it is defined. Nested notification
 * settings are serialized by handing each element to its own marshaller inside a list writer.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

data class UpdatePetAlertPreferencesInput(
    val petId: String,
    val alertsEnabled: Input<Boolean> = Input.absent(),
    val notificationMode: Input<PetNotificationMode> = Input.absent(),
    val numMinutesForOfflineNotification: Input<Int> = Input.absent(),
    val changeSettings: Input<List<PetNotificationSettingInput>> = Input.absent(),
    val forUserId: Input<String> = Input.absent()
) : InputType {
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller {
        // petId is a non-null String rather than an Input, so it has no defined check and appears
        // in every serialized payload.
        it.writeCustom("petId", CustomType.ID, petId)
        if (alertsEnabled.defined) {
            it.writeBoolean("alertsEnabled", alertsEnabled.value)
        }
        if (notificationMode.defined) {
            it.writeString("notificationMode", notificationMode.value?.rawValue)
        }
        if (numMinutesForOfflineNotification.defined) {
            it.writeInt("numMinutesForOfflineNotification", numMinutesForOfflineNotification.value)
        }
        if (changeSettings.defined) {
            // If changeSettings is defined with a null list, let yields null and writeList
            // receives null. An empty list produces a list writer that writes no items.
            it.writeList("changeSettings", changeSettings.value?.let { value ->
                InputFieldWriter.ListWriter { listItemWriter ->
                    value.forEach {
                        // Each setting is written as a nested object using that element's own
                        // marshaller, in the same order as the list.
                        listItemWriter.writeObject(it.marshaller())
                    }
                }
            })
        }
        if (forUserId.defined) {
            // forUserId uses the same ID custom scalar adapter as petId, but it is written only
            // when defined.
            it.writeCustom("forUserId", CustomType.ID, forUserId.value)
        }
    }
}
