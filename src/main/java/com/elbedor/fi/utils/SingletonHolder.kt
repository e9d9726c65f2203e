package com.elbedor.fi.utils

/**
 * Class used to create singleton. 
 *
 * @param creator used to create the actual single instance that will be used.
 */
open class SingletonHolder<out T : Any, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator

    @Volatile
    private var instance: T? = null

    /**
     * Only the first call's arg is used; later args are ignored.
     */
    fun getInstance(arg: A): T {
        return instance ?: synchronized(this) {
            instance ?: creator!!(arg).also {
                instance = it
                // Dropped so anything the creator captured can be collected.
                creator = null
            }
        }
    }
}
