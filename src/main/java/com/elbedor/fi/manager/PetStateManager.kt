/*
 * Polls one pet state per observed pet every five seconds through the GraphQL client and pushes
 * each result to the observers registered for that pet. Registering an observer starts a polling
 * coroutine for its pet if none is active and replays the last cached state. Unregistering cancels
 * the coroutines of pets left without observers. The observer set, the job map and the state cache
 * are shared between callers and those coroutines.
 */
package com.elbedor.fi.manager

import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.application.FiApplication
import com.elbedor.fi.graphql.PetStateQuery
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.model.PetStateModel
import com.apollographql.apollo.api.Response
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.coroutines.CoroutineContext

class PetStateManager: CoroutineScope {

    private var job: Job = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    /**
     * Holds petId and observer pairs, so one observer can follow several pets; copy-on-write lets
     * notification iterate while observers are added or removed.
     */
    private val observers = CopyOnWriteArraySet<Pair<String, Observer>>()
    private val pollingJobs = HashMap<String, Job>()
    private val latestStates = HashMap<String, PetStateModel>()

    fun registerObserver(petId: String, observer: Observer) {
        observers.add(Pair(petId, observer))
        // The cached state is replayed in a new coroutine because notifying suspends and this
        // method does not.
        latestStates[petId]?.let { petState ->
            launch {
                notifyObserver(observer, petState)
            }
        }

        ensurePolling(petId)
    }

    fun unregisterObserver(observer: Observer) {
        // Removes the observer from every pet it was registered for.
        val observersToRemove = observers.filter { it.second == observer }
        observersToRemove.forEach { observers.remove(it) }
        cancelStalePollingJobs()
    }

    fun unregisterObserver(petId: String, observer: Observer) {
        observers.remove(Pair(petId, observer))
        cancelStalePollingJobs()
    }

    private fun cancelStalePollingJobs() {
        val currentObservables = observers.map { it.first }.toSet()

        // Cancel polling jobs for pets that no longer have any observer
        val pollingJobsToRemove = pollingJobs.keys - currentObservables

        // Cancelled jobs stay in the map; ensurePolling replaces them because their isActive is
        // false.
        pollingJobsToRemove.forEach {
            pollingJobs[it]?.cancel()
        }
    }

    private fun ensurePolling(observable: String) {
        // Only an existing, still active job prevents a second polling loop for the same pet.
        if (pollingJobs[observable]?.isActive == true) return

        pollingJobs[observable] = launch {
            while (true) {
                try {
                    val result = loadPetState(observable)
                    // A null data or petState throws here and is caught below, so that cycle is
                    // skipped.
                    val newState = PetStateModel.fromPetState(result.data!!.petState!!)
                    // A missing device or module id counts as inactive; while the module is
                    // active, observers get nothing and the cache is cleared.
                    val isActive = newState.pet.device?.moduleId?.let {
                        OperationParamsManager.instance.isActiveFor(it)
                    } ?: false

                    if (!isActive) {
                        notifyObservers(observable, newState)
                        latestStates[observable] = newState
                    } else {
                        latestStates.remove(observable)
                    }
                } catch (_: Exception) {
                    // A failed update is skipped; polling continues
                }

                delay(5_000)
            }
        }
    }

    private suspend fun notifyObservers(observable: String, newState: PetStateModel) {
        observers.filter { it.first == observable }.forEach { notifyObserver(it.second, newState) }
    }

    private suspend fun notifyObserver(observer: Observer, newState: PetStateModel) {
        try {
            observer.onPetStateChanged(newState)
        } catch (e: Exception) {
            // Logging instead of rethrowing lets the remaining observers still receive the update.
            FiLogger.e(TAG, "Observer failed to process update for ${newState.pet.id}", e)
        }
    }

    interface Observer {
        suspend fun onPetStateChanged(petState: PetStateModel)
    }

    private suspend fun loadPetState(petId: String): Response<PetStateQuery.Data> {
        return Apollo.client
            .query(PetStateQuery(petId))
            .await()
            .throwIfHasErrors()
    }

    companion object {
        val TAG = PetStateManager::class.java.simpleName
        val instance: PetStateManager
            get() = FiApplication.instance.petStateManager
    }
}
