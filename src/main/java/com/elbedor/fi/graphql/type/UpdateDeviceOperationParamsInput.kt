/*
 * Carries optional device operation settings and serializes them as a GraphQL input object,
 * writing only the fields that were explicitly supplied. Each field is wrapped in Apollo's Input,
 * so an absent field is left out of the output entirely, while a field defined with a null value
 * is still written as null.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

data class UpdateDeviceOperationParamsInput(
    val moduleId: Input<String> = Input.absent(),
    val mode: Input<OperationParamsMode> = Input.absent(),
    val ledEnabled: Input<Boolean> = Input.absent(),
    val gnssShortTimeout: Input<Int> = Input.absent(),
    val gnssLongTimeout: Input<Int> = Input.absent(),
    val reboot: Input<Boolean> = Input.absent(),
    val wifiDisabled: Input<Boolean> = Input.absent()
) : InputType {
    /**
     * The marshaller checks each field in the order the fields are declared. A field that is set
     * to Input.absent(), which is the constructor default, produces no output at all.
     */
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller {
        if (moduleId.defined) {
            // moduleId is sent through the CustomType.ID scalar adapter rather than as a plain
            // string.
            it.writeCustom("moduleId", CustomType.ID, moduleId.value)
        }
        if (mode.defined) {
            // The enum is sent as its rawValue string. If mode is defined as null, the safe call
            // yields null, so null is written.
            it.writeString("mode", mode.value?.rawValue)
        }
        if (ledEnabled.defined) {
            it.writeBoolean("ledEnabled", ledEnabled.value)
        }
        if (gnssShortTimeout.defined) {
            it.writeInt("gnssShortTimeout", gnssShortTimeout.value)
        }
        if (gnssLongTimeout.defined) {
            it.writeInt("gnssLongTimeout", gnssLongTimeout.value)
        }
        if (reboot.defined) {
            it.writeBoolean("reboot", reboot.value)
        }
        if (wifiDisabled.defined) {
            it.writeBoolean("wifiDisabled", wifiDisabled.value)
        }
    }
}
