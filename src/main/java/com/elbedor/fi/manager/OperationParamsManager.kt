package com.elbedor.fi.manager

import android.util.Log

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.application.FiApplication
import com.elbedor.fi.graphql.UpdateDeviceOperationParamsMutation
import com.elbedor.fi.graphql.type.UpdateDeviceOperationParamsInput
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.model.OperationParamsModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

class OperationParamsManager : CoroutineScope {
    private var job = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    interface Observer {
        /**
         * Observers of a module are called one after another, each awaited before the next.
         */
        suspend fun onOperationParamsChanged(newOperationParams: OperationParamsModel)
    }

    // Each observer is stored together with the module it observes.
    private val observers = HashSet<Pair<String, Observer>>()

    fun registerObserver(moduleId: String, observer: Observer) {
        // Pairs compare by value, so registering the same observer for the same module twice keeps
        // one entry, while other modules keep their own.
        synchronized(observers) { observers.add(moduleId to observer) }
    }

    // Removes the observer from every module it was registered for.
    fun unregisterObserver(observer: Observer) {
        synchronized(observers) { observers.removeAll { it.second == observer } }
    }

    private var changeJobs = HashMap<String, Job>()

    // Whether a change of the operation params is still running for the module.
    fun isActiveFor(moduleId: String): Boolean {
        // This is false when no change was ever started for the module, and also once the last
        // change finished or was cancelled.
        return changeJobs[moduleId]?.isActive ?: false
    }

    fun updateDeviceOperationParams(moduleId: String, newOperationParams: OperationParamsModel) {
        changeJobs[moduleId]?.cancel()
        // Any pending change for this module is cancelled first, so the 600 ms pause acts as a
        // debounce. If changes arrive faster than observer handling plus 600 ms, only the last one
        // reaches the device, yet observers still see each one.
        changeJobs[moduleId] = launch {
            try {
                notifyObservers(moduleId, newOperationParams)

                // Short pause between notifying the observers and updating the device.
                delay(600)
                // Update the device itself to include the new operation parameters.
                val response = Apollo.client.mutate(
                    UpdateDeviceOperationParamsMutation(
                        UpdateDeviceOperationParamsInput(
                            moduleId = Input.fromNullable(moduleId),
                            mode = Input.fromNullable(newOperationParams.mode),
                            ledEnabled = Input.fromNullable(newOperationParams.ledEnabled),
                        )
                    )
                ).await()
                // throw if errors in the response
                response.throwIfHasErrors()
            } catch (e: Exception) {
                FiLogger.e(TAG, "Failed to update operation params for $moduleId", e)
            }
        }
    }

    private suspend fun notifyObservers(moduleId: String, newOperationParams: OperationParamsModel) {
        // filter copies the matching entries, so registering or unregistering during notification
        // does not change this round.
        val relevantObservers = synchronized(observers) { observers.filter { it.first == moduleId } }
        Log.d(TAG, "Notifying ${relevantObservers.size} operation params observer(s) for $moduleId")
        relevantObservers.forEach { moduleObserver ->
            try {
                // A failing observer is logged and skipped, so the remaining observers and the
                // device update still run.
                moduleObserver.second.onOperationParamsChanged(newOperationParams)
            } catch (e: Exception) {
                FiLogger.e(TAG, "Observer failed to process new operation params for $moduleId", e)
            }
        }
    }

    companion object {
        val TAG = "OperationParamsManager"

        val instance: OperationParamsManager
            get() = FiApplication.instance.operationParamsManager
    }
}
