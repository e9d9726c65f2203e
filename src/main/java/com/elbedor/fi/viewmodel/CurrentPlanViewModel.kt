/*
 * Exposes a pet's photo URL and the current subscription plan for one module ID to the UI as
 * LiveData. A single GraphQL query starts when the view model is created, and its results fill two
 * private holders. Four public values are mapped from the plan holder and recompute whenever a new
 * subscription arrives.
 */
package com.elbedor.fi.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope

import com.apollographql.apollo.coroutines.toFlow
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.cacheFirstQuery
import com.elbedor.fi.extensions.format
import com.elbedor.fi.graphql.CurrentPlanQuery
import com.elbedor.fi.graphql.type.BillingCadence

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class CurrentPlanViewModel(val moduleId: String): ViewModel() {
    private val _petPhotoUrl = MutableLiveData<String>()
    val petPhotoUrl: LiveData<String> = _petPhotoUrl
    /**
     * Holds the latest subscription from the query; every plan-related LiveData below is derived
     * from it and stays empty until the first subscription arrives.
     */
    private val _planData = MutableLiveData<CurrentPlanQuery.Subscription>()
    val planName: LiveData<String> = _planData.map {
        (it.subscriptionOption.name)
    }
    val billingCadence: LiveData<BillingCadence> = _planData.map {
        (it.subscriptionOption.billingCadence)
    }
    val billingAmountText: LiveData<String> = _planData.map {
        // Yearly plans show the price in cents divided by 100 with no decimal formatting; other
        // cadences use the rate and unit strings given by the server, such as "rate/unit".
        if (it.subscriptionOption.billingCadence == BillingCadence.YEAR) {
            "$" + (it.subscriptionOption.priceInCents / 100)
        } else {
            "${it.subscriptionOption.displayedRate}/${it.subscriptionOption.displayedRateUnit}"
        }
    }
    val nextBillingDateText: LiveData<String> = _planData.map { plan ->
        (if (plan.subscriptionOption.billingCadence == BillingCadence.YEAR) {
            "Renews: "
        } else {
            "Next billing date: "
        }) + plan.currentTermEndsAt.format("M/d/yyyy")
    }

    init {
        viewModelScope.launch {
            try {
                // Runs inside viewModelScope, so collection stops when the view model is cleared.
                Apollo.client.cacheFirstQuery(CurrentPlanQuery(moduleId)).toFlow().collectLatest {
                    when (val device = it.data?.device) {
                        // A response with no device is skipped, so earlier photo and plan values
                        // stay as they are.
                        null -> return@collectLatest
                        else -> {
                            _petPhotoUrl.value = device.pet?.photos?.first?.image?.fullSize
                            // A null subscription leaves the plan values unchanged, while the
                            // photo URL is still overwritten, possibly with null.
                            device.subscription?.let {
                                _planData.value = it
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Query failures leave the current values in place
            }
        }
    }
}
