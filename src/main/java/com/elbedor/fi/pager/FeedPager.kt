/*
 * Keeps a paged list for a scrolling view: subclasses supply pages as flows, and the pager stores
 * each page under an integer key in a sorted map and publishes their concatenation through
 * LiveData. initialize must run first to create the coroutine scope; until then, and after clear,
 * every request method returns without doing anything. Changing positionsOnView launches threshold
 * checks that, under requestPageMutex, start a load only when requestDeferred shows no earlier
 * load still waiting for its first page. Loads hand their pages to updateBackingList, which
 * serializes writes to the map, and refresh runs clear then initialize.
 */
package com.elbedor.fi.pager

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.elbedor.fi.log.FiLogger
import java.util.TreeMap
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

abstract class FeedPager<T>() {

    open val prevPagingEnabled: Boolean = false

    open val hasPrevPage: Boolean = false

    abstract val hasNextPage: Boolean
    /**
     * Number of items from either end of the loaded list at which a position on view triggers
     * loading the adjacent page.
     */
    open val prefetchDistance: Int = 3

    abstract suspend fun loadInitialPage() : Flow<List<T>>
    abstract suspend fun loadNextPage() : Flow<List<T>>

    /**
     * Loads the page before the first loaded one; empty by default.
     */
    open suspend fun loadPrevPage(): Flow<List<T>> {
        return emptyFlow()
    }

    /**
     * Called when [clear] is called.
     */
    abstract fun onCleared()

    /**
     * Created by initialize and set to null by clear; while null, the request methods return
     * early.
     */
    private var scope: CoroutineScope? = null
    /**
     * Completed on the first emission or failure of the latest load; while it is active, next and
     * previous requests are skipped.
     */
    private var requestDeferred: CompletableDeferred<Unit>? = null

    // Guards the pager scope from race conditions on concurrent calls
    private val requestPageMutex = Mutex()

    // Positions currently on view; a change may trigger page requests
    var positionsOnView: List<Int>? = null
        set(value) {
            // List equality is structural, so setting the same positions again launches no new
            // checks.
            if (field == value) return
            field = value
            requestNextPageIfNecessary()

            if (prevPagingEnabled) {
                requestPrevPageIfNecessary()
            }
        }

    /**
     * Single-position view of positionsOnView: reads its first entry and writes a one-element
     * list.
     */
    var positionOnView: Int?
        get() = positionsOnView?.firstOrNull()
        set(value) {
            positionsOnView = if (value != null) listOf(value) else null
        }

    /**
     * Page keys: next pages get 1, 2, 3 and so on, previous pages get -1, -2 and so on, and the
     * initial page gets 0, so the ascending TreeMap orders pages as they appear on screen.
     */
    private var nextPageCtr = 0
    private var prevPageCtr = 0
    private val partialLists: TreeMap<Int, List<T>> = TreeMap()
    private val backingListMutex = Mutex()

    private val _backingList = MutableLiveData<List<T>>()
    val list: LiveData<List<T>>
        get() = _backingList

    /**
     * Intended to be called when the Pager is first loaded.
     */
    fun initialize() {
        scope = CoroutineScope(Dispatchers.Default + Job())
        requestInitialPage()
    }

    val isInitialized: Boolean
        get() = scope != null

    /**
     * Request initial page which will block concurrent requests until the page is fetched
     */
    private fun requestInitialPage() {
        val scope = scope ?: return

        // Stored before launching so that a request check running right afterwards sees a load in
        // progress.
        val deferred = CompletableDeferred<Unit>()
        requestDeferred = deferred

        scope.launch {
            try {
                loadInitialPage()
                    .collect { data ->
                        updateBackingList(key = 0, partialList = data)
                        // Completing an already completed deferred has no effect, so later
                        // emissions only replace the page at key 0.
                        deferred.complete(Unit)
                    }
            } catch (e: Exception) {
                // Completed on failure as well, so a failed load does not keep later requests
                // skipped.
                deferred.complete(Unit)
                FiLogger.e(javaClass.simpleName, "Error loading initial page", e)
            }
        }
    }

