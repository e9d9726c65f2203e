/*
 * Converts a GraphQL billing info fragment into a serializable model, handing address and card
 * conversion to their own models and recording whether payment is by PayPal.
 */
package com.elbedor.fi.model

import com.elbedor.fi.graphql.fragment.BillingInfoDetails

import java.io.Serializable

data class BillingInfoModel(
    val firstName: String,
    val lastName: String,
    val address: AddressModel,
    val cardInfo: CardInfoModel?,
    val isPayPal: Boolean
) : Serializable {

    companion object {
        fun fromBillingInfoDetails(
            details: BillingInfoDetails
        ) = BillingInfoModel(
            details.firstName,
            details.lastName,
            AddressModel.fromAddressDetails(
                details.address.fragments.addressDetails
            ),
            details.paymentInfo.asObfuscatedCardInfo?.fragments?.obfuscatedCardDetails?.let {
                CardInfoModel.fromObfuscatedCardDetails(it)
            },
            details.paymentInfo.asPayPalInfo != null
        )
    }
}
