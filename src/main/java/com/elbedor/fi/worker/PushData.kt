/*
 * Shared shape for parsed push payloads; from tries the CIO keys before the Fi keys.
 */
package com.elbedor.fi.worker

abstract class PushData {
    abstract val deliveryId: String
    abstract val deliveryToken: String
    abstract val pushDeeplink: String?

    companion object {
        const val KEY_DEEPLINK = "deeplink"

        fun from(data: Map<*, *>): PushData? = CIOPushData.from(data) ?: FiPushData.from(data)
    }
}