    /**
     * Check if a page fetch is necessary based on the [prefetchDistance] and [_backingList] size
     */
    private fun requestNextPageIfNecessary() {
        val scope = scope ?: return
        scope.launch {
            requestPageMutex.withLock {
                // requestNextPage sets requestDeferred before returning, so a check queued behind
                // this lock sees the new load as active.
                val hasCurrentRequest = requestDeferred?.isActive ?: false
                if (!hasNextPage || hasCurrentRequest) return@launch

                positionsOnView?.let { carouselPositions ->
                    val backingListSize = _backingList.value?.size ?: return@launch
                    // Example: 20 items with prefetchDistance 3 give limit 17, so a position of 17
                    // or more requests the next page; with 2 items the limit clamps to 0 and any
                    // position qualifies.
                    val limit = maxOf(backingListSize - prefetchDistance, 0)
                    val reachedThreshold = carouselPositions.any { it >= limit }

                    if (reachedThreshold) {
                        requestNextPage()
                    }
                }
            }

        }
    }

    private fun requestPrevPageIfNecessary() {
        val scope = scope ?: return
        scope.launch {
            requestPageMutex.withLock {
                val hasCurrentRequest = requestDeferred?.isActive ?: false
                if (hasPrevPage && !hasCurrentRequest) {
                    positionsOnView?.let { carouselPositions ->
                        val reachedThreshold = carouselPositions.any { it <= prefetchDistance }
                        if (reachedThreshold) {
                            requestPrevPage()
                        }
                    }
                }
            }
        }
    }

    /**
     * Requests the next page regardless of the positions on view
     */
    @Suppress("unused")
    fun forceRequestNextPage() {
        val scope = scope ?: return
        scope.launch {
            requestPageMutex.withLock {
                if (hasNextPage && !(requestDeferred?.isActive ?: false)) {
                    requestNextPage()
                }
            }
        }
    }

    private fun requestNextPage() {
        val scope = scope ?: return

        val deferred = CompletableDeferred<Unit>()
        requestDeferred = deferred

        scope.launch {
            try {
                // The key is taken when the load starts, so pages are ordered by when they were
                // requested.
                val nextPageKey = ++nextPageCtr
                loadNextPage().collect { data ->
                    updateBackingList(key = nextPageKey, partialList = data)
                    deferred.complete(Unit)
                }
            } catch (e: Exception) {
                deferred.complete(Unit)
                FiLogger.e(javaClass.simpleName, "Error loading next page", e)
            }
        }
    }

    private fun requestPrevPage() {
        val scope = scope ?: return

        val deferred = CompletableDeferred<Unit>()
        requestDeferred = deferred

        scope.launch {
            try {
                // Decrements first, so the first previous page gets -1 and sorts before the
                // initial page.
                val prevPageKey = --prevPageCtr
                loadPrevPage().collect { data ->
                    updateBackingList(key = prevPageKey, partialList = data)
                    deferred.complete(Unit)
                }
            } catch (e: Exception) {
                deferred.complete(Unit)
                FiLogger.e(javaClass.simpleName, "Error loading prev page", e)
            }
        }
    }

    fun clear() {
        // Cancelling stops pending loads; scope is set to null before positionOnView is reset so
        // the setter's checks return without launching.
        scope?.let { if (it.isActive) it.cancel() }
        scope = null

        // runBlocking holds the calling thread until the map can be cleared under the same lock
        // that updateBackingList uses.
        runBlocking { backingListMutex.withLock { partialLists.clear() } }
        positionOnView = null
        onCleared()
        _backingList.postValue(emptyList())
    }

    // Synchronized to avoid conflicting postValue calls
    // The key decides the page's place in the sorted order
    internal suspend fun updateBackingList(key: Int, partialList: List<T>) {
        backingListMutex.withLock {
            // Throws if the calling coroutine was cancelled, so a load stopped by clear does not
            // write its page after the map was cleared.
            coroutineContext.ensureActive()
            partialLists[key] = partialList
            // Values come out in ascending key order, so keys -1, 0 and 1 yield the previous,
            // initial and next page items in that order.
            _backingList.postValue(partialLists.values.flatten())
        }
    }

    fun refresh() {
        clear()
        initialize()
    }
}
