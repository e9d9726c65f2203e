/*
 * Turns a raw push payload map into a typed delivery record, and rejects it unless both delivery
 * keys hold strings; the deeplink stays optional.
 */
package com.elbedor.fi.worker

data class CIOPushData(
    override val deliveryId: String,
    override val deliveryToken: String,
    override val pushDeeplink: String?
) : PushData() {
    companion object {
        private const val KEY_CIO_DELIVERY_ID = "CIO-Delivery-ID"
        private const val KEY_CIO_DELIVERY_TOKEN = "CIO-Delivery-Token"

        fun from(data: Map<*, *>): CIOPushData? {
            // A missing or non-string value returns null, so PushData.from falls through to
            // FiPushData.
            val deliveryId = data[KEY_CIO_DELIVERY_ID] as? String ?: return null
            val deviceToken = data[KEY_CIO_DELIVERY_TOKEN] as? String ?: return null
            val deeplink = data[KEY_DEEPLINK] as? String

            return CIOPushData(
                deliveryId = deliveryId,
                deliveryToken = deviceToken,
                pushDeeplink = deeplink
            )
        }
    }
}
