/*
 * Copies a GraphQL address fragment field by field into a serializable model; only the second
 * address line may be null.
 */
package com.elbedor.fi.model

import com.elbedor.fi.graphql.fragment.AddressDetails

import java.io.Serializable

data class AddressModel(
    val line1: String,
    val line2: String?,
    val city: String,
    val state: String,
    val country: String,
    val zip: String
) : Serializable {

    companion object {
        /**
         * No validation or formatting happens here; every value passes through unchanged.
         */
        fun fromAddressDetails(
            details: AddressDetails
        ) = AddressModel(
            details.line1,
            details.line2,
            details.city,
            details.state,
            details.country,
            details.zip
        )
    }
}
