/*
 * Guards one state value behind an actor coroutine that handles messages one at a time, so
 * concurrent callers never interleave updates. Each caller queues a lambda and then suspends on a
 * CompletableDeferred until the actor has run it.
 */
package com.elbedor.fi.utils

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.actor

open class StateActor<T>(coroutineContext: CoroutineContext, initialState: T) : CoroutineScope {
    override val coroutineContext = coroutineContext

    private val stateActor = actor<StateActorMessage<T>> {
        var state = initialState

        for (msg in channel) {
            state = msg.action(this, state)
        }
    }

    @Suppress("DeferredResultUnused")
    // NOTE: creates a detached job but it should not matter too much
    protected suspend fun <U> mutateForResult(action: suspend CoroutineScope.(T) -> Pair<T, U>): U {
        val deferred = CompletableDeferred<U>()
        // On failure, the exception goes back to the waiting caller. The old state is kept and the
        // actor keeps handling later messages.
        stateActor.send(StateActorMessage {
            try {
                val result = action(it)
                deferred.complete(result.second)
                result.first
            } catch (e: Throwable) {
                deferred.completeExceptionally(e)
                it
            }
        })
        return deferred.await()
    }

    protected suspend fun mutate(action: suspend CoroutineScope.(T) -> T) {
        this.mutateForResult { action(it) to Unit }
    }

    /**
     * Returns the state unchanged, so reads queue behind any earlier mutations.
     */
    protected suspend fun <U> extract(action: suspend CoroutineScope.(T) -> U): U {
        return this.mutateForResult { it to action(it) }
    }

    suspend fun get() = extract { it}

    open suspend fun set(newState: T) = mutate { newState }
}
