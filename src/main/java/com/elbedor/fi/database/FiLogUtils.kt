/*
 * Helpers that merge a log's optional data into a message or a JSON string.
 */
package com.elbedor.fi.database

import org.json.JSONObject

object FiLogUtils {
    fun enhanceMessage(msg: String, log: FiLog): String =
        log.data?.let { "$msg $it" } ?: msg

    fun combineData(log: FiLog, json: String): String {
        val data = log.data ?: return json
        val combined = JSONObject(json)
        val dataJson = JSONObject(data)
        // Keys already present in json win. With json {"a":1} and data {"a":2,"b":3}, the result
        // is {"a":1,"b":3}.
        dataJson.keys().forEach { key ->
            if (!combined.has(key)) {
                combined.put(key, dataJson.get(key))
            }
        }
        return combined.toString()
    }
}
