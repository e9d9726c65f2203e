/*
 * Pairs a billing account code with its optional billing info, converting both from GraphQL
 * fragments into serializable models.
 */
package com.elbedor.fi.model

import com.elbedor.fi.graphql.fragment.BillingAccountDetails

import java.io.Serializable

data class BillingAccountModel(
    val code: String,
    val info: BillingInfoModel?
) : Serializable {

    companion object {
        fun fromBillingAccountDetails(details: BillingAccountDetails) = BillingAccountModel(
            details.code,
            details.billingInfo?.fragments?.billingInfoDetails?.let {
                BillingInfoModel.fromBillingInfoDetails(it)
            }
        )
    }
}
