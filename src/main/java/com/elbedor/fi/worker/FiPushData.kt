/*
 * Builds the same delivery record as the CIO parser but from different ID and token keys, and
 * serves as the fallback parser.
 */
package com.elbedor.fi.worker

data class FiPushData(
    override val deliveryId: String,
    override val deliveryToken: String,
    override val pushDeeplink: String?
) : PushData() {
    companion object {
        private const val KEY_FI_DELIVERY_ID = "fi_delivery_id"
        private const val KEY_FI_DELIVERY_TOKEN = "fi_device_token"

        fun from(data: Map<*, *>): FiPushData? {
            val deliveryId = data[KEY_FI_DELIVERY_ID] as? String ?: return null
            // The device token fills deliveryToken, and a non-string deeplink becomes null instead
            // of rejecting the payload.
            val deviceToken = data[KEY_FI_DELIVERY_TOKEN] as? String ?: return null
            val deeplink = data[KEY_DEEPLINK] as? String

            return FiPushData(
                deliveryId = deliveryId,
                deliveryToken = deviceToken,
                pushDeeplink = deeplink
            )
        }
    }
}
