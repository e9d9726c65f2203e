/*
 * Serializable value holding a card's last four digits, type and expiry month and year.
 */
package com.elbedor.fi.model

import com.elbedor.fi.graphql.fragment.ObfuscatedCardDetails

import java.io.Serializable

data class CardInfoModel(
    val lastFour: Int,
    val type: String,
    val month: Int,
    val year: Int
) : Serializable {
    companion object {
        /**
         * Copies the four GraphQL fragment fields unchanged, in constructor order.
         */
        fun fromObfuscatedCardDetails(details: ObfuscatedCardDetails): CardInfoModel {
            return CardInfoModel(
                details.lastFour, details.type, details.month, details.year
            )
        }
    }
}
