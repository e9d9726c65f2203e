/*
 * Loads one charging base by id, keeps it current and renames it through GraphQL. The init block
 * starts a cache-first query that keeps watching the base and pushes each base detail into
 * baseDetails, which chargingBase maps into a model. updateBaseName sends a mutation and holds
 * isLoading true while it runs. Both run in viewModelScope, so they are cancelled when the view
 * model is cleared.
 */
package com.elbedor.fi.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.apollographql.apollo.api.Input
import com.apollographql.apollo.coroutines.await
import com.apollographql.apollo.coroutines.toFlow
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.cacheFirstQueryThenWatch
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.graphql.GetBaseQuery
import com.elbedor.fi.graphql.UpdateBaseMutation
import com.elbedor.fi.graphql.fragment.BaseDetails
import com.elbedor.fi.graphql.type.UpdateChargingBaseInput
import com.elbedor.fi.model.ChargingBaseModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class ChargingBaseViewModel(
    val baseId: String
) : ViewModel() {
    private val _isLoading = MutableLiveData<Boolean>()
    internal val baseDetails = MutableLiveData<BaseDetails>()

    val isLoading: LiveData<Boolean> = _isLoading
    val chargingBase = baseDetails.map { ChargingBaseModel.fromBaseDetails(it) }

    init {
        viewModelScope.launch {
            try {
                Apollo.client
                    .cacheFirstQueryThenWatch(GetBaseQuery(baseId))
                    .toFlow()
                    .collectLatest {
                        // A response without base details leaves the last value unchanged.
                        it.data?.chargingBase?.fragments?.baseDetails?.let {
                            baseDetails.value = it
                        }
                    }
            } catch (e: Exception) {
                // Errors while watching the base are ignored
            }
        }
    }

    fun updateBaseName(name: String) {
        viewModelScope.launch {
            // viewModelScope runs on the main thread, so assigning value directly is allowed here.
            _isLoading.value = true
            try {
                val input = UpdateChargingBaseInput(Input.fromNullable(name))
                val mutation = UpdateBaseMutation(baseId, input)
                val response = Apollo.client.mutate(mutation).await()
                response.throwIfHasErrors()
            } catch (e: Exception) {
                // Failed renames are ignored
            } finally {
                // This runs after both success and failure, so the loading flag never stays true.
                _isLoading.value = false
            }
        }
    }
}
